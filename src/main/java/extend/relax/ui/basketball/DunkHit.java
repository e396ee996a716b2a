/*
 * A tap-to-jump dunk game against a shrinking countdown. Each tap resets the ball's motion and
 * kicks it up toward the side the board is on, and the ball wraps across the horizontal world
 * edges. Entering the sensor while falling and leaving it lower scores a point. A score then
 * triggers nextLevel, which mirrors the basket to the other side, moves it to a random height,
 * shortens the time and restarts the timer bar. When the bar's action ends, lose sets end and
 * hands off to the challenge.
 */
package extend.relax.ui.basketball;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import editor.object.ActorParser;
import editor.object.GameObjectUtils;
import editor.sceneloader.Scene;
import editor.util.GUI;

import extend.relax.challenge.ScoreChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.SceneAssetLoader;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.IChallenable;
import extend.world.WorldConfig;
import extend.world.box2d.BodyComponent;
import extend.world.util.MyContactListener;
import extend.world.util.WorldController;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import com.badlogic.gdx.Gdx;

public class DunkHit extends LoadableUI {
    Image barTime;
    BodyComponent ball, net1, net2, board;
    Label lbScore;
    /**
     * time is the countdown length in seconds for the current level. barWidth is the full width of
     * the bar image, captured before any progress changes it.
     */
    float time, barWidth;
    /**
     * Blocks scoring once the timer has run out, until revive or nextLevel clears it.
     */
    boolean end;
    final float MIN_TIME = 5;
    int score = 0;
    IChallenable challenable;

    void nextLevel() {
        end = false;
        // From the starting 10, the first level gets 9.8, and each level drops a further 0.2 until
        // time is no longer above MIN_TIME.
        time = time > MIN_TIME ? time - 0.2f : time;
        reverseBasket();
        setBasketYRandom();
        setTime();
    }

    private void loadLevel() {
        onTrackStartLevel();
        time = 15 - 5; // countdown time
        // addWorld must come first, because nextLevel moves net1, net2 and board.
        addWorld();
        nextLevel();
        setScore(0);
    }

    /**
     * Keeps the basket and the score and restarts the bar for the current time.
     */
    private void revive() {
        end = false;
        setTime();
    }

    Scene worldScene;

    private void addWorld() {
        if (worldScene != null)
            worldScene.root.remove();
        overlay.remove();
        WorldController.get().clear();
        WorldController.get().world.setGravity(new Vector2(0, -10));
        ball = GameObjectUtils.getGameObjectFromActor((worldScene = UIUtils.addSceneToWorld(ActorParser.actorToJson(clone.findActor("world")))).root.findActor("ball")).getComponent(BodyComponent.class);
        float halfWidth = WorldConfig.WIDTH / 2f, borderWidth = WorldConfig.MPP;
        // Never finishes, since act returns false. A ball past either edge jumps to the opposite
        // one: x = halfWidth + 0.1 becomes -halfWidth.
        ball.actor.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (Math.abs(ball.body.getPosition().x) > halfWidth) {
                    ball.posX(ball.body.getPosition().x < 0 ? halfWidth : -halfWidth);
                }
                return false;
            }
        });
        ball.body.setGravityScale(4);
        ball.posX(0);
        ball.contactListener = new MyContactListener() {
            // State shared between beginContact and endContact, one pass through the sensor at a
            // time.
            boolean scorePending = false;
            Vector2 contactPoint = new Vector2();

            private void advanceLevel() {
                nextLevel();
            }

            @Override
            public void beginContact(Body other, Contact contact) {
                super.beginContact(other, contact);
                if (!(contact.getFixtureA().isSensor() || contact.getFixtureB().isSensor())) return;

                // A score is armed only if ball.body.getLinearVelocity().y is negative as the ball enters;
                // contactPoint lets endContact require that it also left lower.
                scorePending = false;
                if (!(ball.body.getLinearVelocity().y < 0)) return;
                scorePending = true;
                contactPoint.set(ball.body.getPosition());
            }

            @Override
            public void endContact(Body other, Contact contact) {
                super.endContact(other, contact);
                if (!(contact.getFixtureA().isSensor() || contact.getFixtureB().isSensor())) return;
                if (!scorePending) return;
                // No score once the timer has ended the game.
                if (end) return;

                // Entering at y 2 while falling and leaving at 1.5 still falling scores. Bouncing
                // back up and out does not.
                if (ball.body.getLinearVelocity().y < 0 && ball.body.getPosition().y < contactPoint.y) {
                    setScore(score + 1);
                    GSound.playEffect("basketball_score_virtual");
                    // Deferred until after the physics step, since nextLevel moves bodies and
                    // Box2D cannot move them while the world is stepping inside a contact
                    // callback.
                    Gdx.app.postRunnable(() -> advanceLevel());
                }
            }
        };

        net1 = GameObjectUtils.getGameObjectFromActor(worldScene.root.findActor("net1")).getComponent(BodyComponent.class);
        net2 = GameObjectUtils.getGameObjectFromActor(worldScene.root.findActor("net2")).getComponent(BodyComponent.class);
        board = GameObjectUtils.getGameObjectFromActor(worldScene.root.findActor("board")).getComponent(BodyComponent.class);
        setNetOnBorder();
    }

    private void lose() {
        end = true;
        GSound.playEffect("sfx_die");
        ChallengeUtils.onEnd(challenable);
    }

    /**
     * Shifts each basket body by half the stage width minus half the world width; with 12 and 10,
     * each moves +1.
     */
    private void setNetOnBorder() {
        float halfStageWidth = WorldController.get().worldStage.getWidth() / 2;
        net1.posX(net1.body.getPosition().x + halfStageWidth - WorldConfig.WIDTH / 2f);
        net2.posX(net2.body.getPosition().x + halfStageWidth - WorldConfig.WIDTH / 2f);
        board.posX(board.body.getPosition().x + halfStageWidth - WorldConfig.WIDTH / 2f);
    }

    void jump() {
        // No jump while the ball is above half the world height, which caps how high repeated taps
        // can carry it.
        if (ball.body.getPosition().y > WorldConfig.HEIGHT / 2f) return;
        GSound.playEffect("sfx_drunk_jump");
        ball.body.setLinearVelocity(0, 0);
        ball.body.setAngularVelocity(0);
        // Aims toward the board: right when the board actor's x is positive, left otherwise.
        int dir = board.actor.getX() > 0 ? 1 : -1;
        // The impulse is (±3, 19.5), applied 0.1 above the center, so its sideways part also spins
        // the ball.
        ball.body.applyLinearImpulse(new Vector2(dir * 2, 13).scl(1.5f), ball.body.getWorldCenter().add(0, 0.1f), true);
    }

    @Override
    public void loadView() {
        super.loadView();
        SceneAssetLoader.loadExtendAsset(Basketball.BASKETBALL_ASSET_PATH, this);
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        GActor.get(findActor("touch")).visible(true).addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                jump();
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        // The bar's second child is the fill image whose width shows the remaining progress.
        barTime = (Image) ((Group) findActor("bar")).getChild(1);
        barWidth = barTime.getWidth();
        lbScore = findActor("lbScore");

        loadLevel();
        challenable = new ScoreChallenge(this).setScore(() -> score)
                .cbRevive(() -> revive()).cbReplay(() -> loadLevel()).setMileStone(10, 20, 30);
    }

    void setBarProgress(float prg) {
        GUI.setProgress(barTime, prg, barWidth);
    }

    /**
     * Clearing earlier actions keeps a single countdown running. The bar goes from 0 to 1 over
     * time seconds and then calls lose.
     */
    void setTime() {
        barTime.clearActions();
        barTime.addAction(Actions.sequence(new TemporalAction(time) {
            @Override
            protected void update(float percent) {
                setBarProgress(percent);
            }
        }, Actions.run(() -> lose())));
    }

    void setBasketYRandom() {
        setBasketY(MathUtils.random(0f, 4f));
    }

    /**
     * Uses net1 as the reference and moves all three bodies by the same delta: net1 at y 1 with
     * target 3 moves everything +2, keeping the basket's layout.
     */
    void setBasketY(float y) {
        moveBasketY(y - net1.body.getPosition().y);
    }

    void moveBasketY(float y) {
        moveBasketY(net1, y);
        moveBasketY(net2, y);
        moveBasketY(board, y);
    }

    void moveBasketY(BodyComponent netComp, float y) {
        netComp.posY(netComp.body.getPosition().y + y);
    }

    void reverseBasket() {
        reverseBasket(net1);
        reverseBasket(net2);
        reverseBasket(board);
    }

    /**
     * Mirrors x around 0 and flips the image's scaleX, so the basket faces the other way on the
     * other side.
     */
    void reverseBasket(BodyComponent netComp) {
        netComp.posX(-netComp.body.getPosition().x);
        netComp.actor.setScaleX(netComp.actor.getScaleX() * -1);
    }

    void setScore(int score) {
        this.score = score;
        lbScore.setText(score + "");
    }
}
