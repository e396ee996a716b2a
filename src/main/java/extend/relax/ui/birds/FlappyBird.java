/*
 * Runs a flappy-bird style minigame: loadView wires the scene actors, the skin scroller and the
 * challenge once, then loadLevel resets state for each round. Per-frame behaviour lives in
 * anonymous Actions that return false so they run until removed: the background and tiles scroll,
 * each pipe moves left at the shared blockSpeed, grBlocks spawns a new pair once the newest pipe
 * passes x -100, and the bird's action runs collision and bounds checks. The end flag freezes
 * scrolling and scoring after lose(), and revive or loadLevel clears it. Rectangle.tmp2 is shared
 * static state holding the bird's hit box, sized in setBirdSkin and re-centred in checkLose.
 */
package extend.relax.ui.birds;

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
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.utils.SkeletonActor;

import editor.object.ActorParser;
import editor.util.GUI;

import extend.eventsystem.EventType;
import extend.relax.challenge.ScoreChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.GTracker;
import extend.relax.utils.IChallenable;
import extend.save.UserData;

import game.core.init.GStage;
import game.core.scene2d.GActor;
import game.core.scene2d.GGroup;
import game.core.scene2d.GSound;

import extend.eventsystem.EventDispatcher;

import animation.FrameAnimation;

import physics.PhysicsAction;

public class FlappyBird extends LoadableUI {

    public static String BIRD_ASSET_PATH = "games/flappybird/sound";
    Group grView, bg;
    GGroup bird;
    boolean debug = false;
    int themeId = 0;
    float blockSpeed;
    Actor touch;
    Group grBlocks;
    int birdSkinId = 0;

    enum BirdState {
        UP, DOWN
    }
    PhysicsAction physicAction;
    Action rotateAction;
    BirdState curState;
    FrameAnimation frameByFrameAction;
    boolean immortal = false;
    Label lbScore;
    int score;

    int best = 0;

    IChallenable challenge;
    Actor btPlay;


    boolean end = false;

    /**
     * Calls lose on the first pipe whose box overlaps the bird's; skipped while immortal or once
     * end is set, so lose runs at most once per round. The flipped pipe is mirrored about its
     * centre, so its unscaled bounds still match what is drawn.
     */
    private void checkLose() {
        if (immortal) return;
        if (end) return;
        // tmp2 holds the bird's hit box (size set in setBirdSkin)
        Rectangle.tmp2.setCenter(bird.getX(Align.center), bird.getY(Align.center));
        for (Actor block : grBlocks.getChildren()) {
            Rectangle tmp = Rectangle.tmp;
            tmp.set(block.getX(), block.getY(), block.getWidth(), block.getHeight());
            if (tmp.overlaps(Rectangle.tmp2)) {
                lose();
                break;
            }
        }
    }


    private void createBird() {
        bird = GActor.group().parent(grView).get();
    }

    /**
     * Setting end stops every scroller, and disabling touch stops flap impulses. best is kept only
     * in this field.
     */
    private void lose() {
        setEyes(bird, false);
        end = true;
        touch.setTouchable(Touchable.disabled);
        ChallengeUtils.onEnd(challenge);

        if (score > best) {
            best = score;
        }

        GSound.playEffect("sfx_hit");
        GSound.playEffect("sfx_die");
        EventDispatcher.dispatch(EventType.END_GAME);
    }

    /**
     * blockSpeed is one shared field, so every pipe already on screen speeds up too; after
     * loadLevel's 250, the first pair moves at 260 and the next at 270.
     */
    private void newTwoBlocks() {
        blockSpeed += 10;
        Actor block1 = newBlock();
        Actor block2 = newBlock();
        // scores once when the pipe pair passes the bird, then the action ends
        block1.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                // Returning true removes this action after a single point, so each pair scores
                // once; while end is set it keeps waiting.
                if (!end) {
                    if (block1.getX(Align.center) < 0) {
                        setScore(score + 1);
                        GSound.playEffect("sfx_point");
                        return true;
                    }
                }

                return false;
            }
        });
        GActor.get(block2).name("top");
        GActor.get(block1).name("bot").origin(Align.center).scl(1, -1);
        // block1's top edge lands between 640 and 840, and block2's top sits 250 below block1's
        // bottom; with random 100 and a 500-high pipe, block1 spans 240 to 740 and block2's top is
        // at -10.
        block1.setY(640 + MathUtils.random(0, 200), Align.top);
        block2.setY(block1.getY(Align.bottom) - 250, Align.top);
    }

    /**
     * Gives one second of immortality through a delayed action on this group. Pipes keep their
     * positions; only the bird is reset, to y 400 with zero velocity.
     */
    private void revive() {
        end = false;
        touch.setTouchable(Touchable.enabled);
        immortal = true;
        addAction(Actions.delay(1, Actions.run(() -> immortal = false)));
        setEyes(bird, true);
        bird.setY(400);
        physicAction.velocity.set(0, 0);
    }

    /**
     * blockSpeed must be reset before newTwoBlocks adds its +10. clearActions removes any earlier
     * spawner so only one runs.
     */
    void loadLevel() {
        onTrackStartLevel();

        bird.setPause(false);
        randomSkin();
        setScore(0);
        touch.setTouchable(Touchable.enabled);
        end = false;
        grBlocks.clearChildren();
        blockSpeed = 250;
        newTwoBlocks();
        bird.setPosition(0, 200, Align.center);
        physicAction.velocity.set(0, 0);
        setEyes(bird, true);
        grBlocks.clearActions();
        grBlocks.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (grBlocks.getChildren().size > 0) {
                    // peek is the last child added, block2 of the newest pair, so the next pair
                    // spawns when that pipe passes x -100.
                    if (grBlocks.getChildren().peek().getX() < -100) {
                        newTwoBlocks();
                    }
                }

                return false;
            }
        });
        updateBg();
    }

    @Override
    public void loadView() {
        UIUtils.setStretchStage();
        super.loadView();

        addActor(clone.findActor("ui"));
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);

        // The play button is removed on first press, so only the challenge's replay callback
        // restarts later rounds.
        btPlay = GActor.get(clone.findActor("btPlay")).effBtn().addListener(() -> {
            GTracker.trackSelectContent(getGameName() + "_main", "btn_play");
            btPlay.remove();
            loadLevel();
        }).get();

        Group grSkins = GActor.group().get();
        // Each bird template is cloned into its own group for the scroller, and onSetCloneItem
        // pauses those clones.
        for (Actor it : ((Group) clone.findActor("birds")).getChildren()) {
            final Group group = GActor.group().parent(grSkins).get();
            GActor.get(ActorParser.cloneActor(it)).parent(group).scl(1).pos(0, 0);
        }

        new UIUtils.ScrollControl().setScroll(this, grSkins, new UIUtils.ISetScroll() {
            @Override
            public void onSetCloneItem(Group group) {
                GGroup gGroup = (GGroup) group;
                gGroup.setPause(true);
            }

            @Override
            public void onSetId(int id) {
                setBirdSkin(id);
            }
        }, UserData.get().unlockSet.flappyBird);

        grView = findActor("grView");

        bg = findActor("bg");
        GActor.get(bg.getChild(0)).pos(0, 0).stretch();
        GActor.get(bg.getChild(1)).stretch().origin(Align.center);
        // Places the second background half flush against the right edge of the first.
        bg.getChild(1).setX(bg.getChild(0).getX(Align.right), Align.left);

        // scrolling background: the two halves swap when the last one leaves the screen
        bg.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (end) return false;
                bg.moveBy(delta * -50, 0);
                // When the last child, the right-hand half, passes stage x 0, swapBg moves the
                // left half to the right of the other, so the two leapfrog forever.
                if (GUI.actorStagePos(bg.getChildren().peek()).x < 0) {
                    swapBg(bg);
                }
                return false;
            }
        });

        Group tiles = findActor("tiles");
        // With halfStageW 500 this gives -140. When the last tile's stage x drops below it, the
        // strip snaps back, making a loop that moves at pipe speed.
        float tilesMinX = -(GStage.get().halfStageW - 360);
        tiles.setX(tilesMinX);
        tiles.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (end) return false;
                tiles.moveBy(-blockSpeed * delta, 0);
                if (GUI.actorStagePos(tiles.getChildren().peek()).x < tilesMinX) {
                    tiles.setX(tilesMinX);
                }
                return false;
            }
        });

        touch = findActor("touch");
        // Each touch-down adds 800 upward against the gravity of 3000 set in setBirdSkin.
        Vector2 impulse = new Vector2(0, 800);
        GActor.get(touch).visible(true).addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                physicAction.impulse(impulse);
                GSound.playEffect("sfx_wing");
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        lbScore = findActor("lbScore");
        grBlocks = findActor("grPipes");
        createBird();

        // setBirdSkin needs createBird to have run first, because it fills the bird group and
        // creates physicAction.
        setBirdSkin(0);
        bird.setPause(true);
        addActor(btPlay);
        randomSkin();

        // Links the challenge to the live score, replays through loadLevel, revives through
        // revive, and sets milestones at 20, 40 and 60.
        challenge = new ScoreChallenge(this).setScore(() -> score).cbReplay(this::loadLevel).cbRevive(this::revive).setMileStone(20, 40, 60);
    }

    public static int[] wings = new int[]{1, 0, 0};


    /**
     * Each pipe starts at x 400, moves while not ended, and removes itself once past x -500.
     */
    Actor newBlock() {
        Actor block = GActor.img("fb_skin_" + themeId).parent(grBlocks).debug(debug).get();
        GActor.get(block).pos(400, 0, Align.bottomLeft).get();
        block.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (end) return false;
                block.moveBy(-blockSpeed * delta, 0);
                if (block.getX() < -500) {
                    block.remove();
                }
                return false;
            }
        });
        return block;
    }

    void randomSkin() {
        // Themes 1 to 4 inclusive pick the pipe image and the background drawables.
        setSkin(MathUtils.random(1, 4));
        updateBg();
    }

    /**
     * Clearing actions and children drops the old PhysicsAction and rotation, so each call starts
     * with a fresh physics state at zero velocity.
     */
    void setBirdSkin(int skinId) {
        birdSkinId = skinId;
        bird.clearActions();
        bird.clearChildren();
        {
            Actor skin = ActorParser.cloneActor(clone.findActor("bird_" + birdSkinId));
            bird.addActor(skin);
            skin.setPosition(0, 0, Align.center);
        }
        physicAction = new PhysicsAction();
        bird.addAction(physicAction);
        physicAction.gravity = 3000;

        bird.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                checkLose();
                setBirdState(physicAction.velocity.y > 0 ? BirdState.UP : BirdState.DOWN);
                // The floor at -400 clamps the bird and ends the round; the ceiling at 640 ends it
                // without clamping.
                if (bird.getY() < -400) {
                    bird.setY(-400);
                    if (end == false)
                        lose();
                }

                if (bird.getY() > 640) {
                    if (end == false)
                        lose();
                }


                return false;
            }
        });
        // The hit box takes the size of the first child, the cloned skin added just above.
        Rectangle.tmp2.setSize(bird.getChild(0).getWidth(), bird.getChild(0).getHeight());
        SkeletonActor spine = bird.findActor("spine");
        if (spine != null) {
            spine.getAnimationState().setAnimation(0, "animation", true);
        }
    }


    /**
     * Changes the tilt only when the state changes: UP tilts to 30 degrees in 0.1s, and DOWN waits
     * 0.1s then tips to -90 over 0.3s with slowFast easing.
     */
    void setBirdState(BirdState state) {
        if (state == curState)
            return;
        if (rotateAction != null)
            bird.removeAction(rotateAction);
        this.curState = state;
        switch (state) {
            case UP -> bird.addAction(rotateAction = Actions.rotateTo(30, 0.1f));
            case DOWN -> bird.addAction(rotateAction = Actions.sequence(Actions.delay(0.1f, Actions.rotateTo(-90, 0.3f, Interpolation.slowFast))));
        }
    }

    void setEyes(Actor bird, boolean open) {
        // Only the drawable changes, so the actor keeps the name eye_open and is found again on
        // the next call.
        GActor.get(((Group) bird).findActor("eye_open")).drawable(!open ? "eye_die" : "eye_open");
    }

    void setScore(int v) {
        score = v;
        lbScore.setText("" + score);
    }

    void setSkin(int skin) {
        themeId = skin;
    }

    void swapBg(Group bg) {
        bg.getChild(0).toFront();
        bg.getChild(1).setX(bg.getChild(0).getX(Align.right), Align.left);
    }

    void updateBg() {
        Array<Actor> children = bg.getChildren();
        for (Actor child : children) {
            // The name uses bg's own z-index, not the child's, so both halves get the same
            // drawable; theme 2 with z-index 1 gives flappybird_bg_2_1.
            GActor.get(child).drawable("flappybird_bg_" + themeId + "_" + bg.getZIndex());
        }
    }
}
