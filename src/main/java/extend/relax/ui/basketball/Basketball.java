/*
 * Runs a swipe-to-throw basketball game on a Box2D world: addWorld rebuilds the physics scene and
 * wires input and contacts, and loadLevel starts a run. A throw turns on gravity for the ball and
 * attaches two per-frame watchers. A basket counts when the ball ends contact with a sensor while
 * falling, and once the ball drops below y 0 the second watcher calls nextLevel or lose. From a
 * score of LEVEL_START_MOVE on, nextLevel sends the net looping along a random path whose speed
 * grows with each basket.
 */
package extend.relax.ui.basketball;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import editor.object.ActorParser;
import editor.sceneloader.Scene;
import editor.util.GUI;

import extend.relax.challenge.ScoreChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.IChallenable;
import extend.world.box2d.BodyComponent;
import extend.world.util.MyContactListener;
import extend.world.util.WorldController;
import extend.world.util.WorldCreator;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import actions.ActionFactory;

public class Basketball extends LoadableUI
{
    public static String BASKETBALL_ASSET_PATH = "games/basketball/sound";

    static final int LEVEL_START_MOVE = 3;
    /**
     * Speed starts at 1 and gains 0.1 per basket while below 10, so roughly 90 baskets reach the
     * cap.
     */
    static final float INIT_SPEED = 1, DELTA_SPEED = 0.1f, MAX_SPEED = 10;
    BodyComponent ball;
    BodyComponent net;
    Actor board;
    Group path;

    Label lbScore;
    int score;

    Vector2 initNetPos;
    Scene worldScene;
    IChallenable challenable;
    float speed;
    Actor guide;

    @Override
    public void loadView()
    {
        super.loadView();
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        lbScore = findActor("lbScore");
        findActor("scroll").remove();
        findActor("item").remove();
        guide = GActor.get(UIUtils.getTextGuide("Swipe the ball up to throw")).color(Color.WHITE).fontScl(0.7f)
                .pos(0, -200).get();
        UIUtils.blink(guide);
        GActor.get(guide).parent(groupUI);
        UIUtils.actionGuide(guide, 1f);

        addWorld();

        loadLevel();
        challenable = new ScoreChallenge(this).setScore(() -> score).cbRevive(this::revive).cbReplay(this::loadLevel)
                .setMileStone(10, 20, 30);
    }

    private void addWorld()
    {
        // A rebuilt world first drops the previous scene's root, and the controller's world is
        // cleared before the new scene is added.
        if (worldScene != null)
        {
            worldScene.root.remove();
        }
        overlay.remove();
        WorldController.get().clear();
        WorldController.get().world.setGravity(new Vector2(0, -10));
        worldScene = UIUtils.addSceneToWorld(ActorParser.actorToJson(clone.findActor("world")));
        ball = WorldCreator.getBodyComponent(worldScene.root.findActor("ball"));
        net = WorldCreator.getBodyComponent(worldScene.root.findActor("net"));
        // Copied because Box2D's getPosition returns a vector the body reuses; randomNet puts the
        // net back at this point.
        initNetPos = new Vector2(net.body.getPosition());
        board = worldScene.root.findActor("board");

        ball.contactListener = new MyContactListener()
        {
            @Override
            public void endContact(Body body, Contact contact)
            {
                super.endContact(body, contact);
                // Either fixture may be the sensor, and the downward velocity test keeps a ball
                // passing up through the hoop from scoring.
                if ((contact.getFixtureA().isSensor() || contact.getFixtureB().isSensor())
                        && ball.body.getLinearVelocity().y < 0)
                {
                    setScore(score + 1);
                    GSound.playEffect("basketball_score_real");
                    if (speed < MAX_SPEED)
                    {
                        speed += DELTA_SPEED;
                    }
                    success = true;
                }
            }
        };

        ball.actor.addListener(new ClickListener()
        {
            Vector2 startPos = new Vector2();
            Vector2 endPos = new Vector2();
            Vector2 swipe = new Vector2();

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                guide.remove();
                startPos.set(event.getStageX(), event.getStageY());
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                endPos.set(event.getStageX(), event.getStageY());
                // Dragging from (0,0) to (30,120) gives a swipe of length about 123.7, which jump
                // normalizes and scales to an impulse near (48.5, 194), with positive spin because
                // x is positive.
                swipe.set(endPos).sub(startPos);
                jump(swipe);
                super.touchUp(event, x, y, pointer, button);
            }
        });

        // keep the board at a fixed offset from the net body
        board.addAction(new Action()
        {
            // The offset is measured once, when the action is created; each frame the board is
            // placed with its top at the net body's position and then shifted by that offset.
            Vector2 offset = GUI.actorPos(board).sub(GUI.actorPos(net.actor));

            @Override
            public boolean act(float delta)
            {
                GActor.get(board).pos(net.body.getPosition().x, net.body.getPosition().y, Align.top)
                        .moveBy(offset.x, offset.y);
                return false;
            }
        });

        path = worldScene.root.findActor("path");
        path.setVisible(false);
    }

    private void jump(Vector2 dir)
    {
        // Swipes shorter than 1 unit are ignored, so a plain tap does not throw, and so are swipes
        // while a throw is in flight (its gravity scale is set until nextLevel clears it).
        if (dir.len() < 1 || ball.body.getGravityScale() != 0) return;
        GSound.playEffect("sfx_bask_jump");
        success = false;
        ball.body.setGravityScale(8);
        ball.body.applyLinearImpulse(dir.nor().scl(200), ball.body.getWorldCenter(), true);
        ball.body.applyAngularImpulse((dir.x > 0 ? 1 : -1) * 10, true);
        ball.actor.addAction(Actions.scaleTo(0.7f, 0.7f, 0.5f, Interpolation.fastSlow));

        // The net body is inactive on the way up so the rising ball passes through it; the first
        // watcher turns it back on once the ball starts falling and moves the ball to the net's
        // z-index.
        net.body.setActive(false);
        ball.actor.addAction(new Action()
        {
            @Override
            public boolean act(float delta)
            {
                if (ball.body.getLinearVelocity().y < 0)
                {
                    net.body.setActive(true);
                    ball.actor.setZIndex(net.actor.getZIndex());
                    return true;
                }
                return false;
            }
        });
        ball.actor.addAction(new Action()
        {
            @Override
            public boolean act(float delta)
            {
                // A falling ball below y 0 leads to nextLevel if a basket was scored since this
                // throw, otherwise lose, and returning true removes the watcher.
                if (ball.body.getLinearVelocity().y < 0 && ball.body.getPosition().y < 0)
                {
                    if (success) nextLevel();
                    else lose();
                    return true;
                }
                return false;
            }
        });
    }

    void nextLevel()
    {
        // Clearing actions drops any remaining watchers and the shrink; zero gravity scale and
        // velocities park the ball at (0,-4), which also lets jump's guard pass again.
        GActor.get(ball.actor).clearAction().scl(1);
        ball.pos(0, -4);
        ball.actor.toFront();
        ball.body.setGravityScale(0);
        ball.body.setAngularVelocity(0);
        ball.body.setLinearVelocity(0, 0);
        randomNet();
    }

    private void loadLevel()
    {
        onTrackStartLevel();
        // Score is reset before nextLevel so randomNet sees a score below LEVEL_START_MOVE and
        // returns the net to its start.
        setScore(0);
        speed = INIT_SPEED;
        nextLevel();
    }

    private void lose()
    {
        // The ball keeps its gravity scale here, so swipes stay ignored until revive or replay
        // calls nextLevel.
        GSound.playEffect("sfx_die");
        ChallengeUtils.onEnd(challenable);
    }

    boolean success = false;

    void setScore(int score)
    {
        this.score = score;
        lbScore.setText(this.score + "");
    }

    private void randomNet()
    {
        // For scores 0 to 2 the net stays at initNetPos with its path actions removed.
        if (score < LEVEL_START_MOVE)
        {
            net.pos(initNetPos);
            net.actor.clearActions();
            return;
        }

        Group path = (Group) this.path.getChildren().random();
        Array<Vector2> points = new Array<>();
        for (Actor point : path.getChildren())
        {
            points.add(GUI.actorPos(point));
        }
        setNetPath(points, 0);
    }

    private void setNetPath(Array<Vector2> points, int i)
    {
        // Wraps to the first point after the last, so the net loops the path; speed is read as
        // each segment starts, so a new basket takes effect from the next point.
        int index = i < points.size ? i : 0;
        // Clearing here also removes the previous sync action, so only one action copies the
        // actor's center into the body each frame.
        net.actor.clearActions();
        net.actor.addAction(Actions.sequence(
                ActionFactory.moveToWithSpeed(net.actor, points.get(index), speed),
                Actions.run(() -> setNetPath(points, index + 1))
        ));
        net.actor.addAction(new Action()
        {
            @Override
            public boolean act(float delta)
            {
                net.pos(net.actor.getX(Align.center), net.actor.getY(Align.center));
                return false;
            }
        });
    }

    private void revive()
    {
        // Keeps score and speed and only resets the ball and net.
        nextLevel();
    }

    private void setSkin(int skinId)
    {
        this.skinId = skinId;
        // Skin 2, for example, uses the drawable named bkb_ball_2.
        GActor.get(ball.actor).drawable("bkb_ball_" + skinId);
    }

    int skinId;
}
