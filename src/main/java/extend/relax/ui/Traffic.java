/*
 * Runs a tap-to-launch car game: each tap sends the current car upward, getting through adds a
 * point and brings the next car, and touching a spring ends the run. loadView pairs the spring
 * skeletons into mirrored Springs, gives every part a per-frame overlap check, then calls
 * loadLevel. The shared end flag pauses those checks: it starts true, loadLevel and revive clear
 * it, and lose sets it again.
 */
package extend.relax.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.utils.SkeletonActor;

import editor.object.ActorParser;
import editor.util.GUI;

import extend.eventsystem.EventType;
import extend.relax.challenge.ScoreChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.IChallenable;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import extend.eventsystem.EventDispatcher;

public class Traffic extends LoadableUI
{
    Group cars;
    Actor car;
    Array<Spring> springs = new Array<>();
    Group grCar;

    Label lbScore;
    int score;

    IChallenable challenable;

    Actor touch;
    boolean canPlay = true;

    private void addCollider()
    {
        for (Spring spring : springs)
        {
            for (SkeletonActor part : spring.parts)
            {
                Bone bone = part.getSkeleton().findBone("move2");

                // invisible hitbox that follows the spring's "move2" bone
                Actor collider = GActor.img(GUI.getDefaultRegion()).parent(this).opacity(0).size(20, 120).get();
                // The collider is detached right after it is made, so it is never drawn or
                // hit-tested; it only serves as a sized box whose bounds are read each frame.
                collider.remove();

                part.addAction(new Action()
                {
                    @Override
                    public boolean act(float delta)
                    {
                        // Returning false keeps the action alive forever, so end only pauses the
                        // check; because end starts true, car is not read before loadLevel creates
                        // the first car.
                        if (end) return false;
                        collider.setPosition(bone.getWorldX(), bone.getWorldY(), Align.center);
                        r1.set(collider.getX(), collider.getY(), collider.getWidth(), collider.getHeight());
                        r2.set(car.getX(), car.getY(), car.getWidth(), car.getHeight());
                        if (r1.overlaps(r2))
                        {
                            lose();
                        }
                        return false;
                    }
                });
            }
        }
    }

    private void loadLevel()
    {
        onTrackStartLevel();
        setScore(0);
        grCar.clearChildren();
        end = false;
        newCar();
    }

    private void lose()
    {
        end = true;
        car.clearActions();
        ChallengeUtils.onEnd(challenable);
        GSound.playEffect("sfx_explosion_traffic");
        EventDispatcher.dispatch(EventType.END_GAME);
    }

    private void randomSpring()
    {
        for (Spring spring : springs)
        {
            // Both halves of a pair get the same random time scale between 1 and 3, so the
            // mirrored skeletons stay in step; a new value is drawn for every car.
            float random = MathUtils.random(1f, 3f);
            spring.first.getAnimationState().setTimeScale(random);
            spring.second.getAnimationState().setTimeScale(random);
            // Runs for every new car, so the listener the last car added goes first.
            spring.first.getAnimationState().clearListeners();
            // Only the first part listens, and the clear above leaves this as its single listener,
            // so each completed cycle of a pair asks once for the spring sound, which playSound
            // may still drop.
            spring.first.getAnimationState().addListener(new AnimationState.AnimationStateAdapter()
            {
                @Override
                public void complete(AnimationState.TrackEntry state)
                {
                    super.complete(state);
                    playSound("sfx_spring");
                }
            });
        }
    }

    private void revive()
    {
        // Unlike loadLevel, the score is kept; the crashed car is discarded and the new car exists
        // before collision checks resume.
        grCar.clearChildren();
        newCar();
        end = false;
    }

    @Override
    public void loadView()
    {
        super.loadView();
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        cars = clone.findActor("cars");
        lbScore = findActor("lbScore");

        // each spring is paired with a mirrored copy three children later
        Group group = findActor("spring");
        // With six children this makes the pairs (0,3), (1,4) and (2,5); the second of each is
        // flipped through its root bone and placed at the negated x.
        for (int i = 3; i < group.getChildren().size; i++)
        {
            SkeletonActor first = (SkeletonActor) group.getChild(i - 3);
            SkeletonActor second = (SkeletonActor) group.getChild(i);
            second.getSkeleton().getRootBone().setScaleX(-1);
            second.setX(-first.getX());
            springs.add(new Spring(first, second));
        }
        addCollider();
        // grCar ignores touches, so taps reach the touch actor, whose listener calls move.
        grCar = GActor.group().parent(this).touchable(false).get();
        touch = GActor.get(findActor("touch")).addListener(this::move).get();
        loadLevel();
        challenable = new ScoreChallenge(this).setScore(() -> score).cbRevive(this::revive).cbReplay(this::loadLevel)
                .setMileStone(10, 20, 30);
    }

    void move()
    {
        // Touch stays disabled until newCar turns it back on, so repeated taps cannot launch the
        // same car twice.
        touch.setTouchable(Touchable.disabled);
        // The car's entrance slide is dropped and it rises 1500 units in one second; if lose
        // clears its actions midway, no point or new car follows, otherwise the bare removeActor
        // removes this old car.
        GActor.get(car).clearAction().action(Actions.sequence(
                Actions.moveBy(0, 1500, 1f),
                Actions.run(() ->
                {
                    setScore(score + 1);
                    newCar();
                }),
                Actions.run(() -> GSound.playEffect("sfx_eatBoost")),
                Actions.removeActor()));

        GSound.playEffect("sfx_carSuccess_traffic");
    }

    void newCar()
    {
        randomSpring();
        touch.setTouchable(Touchable.enabled);
        // A random template from the cars group is cloned, placed at y -700 and slid up until its
        // bottom sits at y -520 over half a second.
        car = ActorParser.cloneActor(cars.getChildren().random());
        GActor.get(car).parent(grCar).pos(0, -700).action(Actions.sequence(
                Actions.moveToAligned(0, -520, Align.bottom, 0.5f)));
        GSound.playEffect("sfx_newCar");
    }

    void playSound(String soundName)
    {
        // After one sound plays, further calls are dropped for 0.3 seconds until the delayed
        // action sets canPlay again.
        if (!canPlay) return;
        canPlay = false;
        GSound.playEffect(soundName);
        addAction(Actions.delay(0.3f, Actions.run(() -> canPlay = true)));
    }

    void setScore(int score)
    {
        this.score = score;
        lbScore.setText("SCORE: " + score);
    }

    Rectangle r1 = new Rectangle(), r2 = new Rectangle();
    boolean end = true;

    class Spring
    {
        SkeletonActor first, second;

        public Spring(SkeletonActor first, SkeletonActor second)
        {
            this.first = first;
            this.second = second;
            parts[0] = first;
            parts[1] = second;
        }

        /**
         * Java runs this initializer before the constructor body, so parts exists when the
         * constructor fills it.
         */
        SkeletonActor[] parts = new SkeletonActor[2];
    }
}
