/*
 * Runs an endless runner: grEnemy scrolls left at a speed that climbs from 700 toward 1200 px/s,
 * obstacles spawn past the right edge at intervals that keep 600 to 900 px between them, and each
 * frame the player is tested against them. The nested Player class is a small state machine driven
 * by two input flags that a full-screen touch overlay sets, and it advances one of two frame
 * animations by hand. Score is the time survived in seconds. After a loss, end and Player.pause
 * freeze scrolling, spawning and player updates; revive lifts them and grants one second without
 * collisions.
 */
package extend.relax.ui.v2;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import game.core.scene2d.GGroup;
import editor.object.ActorParser;

import extend.relax.challenge.ScoreChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.IChallenable;

import game.core.init.GStage;
import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import animation.FrameAnimation;

public class DinoJump extends LoadableUI {

    IChallenable challenable;
    Group        grEnemy;
    GGroup       grMove,
        grView;
    Image   player;
    Group   obstacle;
    Actor   touch;
    Label   lbScore;
    Player  playerController;
    /**
     * score holds seconds survived, accumulated through setScore; speed is the scroll speed in
     * px/s.
     */
    float   score, speed;
    /**
     * immortal makes checkCollide return early for one second after a revive.
     */
    boolean end       = false, immortal = false;
    /**
     * Top edge of the ground in grMove coordinates, set once in loadView.
     */
    static float groundY;
    final float MAX_SPEED = 1200f;

    private void checkCollide() {
        if (end) return;
        if (immortal) return;
        Rectangle playerBox = Rectangle.tmp;
        Rectangle enemyBox  = Rectangle.tmp2;
        // The player box is half the player's size around its center. Each enemy is first filtered
        // by whether it spans horizontally into the player's full width, then tested with a box of
        // 60% of its size anchored at its bottom-left corner.
        playerBox.set(player.getX(), player.getY(), player.getWidth() * 0.5f, player.getHeight() * 0.5f);
        playerBox.setCenter(player.getX(Align.center), player.getY(Align.center));
        for (Actor actor : grEnemy.getChildren()) {
            // Enemy x is local to grEnemy, so the group's scroll offset is added; example: local
            // 1500 with grEnemy at -1200 gives 300.
            float xActor = actor.getX() + grEnemy.getX();
            if (actor.getWidth() + xActor > player.getX() && xActor < player.getX(Align.right)) {
                enemyBox.set(xActor, actor.getY(), actor.getWidth() * 0.6f, actor.getHeight() * 0.6f);
                if (playerBox.overlaps(enemyBox)) {
                    lose();
                    break;
                }
            }
        }
    }

    // obstacles are ordered left to right, so stop at the first one still on screen
    private void checkRemoveObstacles() {
        // Removal waits until after the loop so the children array is not changed while it is
        // indexed.
        Array<Actor> rem = new Array<>();
        for (int i = 0; i < grEnemy.getChildren().size; i++) {
            Actor actor = grEnemy.getChild(i);
            // An obstacle counts as gone once its left edge is more than 800 px left of the
            // group's origin.
            if (actor.getX() + grEnemy.getX() < -800) rem.add(actor);
            else break;
        }
        for (Actor actor : rem) { actor.remove(); }
    }

    /**
     * grEnemy keeps its scrolled x across levels; getXSpawn converts into its local space, so
     * spawns still appear at the right edge.
     */
    private void loadLevel() {
        onTrackStartLevel();
        score = 0;
        speed = 700;
        // The player's bottom sits 5 px below the ground's top.
        playerController.player.setY(groundY - 5, Align.bottom);
        playerController.setState(Player.State.RUN);
        grEnemy.clearChildren();
        touch.setTouchable(Touchable.enabled);
        end = false;
        playerController.pause = false;
        // setScore adds its argument, so with score already zeroed this only refreshes the label.
        setScore(0);
    }

    private void lose() {
        end = true;
        playerController.setState(Player.State.DIE);
        touch.setTouchable(Touchable.disabled);
        // pause stops Player.update, so no animation advances in DIE and the input flags stay as
        // they are.
        playerController.pause = true;

        // ChallengeUtils.onEnd runs 0.1 s after the loss.
        delay(0.1f, () -> ChallengeUtils.onEnd(challenable));
        GSound.playEffect("sfx_die");
    }

    private void onTouch(InputEvent event) {
        // A touch above the player's y requests a jump and any other touch a crouch; both are only
        // flags that Player.update reads on its next frame.
        if (event.getStageY() > player.getY()) playerController.inputJump = true;
        else playerController.inputCrouch = true;
    }

    private void randomEnemy() {
        checkRemoveObstacles();
        // random(0, 4) is inclusive, so about one spawn in five is a flying enemy.
        if (MathUtils.random(0, 4) == 0) {
            randomFlyEnemy();
            return;
        }

        int   num = MathUtils.random(1, 2);
        float x   = getXSpawn();
        Actor prev = null;
        for (int i = 0; i < num; i++) {
            Actor cl = ActorParser.cloneActor(obstacle.getChildren().random());
            grEnemy.addActor(cl);
            cl.setX(x, Align.left);
            // A second obstacle starts 5 px past the first's right edge; example: a 60-wide
            // obstacle at x 1000 puts the next at 1065.
            if (prev != null) cl.setX(prev.getX(Align.right) + 5, Align.left);
            prev = cl;
        }
    }

    private void revive() {
        playerController.pause = false;
        end = false;
        touch.setTouchable(Touchable.enabled);
        // The obstacle that was hit is not removed, so a second of immortality lets the player run
        // clear of it.
        immortal = true;
        delay(1, () -> immortal = false);
        playerController.setState(Player.State.RUN);
    }

    /**
     * Adds rather than sets; the label shows only the whole-second part.
     */
    private void setScore(float score) {
        this.score += score;
        lbScore.setText("" + (int) this.score);
    }

    float getXSpawn() {
        // Stage x 800 mapped into grEnemy's local space, so spawns land at the same screen
        // position however far the group has scrolled.
        return grEnemy.stageToLocalCoordinates(new Vector2(800, 0)).x;
    }

    @Override
    public void loadView() {
         UIUtils.rotateGame();
        super.loadView();
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);

        grView = findActor("grView");
        player = grView.findActor("player");
        playerController = new Player(player);
        // The controller runs from an action on the player, so it updates once per frame with the
        // stage.
        player.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                playerController.update(delta);
                return false;
            }
        });

        lbScore = findActor("lbScore");
        obstacle = clone.findActor("obstacle");
        grMove = grView.findActor("grMove");
        grEnemy = grMove.findActor("grEnemy");
        grEnemy.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (end) return false;
                // Speed rises 15 px/s every second and stops rising once it reaches 1200; from 700
                // that takes about 33 seconds.
                if(speed < MAX_SPEED)
                    speed += delta * 15;
                grEnemy.moveBy(-speed * delta, 0);
                // Adding delta each frame makes score the seconds survived, which the 100, 200 and
                // 300 milestones measure.
                setScore(delta);
                return false;
            }
        });

        Actor bg = grView.findActor("bg");
        UIUtils.setBackgroundRotate(bg);

        Actor ground = grMove.findActor("ground");
        ground.setY(-GStage.get().halfStageW, Align.bottom);
        // ground2 and bg2 are the companion pieces returned by scrollBackground; the spawn action
        // below moves them, bg2 at half the scroll speed.
        Actor ground2 = UIUtils.scrollBackground(ground, true);
        groundY = ground.getY(Align.top);
        Actor bg2 = UIUtils.scrollBackground(bg, true);

        grEnemy.addAction(new Action() {
            float nextTime = 0;
            float t        = 0;

            @Override
            public boolean act(float delta) {
                if (end) return false;
                ground2.moveBy(-speed * delta, 0);
                bg2.moveBy(-speed * delta * 0.5f, 0);
                // nextTime starts at 0, so the first frame spawns at once. Example: at speed 700
                // with a draw of 700 px, the next spawn comes 1 s later.
                t += delta;
                // spawn interval keeps the spacing between obstacles at 600..900 px
                if (t > nextTime) {
                    t = 0;
                    nextTime = MathUtils.random(600, 900) / speed;
                    randomEnemy();
                }
                // Collision runs here, after any spawn, once per frame while the run is live.
                checkCollide();
                return false;
            }
        });

        // A 1280-square invisible actor over grView catches touches; touchUp clears the crouch
        // flag, so crouching lasts only while the touch is held.
        touch = GActor.get(new Actor())
            .size(1280, 1280)
            .parent(grView)
            .pos(0, 0)
            .addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    onTouch(event);
                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    super.touchUp(event, x, y, pointer, button);
                    playerController.inputCrouch = false;
                }
            })
            .get();

        loadLevel();

        challenable = new ScoreChallenge(this)
               .setScore(() -> (int) score)
               .cbRevive(() -> revive())
               .cbReplay(() -> loadLevel())
               .setMileStone(100, 200, 300);
    }

    String[] flys = { "dino_fly" };

    void randomFlyEnemy() {
        // Spawns 300 px further right than ground obstacles, with its bottom 90 px above the
        // ground's top.
        float x    = getXSpawn() + 300;
        int   rnum = MathUtils.random(0, flys.length - 1);
        // Cycles frames 1 and 2 of the chosen prefix every 0.1 s.
        GActor.img(flys[rnum] + "1").parent(grEnemy).action(new FrameAnimation()
             .setFrames(flys[rnum], 1, 2)
            .setAlign(Align.bottom)
            .setPlayMode(Animation.PlayMode.LOOP)
            .setFrameDuration(0.1f))
            .pos(x, groundY + 90, Align.bottom)
            .action(new Action() {
                @Override
                public boolean act(float delta) {
                    // Moves 300 px/s on top of the group's scroll, so fly enemies approach faster
                    // than ground obstacles; like the scroll, it stops while the run is ended.
                    if (end) return false;
                    getActor().moveBy(-300 * delta, 0);
                    return false;
                }
            }).get();
    }

    /**
     * State machine for the runner. inputJump is cleared after each update, so a tap is a
     * one-frame request, while inputCrouch stays set until touchUp clears it. animRun and
     * animCrouch are not added as actor actions: update advances only the one that fits the
     * current state.
     */
    public static class Player {
        State          state = State.RUN;
        Actor          player;
        FrameAnimation animRun;
        FrameAnimation animCrouch;
        boolean        pause = false;
        boolean        inputJump, inputCrouch;

        Player(Actor player) {
            this.player = player;
            animRun = new FrameAnimation().setFrames("dino_run_", 1, 2).setPlayMode(Animation.PlayMode.LOOP).setFrameDuration(0.1f).setAlign(Align.bottom);
            animRun.setActor(player);
            animCrouch = new FrameAnimation().setFrames("dino_crouch_", 1, 2).setPlayMode(Animation.PlayMode.LOOP).setFrameDuration(0.1f).setAlign(Align.bottom);
            animCrouch.setActor(player);
        }

        void setState(State state) {
            // Repeating the current state does nothing, so a request already in effect does not
            // restart its motion or sound.
            if (this.state == state) return;
            this.state = state;
            switch (state) {
                case JUMP:
                    // Rises 250 px in 0.3 s, comes back down in 0.3 s, then returns to RUN through
                    // setState.
                    player.addAction(Actions.sequence(
                        Actions.moveBy(0, 250, 0.3f, Interpolation.fastSlow)
                        , Actions.moveBy(0, -250, 0.3f, Interpolation.slowFast)
                        , Actions.run(() -> setState(State.RUN)))
                    );
                    GSound.playEffect("sfx_dino_jump");
                    break;
                case CROUCH:
                    // CROUCH plays the wing sound and then falls through to DIE's break; neither
                    // state moves the player.
                    GSound.playEffect("sfx_dino_wing");
                case DIE:
                    break;
                case RUN:

                    break;
            }
        }

        void update(float delta) {
            // While paused nothing changes, including the input flags.
            if (pause) return;
            switch (state) {
                case RUN:
                    // In RUN a jump request is handled before a crouch request.
                    if (inputJump) setState(State.JUMP);
                    if (inputCrouch) setState(State.CROUCH);
                    animRun.act(delta);
                    break;
                case JUMP:
                    // Inputs are ignored mid-jump; the state goes back to RUN when the jump's
                    // action sequence finishes.
                    animRun.act(delta);
                    break;
                case CROUCH:
                    // A jump request cancels the crouch, and releasing the touch returns to RUN.
                    if (inputJump) setState(State.JUMP);
                    if (!inputCrouch) setState(State.RUN);
                    animCrouch.act(delta);
                    break;
            }
            // Runs for every state, DIE included, which has no case of its own.
            inputJump = false;
        }

        enum State {
            CROUCH, RUN, JUMP, DIE
        }
    }
}
