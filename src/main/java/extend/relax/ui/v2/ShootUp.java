/*
 * A tap-to-shoot climbing game screen in which a gun falls under gravity and each tap fires it,
 * kicking it away from its barrel and setting it spinning. loadView builds the scene and attaches
 * per-frame actions that spawn items above the gun, end the run when the gun drops below the
 * screen, and scroll grView upward after the gun. Collected items add stars, refill bullets or
 * push the gun straight up. The shared fields starCount, bulletCount, end and lastRotateAction are
 * reset through resetGun, which both loadLevel and revive call, and ScoreChallenge reads starCount
 * as the score.
 */
package extend.relax.ui.v2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import editor.object.ActorParser;
import editor.util.GUI;

import extend.relax.challenge.ScoreChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.IChallenable;
import extend.save.UserData;

import game.core.init.GStage;
import game.core.load.LoaderImp;
import game.core.scene2d.GActor;
import game.core.scene2d.GParticle;
import game.core.scene2d.GSound;
import game.core.util.Util;

import com.badlogic.gdx.Gdx;

import physics.PhysicsAction;

public class ShootUp extends LoadableUI {
    /**
     * Shots per full magazine, and also the refill amount when a bullet item is collected.
     */
    final int MAX_BULLET_COUNT = 12;

    Gun gun;
    Group gunPrefab;
    Group itemPrefab;
    Group grItem;

    Group grBullets;
    Label lbStar;

    GParticle parShoot;
    GParticle parBulletReload;
    GParticle parArrow;
    Group grView;
    Group grGuide;

    int starCount;
    int bulletCount;
    IChallenable challenable;
    /**
     * Starts true so taps and losing are ignored until resetGun clears it.
     */
    boolean end = true;

    @Override
    public void loadView() {
        super.loadView();
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);

        grView = findActor("grView");

        // initGuide must run before setSkin, because setSkin positions grGuide.
        initGuide();

        itemPrefab = clone.findActor("items");
        grItem = findActor("grItem");
        // Returning false keeps this action running every frame.
        grItem.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                checkRandomItem();
                return false;
            }
        });

        gunPrefab = clone.findActor("guns");
        gun = GActor.get(new Gun()).parent(grView).get();
        gun.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                // lose() checks end, so this check firing on every later frame still ends the run
                // only once.
                if (GUI.actorStagePos(gun).y < -700) {
                    lose();
                }
                return false;
            }
        });

        // After loadLevel the gun hangs paused; the first tap hides the guide and releases the
        // physics before firing.
        GActor.get(findActor("touch")).visible(true).addListener(() -> {
            if (end)
                return;
            if (grGuide.isVisible()) {
                grGuide.setVisible(false);
                gun.physics.setPaused(false);
            }
            shoot();
        });
        grView.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                // The view only moves down, which follows the gun upward and never scrolls back.
                // Each frame it goes a tenth of the way to the target: from 0 toward -500 it moves
                // to -50.
                float y = -gun.getY(Align.center);
                float y2 = MathUtils.lerp(grView.getY(), y, .1f);
                if (y2 < grView.getY())
                    grView.setY(y2, Align.center);
                return false;
            }
        });

        grBullets = findActor("bullets");
        grBullets = grBullets.findActor("b");
        lbStar = findActor("lbStar");

        // Particles are parked at x -1000, off screen, until an event moves and starts them.
        parShoot = GActor.get(new GParticle(new ParticleEffect(LoaderImp.getParticle("gunShoot.p")))).parent(this).x(-1000).scl(2).get();

        parArrow = GActor.get(new GParticle(new ParticleEffect(LoaderImp.getParticle("bulletReload.p")))).parent(this).x(-1000).get();
        parBulletReload = GActor.get(new GParticle(new ParticleEffect(LoaderImp.getParticle("bulletReload2.p")))).parent(this).x(-1000).get();

        // Five scaled gun images form the choices for ScrollControl, whose onSetId swaps the gun
        // skin.
        Group grSet = GActor.group().get();
        for (int i = 1; i <= 5; i++) {
            Group grItem = GActor.group().parent(grSet).get();
            GActor.img("shootup_gun_" + i).parent(grItem).scl(0.4f).get();
        }

        new UIUtils.ScrollControl().setScroll(this, grSet, new UIUtils.ISetScroll() {
            @Override
            public void onSetCloneItem(Group grItem) {
            }

            @Override
            public void onSetId(int id) {
                setSkin(id);
            }
        }, UserData.get().unlockSet.shootUp);

        setSkin(0);

        loadLevel();
        // Revive keeps the stars and only resets the gun, while replay calls loadLevel, which also
        // zeroes them. Milestones are at 10, 20 and 30 stars.
        challenable = new ScoreChallenge(this).setScore(() -> starCount).cbRevive(this::revive).cbReplay(this::loadLevel).setMileStone(10, 20, 30);
    }

    private void checkRandomItem() {
        // Spawn a new item only once the newest one has scrolled below the spawn height
        if (grItem.getChildren().size > 0) {
            // peek() returns the last child added, the newest item; with no items a spawn happens
            // at once, and at most one item spawns per frame.
            Actor last = grItem.getChildren().peek();
            if (GUI.actorStagePos(last).y >= 900)
                return;
        }
        MathUtils.random(0, 3);
        randomItem();
    }

    private void initGuide() {
        grGuide = findActor("grGuide");
        // Disabling touch lets taps pass through the guide to the touch actor.
        grGuide.setTouchable(Touchable.disabled);
        GActor.get(grGuide.findActor("shootup_touch")).action(Actions.forever(Actions.sequence(Actions.fadeIn(.2f), Actions.fadeOut(.2f))));
        GActor.get(grGuide.findActor("desc")).action(Actions.forever(Actions.sequence(Actions.fadeIn(.4f), Actions.fadeOut(.4f))));
        GActor.get(grGuide.findActor("shootup_explosion")).action(Actions.forever(Actions.sequence(Actions.moveBy(0, -100, 1), Actions.moveBy(0, 100, 1))));
        GActor.get(grGuide.findActor("shootup_direction")).action(Actions.forever(Actions.sequence(Actions.moveBy(0, -50, 1), Actions.moveBy(0, 50, 1))));
    }

    private void setSkin(int id) {
        gun.setSkin(id);
        // Deferred to a later frame so the guide lines up with the new skin's head after it has
        // been added.
        Gdx.app.postRunnable(() -> grGuide.setX(GUI.actorStagePos(gun.headActor).x));
    }

    private void lose() {
        if (end)
            return;
        end = true;
        // The half-second delay lets the fall play out before the challenge end screen opens.
        delay(.5f, () -> ChallengeUtils.onEnd(challenable));
    }

    private void setItem(Actor item) {
    }

    private void onItem(Actor item) {
        switch (item.getName()) {
            case "arrow":
                GSound.playEffect("sfx_shoot_up");
                parArrow.start();
                GActor.get(parArrow).visible(true).pos(GUI.actorStagePos(item)).clearAction().moveY(-100).action(Actions.delay(1, Actions.visible(false)));
                // An arrow launches the gun straight up, with the same 1000 speed as a shot.
                addForce(new Vector2(0, 1));
                break;
            case "star": {
                Label lb = getText("+1");
                GActor.get(lb).pos(GUI.actorStagePos(item)).color(Color.ORANGE);
                setStar(starCount + 1);
                GSound.playEffect("sfx_shoot_point");
                break;
            }
            case "bullet": {
                parBulletReload.start();
                GActor.get(parBulletReload).visible(true).clearAction().pos(GUI.actorStagePos(gun)).moveY(-100).action(Actions.delay(1, Actions.visible(false)));
                setBulletCount(MAX_BULLET_COUNT);
                GSound.playEffect("su_Gun_Reload");
                Label lb = getText("RELOAD BULLET");
                GActor.get(lb).pos(GUI.actorStagePos(item)).color(Color.PURPLE);
                break;
            }
        }
    }

    Label getText(String content) {
        // The label floats 150 units up over one second, then removes itself.
        return GActor.label(content).parent(this).fontScl(.6f).action(Actions.sequence(Actions.moveBy(0, 150, 1), Actions.removeActor())).get();
    }

    void loadLevel() {
        onTrackStartLevel();
        resetGun();
        // Physics stays paused until the first tap, so the gun waits at its start position under
        // the guide.
        gun.physics.setPaused(true);
        grGuide.setVisible(true);
        setStar(0);
    }

    void revive() {
        // Unlike loadLevel, the score is kept and the guide is not shown.
        resetGun();
    }

    void setStar(int i) {
        starCount = i;
        lbStar.setText(starCount + "");
    }

    void resetGun() {
        grItem.clearChildren();
        end = false;
        // The gun starts centred at (0, 300) with rotation -90 and zero velocity, and any spin
        // from before is removed.
        gun.setPosition(0, 300, Align.center);
        grView.setY(0);
        gun.setRotation(-90);
        gun.physics.velocity.set(0, 0);
        gun.removeAction(lastRotateAction);
        setBulletCount(MAX_BULLET_COUNT);
    }

    void setBulletCount(int count) {
        bulletCount = count;
        for (int i = 0; i < grBullets.getChildren().size; i++) {
            Actor item = grBullets.getChild(i);
            // The first count slots show full and the rest grey. A count larger than the slot count
            // fills every slot.
            String url = i < count ? "shootup_bullet_full" : "shootup_bullet_grey";
            GActor.get(item).drawable(url);
        }
    }

    private void shoot() {
        // With no bullets a tap only shows a notice; the gun keeps falling until a bullet item is
        // collected.
        if (bulletCount <= 0) {
            Util.showNotify("OUT OF BULLET...");
            return;
        }
        GSound.playEffect("sfx_shoot_up");
        GActor.get(parShoot).pos(GUI.actorStagePos(gun.headActor));
        parShoot.start();
        setBulletCount(bulletCount - 1);
        // The kick goes opposite the gun's rotation. At the reset rotation of -90 the direction is
        // 90 degrees, (0, 1), straight up.
        Vector2 dir = new Vector2(1, 0).rotateDeg(gun.getRotation() + 180);
        addForce(dir);
    }

    void addForce(Vector2 dir) {
        // The velocity is replaced, not added to, so every shot gives the same 1000 speed no
        // matter how fast the gun was falling.
        dir.nor().scl(1000);
        gun.physics.velocity.set(0, 0);
        gun.physics.addVelocity(dir);
        if (lastRotateAction != null)
            gun.removeAction(lastRotateAction);
        // The spin direction follows the way the gun faces, read from its rotation wrapped to
        // 0-360 (the reset rotation of -90 is 270, and faces forward). The 400-degree eased spin
        // then hands over to an endless 1-degree-per-frame spin in the same direction. That spin
        // starts 0.1s before the eased one ends, so there is no pause between them.
        float rotation = (gun.getRotation() % 360 + 360) % 360;
        boolean forward = rotation < 90 || rotation >= 270;
        float val = 400;
        if (!forward)
            val *= -1;
        float dur = 1.5f;
        int dir2 = val > 0 ? 1 : -1;
        lastRotateAction = Actions.parallel(Actions.rotateBy(val, dur, Interpolation.fastSlow), Actions.delay(dur - .1f, Actions.forever(Actions.rotateBy(dir2))));
        gun.addAction(lastRotateAction);
    }

    /**
     * The current spin, kept so the next shot or a reset can remove it before adding a new one.
     */
    Action lastRotateAction;

    class Gun extends Group {
        Actor headActor;
        PhysicsAction physics;

        Gun() {
            // The gun is mirrored horizontally. Automatic rotation is off, so only the spin
            // actions from addForce turn it.
            setScaleX(-1);
            physics = new PhysicsAction().setAutoRotate(false);
            physics.setGravity(1000);
            addAction(physics);
        }

        private void flipX(float x) {
            setX(-x, Align.center);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);

            // Draw a second copy one stage width away so the gun wraps across the screen edges
            float x = getX(Align.center);
            float halfVp = GStage.get().halfStageW;
            float sign = x < 0 ? 1 : -1;
            setX(x + sign * GStage.get().stageW, Align.center);

            super.draw(batch, parentAlpha);
            setX(x, Align.center);
            // The same sign of x and velocity.x means the gun is past half the stage width and
            // still moving outward. It then jumps to the mirrored x, so with a half width of 360,
            // x 400 moving right becomes -400. The jump is posted so the position does not change
            // in the middle of drawing.
            if (Math.abs(x) > halfVp && physics.velocity.x * x > 0) {
                Gdx.app.postRunnable(() -> flipX(x));
            }
        }

        void setSkin(int id) {
            clearChildren();
            // The prefab child at index id is cloned, and the id comes from the skin scroll.
            Actor child = ActorParser.cloneActor(gunPrefab.getChild(id));
            this.addActor(child);
            child.setPosition(0, 0, Align.center);
            headActor = findActor("head");
            // The head stays hidden. It only marks the muzzle point used for the shoot particle
            // and the guide's x.
            headActor.setVisible(false);
            child.setVisible(true);
        }
    }

    Vector2 headPos = new Vector2();

    void randomItem() {
        // Ids 0 to 6 give a star (7 in 9), 7 gives a bullet and 8 gives an arrow (1 in 9 each).
        // The prefab children are indexed star 0, bullet 1, arrow 2.
        int id = MathUtils.random(0, 8);
        String act = "star";
        if (id > 6) {
            act = "bullet";
            if (id == 8) act = "arrow";
        }
        Actor item = ActorParser.cloneActor(itemPrefab.getChild(act.equals("star") ? 0 : act.equals("arrow") ? 2 : 1));
        grItem.addActor(item);

        // Items appear 1000 units above the gun in grItem's coordinates, at a random x between
        // -300 and 300.
        item.setPosition(MathUtils.random(-300, 300), gun.getY() + 1000, Align.center);

        item.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                Vector2 pos = GUI.actorStagePos(item);
                if (pos.y < -700) {
                    item.remove();
                }
                // Collection is by distance: an item within 100 stage units of the gun's position
                // is applied and removed.
                boolean touch = pos.dst(GUI.actorStagePos(gun)) < 100;
                if (touch) {
                    onItem(item);
                    item.remove();
                }
                return false;
            }
        });
        setItem(item);
    }
}
