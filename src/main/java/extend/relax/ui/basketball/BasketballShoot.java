/*
 * A drag-to-shoot basketball game. loadView builds the UI and a touch listener, adds the physics
 * world and starts a level. Dragging draws a dotted predicted path, and releasing applies an
 * impulse opposite to the drag. A sensor contact made while the ball falls raises the score and
 * sets success. An action on the ball waits for it to drop below y -3, then either places it for
 * the next shot or ends the game. The score also sets the difficulty through the spawn range and
 * the number of dots.
 */
package extend.relax.ui.basketball;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

import game.core.scene2d.GActor;
import editor.object.ActorParser;
import editor.sceneloader.Scene;

import extend.eventsystem.EventType;
import extend.relax.challenge.ScoreChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.SceneAssetLoader;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.IChallenable;
import extend.world.box2d.BodyComponent;
import extend.world.util.MyContactListener;
import extend.world.util.WorldController;
import extend.world.util.WorldCreator;

import game.core.init.GStage;
import game.core.scene2d.GSound;

import extend.eventsystem.EventDispatcher;

public class BasketballShoot extends LoadableUI {
    Actor touch;
    Group grDot;
    Actor board;
    BodyComponent ball;
    Scene worldScene;

    /**
     * drawTrajectory colors every dot with dotColors[skinId], or cycles through all eight in order
     * when skinId equals dotColors.length (8).
     */
    Color[] dotColors = new Color[]{Color.ORANGE, Color.RED, Color.YELLOW, Color.PINK, Color.GREEN, Color.SKY, Color.RED, Color.PURPLE};
    int skinId = 0;
    /**
     * Reset by shoot, set by the sensor contact, and read by the action in shoot once the ball has
     * fallen.
     */
    boolean success = false;
    Label lbScore;
    int score;

    /**
     * Used both by shoot and by the trajectory formula, so the dots match the real flight only
     * while both read this one field.
     */
    float ballGravityScl = 4;
    IChallenable challenable;
    /**
     * Reused buffer of UI-space dot positions, cleared at the start of each drawTrajectory.
     */
    Array<Vector2> dots = new Array<>();

    @Override
    public void loadView() {
        UIUtils.rotateGame();
        super.loadView();
        SceneAssetLoader.loadExtendAsset(Basketball.BASKETBALL_ASSET_PATH, this);
        // The findActor lookups below search this view, so the ui group must be added first.
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);

        lbScore = findActor("lbScore");
        grDot = findActor("grDot");
        findActor("scroll").remove();
        findActor("item").remove();

        touch = GActor.get(findActor("touch")).visible(true).addListener(new ClickListener() {
            // All three vectors are kept in world-stage units once touchDown and touchDragged have
            // converted them.
            Vector2 touchStart = new Vector2();
            Vector2 touchDelta = new Vector2();
            Vector2 shotVector = new Vector2();

            // Needs a strength above 10 and an upward direction; for example, dragging 1.5 world
            // units straight down gives (0, 15), which is valid.
            boolean isShotValid() {
                return shotVector.len() > 10 && shotVector.y > 0;
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                touchStart.set(event.getStageX(), event.getStageY());
                // Cleared so a press without a drag does not shoot the previous drag's vector.
                shotVector.setZero();
                // Converted in place so it shares a space with the drag point that touchDragged
                // converts the same way.
                UIUtils.stageToStagePos(getStage(), WorldController.get().worldStage, touchStart);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);
                // Cleared on every drag, so a vector that turns invalid leaves no stale dots on
                // screen.
                grDot.clearChildren();
                touchDelta.set(event.getStageX(), event.getStageY());
                UIUtils.stageToStagePos(getStage(), WorldController.get().worldStage, touchDelta);
                touchDelta.sub(touchStart);

                // Reversed and scaled by 10: a drag down and left by (-0.5, -2) gives (5, 20), so
                // the ball flies up and to the right.
                shotVector.set(touchDelta).scl(-10);
                if (isShotValid())
                    drawTrajectory(shotVector);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                grDot.clearChildren();
                // While a shot is in flight (its gravity scale is set until nextLevel clears it),
                // a release shoots nothing more.
                if (!isShotValid() || ball.body.getGravityScale() != 0) return;
                shoot(shotVector);
            }
        }).get();

        // addWorld must run before loadLevel, because nextLevel moves the ball that addWorld
        // creates.
        addWorld();
        loadLevel();
        // Revive keeps the score and only re-places the ball, while replay runs loadLevel, which
        // resets the score to 0.
        challenable = new ScoreChallenge(this).setScore(() -> score)
                .cbRevive(() -> revive()).cbReplay(() -> loadLevel()).setMileStone(10, 20, 30);
    }

    /**
     * Upper bound of the spawn x: score 0 gives -1, score 10 gives 1, and from score 30 on it
     * stays at 5. The lower bound in nextLevel is -3, so the range only widens.
     */
    float getMaxXByLevel() {
        return Math.min(-1 + 0.2f * score, 5f);
    }

    /**
     * Score 0 gives 15 dots and score 25 gives 10. From score 65 on, the count stays at the
     * minimum of 2.
     */
    int getDotCountByLevel() {
        return Math.max((int) (15 - score * 0.2f), 2);
    }

    private void loadLevel() {
        onTrackStartLevel();
        setScore(0);
        nextLevel();
    }

    /**
     * Removes any previous world scene and clears the world, so replaying through loadLevel after
     * a reload does not stack bodies.
     */
    private void addWorld() {
        if (worldScene != null)
            worldScene.root.remove();
        overlay.remove();
        WorldController.get().clear();
        WorldController.get().world.setGravity(new Vector2(0, -10));
        ball = WorldCreator.getBodyComponent(
                (worldScene = UIUtils.addSceneToWorld(ActorParser.actorToJson(clone.findActor("world")))).root.findActor("ball")
        );
        board = worldScene.root.findActor("board");

        // With touch disabled, the dots drawn into this group take no touch events.
        grDot.setTouchable(Touchable.disabled);

        Stage stage = worldScene.root.getStage();
        GActor.get(worldScene.root.findActor("bg")).size(stage.getHeight(), stage.getWidth()).pos(0, 0);

        ball.contactListener = new MyContactListener() {
            @Override
            public void endContact(Body other, Contact contact) {
                super.endContact(other, contact);
                // Only contacts where either fixture's isSensor() is true count, and only while
                // ball.body.getLinearVelocity().y is below zero as the contact ends.
                if (!(contact.getFixtureA().isSensor() || contact.getFixtureB().isSensor())) return;
                if (!(ball.body.getLinearVelocity().y < 0)) return;
                GSound.playEffect("basketball_score_real");
                setScore(score + 1);
                success = true;
            }
        };
    }

    private void drawTrajectory(Vector2 vector) {
        int tutDotCount = getDotCountByLevel();
        // Dots sit at t = 0.1, 0.15, ... with the same ballGravityScl that shoot passes to
        // ball.body.setGravityScale. For vector (0, 20) and world.getGravity().len() 10, the dot at t 0.5 is 10 - 5 = 5
        // above the ball.
        float t = 0.1f;
        dots.clear();
        for (int i = 0; i < tutDotCount; i++) {
            Vector2 pos = new Vector2();
            pos.x = (ball.body.getPosition().x + vector.x * t);
            pos.y = (ball.body.getPosition().y + vector.y * t) - 0.5f * ballGravityScl * WorldController.get().world.getGravity().len() * t * t;
            // Converts pos in place from world units to UI stage units, since grDot lives on the
            // UI stage.
            worldToUIPos(pos);
            dots.add(pos);
            t += 0.05f;
        }

        grDot.clearChildren();
        /* draw dots */
        int skinIdIter = skinId;
        boolean cycleDotSkin = skinId == dotColors.length;
        if (cycleDotSkin) skinIdIter = 0;
        for (Vector2 dot : dots) {
            GActor.img("bkbs_dot").parent(grDot).pos(dot).get().setColor(dotColors[skinIdIter]);
            if (cycleDotSkin) {
                skinIdIter++;
                if (skinIdIter >= dotColors.length) skinIdIter = 0;
            }
        }
    }

    /**
     * Maps in two steps, world stage to screen and then screen to the GStage stage. It changes and
     * returns the vector it is given.
     */
    Vector2 worldToUIPos(Vector2 pos) {
        WorldController.get().worldStage.stageToScreenCoordinates(pos);
        GStage.get().getStage().screenToStageCoordinates(pos);
        return pos;
    }

    /**
     * A gravity scale of 0 leaves the ball hanging still at its new spot, and touchUp treats that
     * value as ready to shoot. x is drawn from [-3, getMaxXByLevel()] and y is fixed at -1.
     */
    private void nextLevel() {
        ball.body.setGravityScale(0);
        ball.body.setLinearVelocity(0, 0);
        ball.body.setAngularVelocity(0);
        ball.pos(MathUtils.random(-3f, getMaxXByLevel()), -1f);
    }

    /**
     * Sets both the ball image bkbs_ball_<skin> and the dot color index that drawTrajectory uses.
     */
    private void setSkin(int skin) {
        skinId = skin;
        GActor.get(ball.actor).drawable("bkbs_ball_" + skin);
    }

    private void shoot(Vector2 vector) {
        GSound.playEffect("sfx_bask_jump");
        success = false;
        ball.body.setGravityScale(ballGravityScl);
        ball.body.applyLinearImpulse(vector, ball.body.getWorldCenter(), true);
        // Checked every frame. Returning true removes the action once the ball drops below -3,
        // which is under its start height of -1, so each shot is judged exactly once.
        ball.actor.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (ball.body.getPosition().y < -3) {
                    if (success) { // scored, next level
                        nextLevel();
                    } else { // missed, end game
                        lose();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void setScore(int score) {
        this.score = score;
        lbScore.setText(score + "");
    }

    private void lose() {
        EventDispatcher.dispatch(EventType.END_GAME);
        GSound.playEffect("sfx_die");
        ChallengeUtils.onEnd(challenable);
    }

    /**
     * Keeps the score and just readies the ball for another shot, because lose leaves the gravity
     * scale nonzero.
     */
    private void revive() {
        nextLevel();
    }
}
