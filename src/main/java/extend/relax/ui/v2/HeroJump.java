/*
 * A vertical endless-jump game screen built on scene2d. loadView wires the UI and registers
 * per-frame actions that scroll the bamboo, background, enemies and items downward at the shared
 * speed. It also spawns enemies at random gaps and derives the score from how far the background
 * has scrolled. Each tap calls jump, which moves the player group to its mirrored x and 100 units
 * up, blocking further taps until the move ends and the camera follows. Colliders added to enemies
 * and items test the hero sprite against them every frame. An enemy hit without the shield, while
 * not mid-jump, ends the run through the challenge object, which can call back into revive or
 * loadLevel.
 */
package extend.relax.ui.v2;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import editor.object.ActorParser;
import editor.util.GUI;

import extend.relax.challenge.ScoreChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.IChallenable;
import extend.save.UserData;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import animation.FrameAnimation;

import actions.ActionFactory;

public class HeroJump extends LoadableUI {
    /**
     * grEnemy and grItem hold spawned clones, while enemyPrefab and itemPrefab are only templates
     * whose children get cloned.
     */
    Group grView, grEnemy, grItem, grPlayer,enemyPrefab,itemPrefab;
    Actor bg;
    Label lbScore;
    int score;
    /**
     * speed is the scroll rate in units per second and grows by 5 per spawned enemy. leftX is the
     * player's starting x, and initY is the background y at level start, from which the score is
     * measured.
     */
    float speed, leftX, initY;
    float nextDst = 0;
    /**
     * Besides gating taps, canJump is false during a jump, and enemy collisions only count while
     * it is true.
     */
    boolean canJump = false;
    int skinId;
    FrameAnimation fbfAction;
    IChallenable challenable;

    @Override
    public void loadView() {
        super.loadView();
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(findActor("icon_setting"));

        UIUtils.btGuide(findActor("btn_tut"), this);
        enemyPrefab = clone.findActor("enemy");
        itemPrefab = clone.findActor("item");

        grView = findActor("grView");
        lbScore = findActor("lbScore");

        grEnemy = grView.findActor("grEnemy");
        grItem = grView.findActor("grItem");
        grPlayer = grView.findActor("grPlayer");

        leftX = grPlayer.getX();

        fbfAction = new FrameAnimation()
                .setFrames("skin_0_",0,1)
                .setPlayMode(Animation.PlayMode.LOOP)
                .setFrameDuration(0.1f)

                .setAlign(Align.bottom)
                .setAutoRemove(false);

        // Child 0 of grPlayer is the hero sprite used for collisions, and child 1 is the shield.
        GActor.get((grPlayer.getChild(0))).action(fbfAction);


        Group grBamboo = UIUtils.scrollBackgroundVer(findActor("grBamboo"),false);

        bg = UIUtils.scrollBackgroundVer(findActor("bg"),false);

        // Each of these moves down by speed*delta every frame, reading speed anew so increases
        // apply at once.
        scroll(grBamboo);
        scroll(bg);
        scroll(grEnemy);
        scroll(grItem);

        // spawns enemies (and sometimes items) and updates the distance score
        grEnemy.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (checkSpawnEnemy()) {
                    randomEnemy();
                    // random(0,4) is inclusive, so about one enemy in five also brings an item.
                    if(MathUtils.random(0,4)==0){
                        randomItem();
                    }
                    // The next enemy waits until the newest one is 200 to 500 units below stage y
                    // 0.
                    nextDst = MathUtils.random(200, 500);
                }

                // For example, if the background has scrolled 5000 units down, 5000*0.001 gives 5,
                // shown as 5 m. abs makes the downward drift count as positive.
                setScore((int) Math.abs((bg.getY() - initY)*0.001f));

                // Returning false keeps this action running for as long as the group exists.
                return false;
            }
        });

        GActor.get(findActor("touch")).visible(true)
        .addListener(new ClickListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                jump();
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        Group grSkin = GActor.group().get();
        // The bound is inclusive, so SKIN_COUNT+1 skin images are built, ids 0 through SKIN_COUNT.
        for(int i = 0; i <= StickHero.SKIN_COUNT; ++i){
            Group grImage = GActor.group().parent(grSkin).get();
            GActor.img("skin_"+i).parent(grImage).get();
        }

        new UIUtils.ScrollControl().setScroll(this, grSkin, new UIUtils.ISetScroll() {
            @Override
            public void onSetId(int id) {
                setSkin(id);
            }

            @Override
            public void onSetCloneItem(Group item) {
            }
        },   UserData.get().unlockSet.stickHero);
        loadLevel();
        // The challenge reads the score through the supplier, and its revive and replay callbacks
        // resume play; milestones are at 10, 20 and 30 m.
        challenable = new ScoreChallenge(this)
                .setScore(()->score)
                .cbRevive(()->revive())
                .cbReplay(()->loadLevel())
                .setMileStone(10,20,30);
    }

    void scroll(Actor actor){
        actor.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                getActor().moveBy(0,-speed*delta);
                return false;
            }
        });
    }

    void moveCamera(){
        // This brings grView to y = -(playerY+200); for example, a player at y 300 moves the view
        // to -500 over 0.5 s.
        grView.addAction(Actions.moveTo(0,-grPlayer.getY()-200,0.5f));
    }

    private void revive() {
        setPause(false);
        // The 5-second shield keeps the enemy that ended the run from ending it again at once.
        shield(true);
    }

    private void loadLevel(){
        onTrackStartLevel();
        setPause(false);
        // initY is reset here, so the score restarts from 0 even though the background keeps its
        // scrolled position.
        initY = bg.getY();
        speed = 500;
        // canJump must be true before jump() below, which otherwise returns at once; that first
        // jump moves the player from leftX to -leftX.
        canJump = true;
        grPlayer.setX(leftX);
        grEnemy.clearChildren();
        grItem.clearChildren();
        shield(false);
        jump();
        setScore(0);

    }

    private boolean checkSpawnEnemy(){
        // With no enemies on screen, one spawns immediately.
        if(grEnemy.getChildren().size==0){
            return true;
        }
        Actor lastE = grEnemy.getChildren().peek();
        Vector2 v = GUI.actorStagePos(lastE);
        // peek gives the most recently added enemy; with nextDst 300, spawning resumes once it
        // drops below stage y -300.
        return v.y<-nextDst;
    }

    void randomEnemy(){
        speed+= 5;
        // A random prefab child is cloned, and its name later picks its behaviour in setEnemy.
        Group e = ActorParser.cloneActor( enemyPrefab.getChildren().random());
        grEnemy.addActor(e);

        // Stage y 700 is converted to grEnemy's local coordinates, so enemies appear at the same
        // screen height however far the group has scrolled.
        float startY = grEnemy.stageToLocalCoordinates(new Vector2(0,700)).y;
        e.setY(startY);

        // Side -1 mirrors the enemy: a prefab at x 200 lands at -200, with scaleX -1.
        int side = MathUtils.randomBoolean()?1:-1;
        e.setX(e.getX()*side);
        e.setScaleX(side);


        // removes the enemy once it has scrolled far below the screen
        e.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if(GUI.actorStagePos(getActor()).y<-1000)
                e.remove();
                return false;
            }
        });
        setEnemy(e);

    }

    Actor getShield(){return grPlayer.getChild(1);}
    boolean isShield(){return getShield().isVisible();}

    private void randomItem(){
        // Items start 100 to 200 above stage y 700, at a random x from -300 to 300.
        float startY = grItem.stageToLocalCoordinates(new Vector2(0,700)).y;
        Actor i = GActor.get(ActorParser.cloneActor(itemPrefab.getChildren().get(0)))
                .parent(grItem)
                .pos(MathUtils.random(-300,300),
                        startY+MathUtils.random(100,200))
                .get();
        i.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if(GUI.actorStagePos(i).y<-700) i.remove();

                return false;
            }
        });
        setItem(i);

    }

    private void setItem(Actor item){
        // Only items named i1 get behaviour; their child 1 is the pickup collider.
        switch (item.getName()){
            case "i1":
                Group gi1 = (Group)item;
                addCollider( gi1.getChild(1), ()->{

                    shield(true);
                    GSound.playEffect("sfx_hero_jump_point");
                    // Removing the item takes its collider off the stage too, so the pickup fires
                    // once.
                    item.remove();
                } );
                break;
        }
    }
    void setEnemy(Group g){
        String en = g.getName();
        switch (en){
            case "e1":
                // e1 runs an animation on its enemyRun child and patrols it between -360 and 360.
                Actor enemyRun = g.findActor("enemyRun");
                enemyRun.addAction(new FrameAnimation().setFrames("herojump_enermy2_run",1,2)
                .setPlayMode(Animation.PlayMode.LOOP).setAlign(Align.bottom).setFrameDuration(0.1f));
                moveEnemy(enemyRun, 600, 360);

                setEnemyCollide(enemyRun);
                GSound.playEffect("enemy_squirrel");

                break;
            case "e2":
                setEnemyCollide(g.getChild(0));
                break;
            case "e3":
                Actor enemyShuriken = g.findActor("enemyShuriken");
                // The shuriken child is kept hidden as a template, and only its clones are shown.
                enemyShuriken.setVisible(false);

                setEnemyCollide(g);

                // periodically throws a shuriken cloned from the hidden template
                GActor.get((g)).action(
                        ActionFactory.repeatEvery(0.8f, ()->{
                            // Every 0.8 s a clone starts at the group's origin, spins, travels
                            // 1000 units right in 1 s and then removes itself. It has its own
                            // collider.
                            Actor s = ActorParser.cloneActor(enemyShuriken);
                            GActor.get(s).parent(g)
                                    .pos(0,0)
                                    .clearAction()
                                    .visible(true)
                                    .action(Actions.forever(Actions.rotateBy(10)))
                                    .action(Actions.sequence(Actions.moveBy(1000,0,1),
                                            Actions.removeActor()));
                            GSound.playEffect("sfx_hero_spinning_move");

                            setEnemyCollide(s);

                        })
                );
                break;
            case "e4":
                Actor e1 = g.getChild(0);
                Actor e2 = g.getChild(1);
                e2.setVisible(false);
                setEnemyCollide(e1);
                // alternates the two frames of the enemy
                g.addAction(ActionFactory.repeatEvery(0.2f,()->{
                    e1.setVisible(!e1.isVisible());
                    e2.setVisible(!e1.isVisible());
                }));
                GSound.playEffect("sfx_hero_wing");


                moveEnemy(g, 600, 400);

                break;
        }
    }

    void setEnemyCollide(Actor en){
        addCollider(en, ()->{
            // A shield, or being in mid-jump (canJump false), ignores the overlap.
            if(!isShield()&&canJump) lose();
        } );

    }

    void lose(){
        GSound.playEffect("sfx_die");
        setPause(true);
        ChallengeUtils.onEnd(challenable);

    }

    void moveEnemy(Actor en, float v, float xBound){
        // A one-element array lets the anonymous action flip the direction, which starts toward
        // the centre: an actor at x > 0 starts moving left.
        int[] left = {en.getX()>0?-1:1};
        // moves back and forth horizontally, turning around at xBound
        en.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                getActor().moveBy(left[0]*v*delta, 0);
                float x = getActor().getX();
                // For example, with left -1 and x -370, the product 370 exceeds a bound of 360, so
                // the direction reverses and the sprite is mirrored.
                if(x*left[0]>xBound){
                    left[0] *=-1;
                    getActor().setScaleX(-getActor().getScaleX());
                }
                return false;
            }
        });
    }

    void addCollider(Actor a, Runnable run){
        a.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                // Rectangle.tmp and tmp2 are shared scratch rectangles, refilled each frame to
                // avoid allocation; using two keeps the player and target boxes apart.
                Rectangle rectangle = setRect(Rectangle.tmp, grPlayer.getChild(0));
                Rectangle rectangle2 = setRect(Rectangle.tmp2, a);
                if(rectangle.overlaps(rectangle2)) {
                    run.run();
                }
                return false;
            }
        });
    }

    private void jump(){
        if(!canJump) return;
        GSound.playEffect("sfx_hero_jump");

        canJump = false;
        float x = grPlayer.getX();
        // The start side picks the end rotation, 90 from the left and 270 from the right, and the
        // horizontal flip.
        boolean left = x<0;
        float rotate = left?90:270;
        float flip = left?1:-1;
        // jumps to the opposite side and rises by 100
        GActor.get((grPlayer)).sclX(flip).action(
                Actions.sequence(
                        Actions.moveTo(-x, grPlayer.getY()+100, 0.3f),
                        Actions.run(()->{
                            canJump = true;
                            moveCamera();
                        })
                )
        ).action(
                Actions.rotateTo(rotate,0.2f)
        )
        ;
    }

    /**
     * The box takes the actor's size and is centred on the point GUI.actorStagePos returns.
     */
    Rectangle setRect(Rectangle rectangle, Actor a){
        Vector2 v = GUI.actorStagePos(a);
        rectangle.setSize(a.getWidth(), a.getHeight());
        rectangle.setCenter(v.x, v.y);
        return rectangle;
    }

    private void setScore(int score){
        this.score = score;
        lbScore.setText("DIST: "+score+" m");
    }

    void setSkin(int id){
        // Frames are swapped on the running animation, so the hero changes skin without restarting
        // it.
        fbfAction.setFrames("skin_"+id+"_",0,1);
    }

    void shield(boolean on){
        Actor shield = getShield();
        shield.setVisible(on);
        if(on) {
            // Clearing actions first means a new pickup restarts the 5-second timer instead of an
            // older timer switching the shield off early.
            shield.clearActions();
            shield.addAction(Actions.delay(5, Actions.run(()->shield(false))));
        }
    }
}
