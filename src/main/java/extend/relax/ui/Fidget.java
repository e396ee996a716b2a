/*
 * Runs a fidget spinner screen: dragging turns the cloned spinner by the angle swept between touch
 * positions, and a fling spins it further with an eased rotation. The size of the spin becomes a
 * counter animated on the overlay with the same duration and easing, and that count is the score
 * of a ScoreChallenge. Sounds for the spin are scheduled on the spinner and cut short by
 * stopAllSound, which also stops counting and ends the challenge once the target is reached.
 * loadLevel swaps in the spinner chosen in the scroll list, and replay resets the count before
 * reloading.
 */
package extend.relax.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import editor.object.ActorParser;

import extend.relax.challenge.ScoreChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.IChallenable;
import extend.save.UserData;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

public class Fidget extends LoadableUI
{
    Group levelData;
    Group grLevel;
    Actor fidget;
    int levelId;
    /**
     * Score for the challenge; count() raises it while a spin runs.
     */
    int count;
    IChallenable challenable;

    private void replay()
    {
        count = 0;
        // Clearing the overlay stops any counting still in progress, so it cannot raise the count
        // after the reset.
        overlay.clearActions();
        loadLevel();
    }

    /**
     * Animates count from its current value to that value plus c over duration; clearing the
     * overlay first drops an earlier counter and leaves count where that one had reached. start is
     * captured when the action is built, so at percent 0.5 with c 120 the count is start plus 60.
     */
    void count(int c, float duration, Interpolation interpolation)
    {
        overlay.clearActions();
        TemporalAction temporalAction = new TemporalAction(duration)
        {
            int start = count;
            @Override
            protected void update(float percent)
            {
                count = (int) (start + percent * c);
            }
        };

        temporalAction.setInterpolation(interpolation);

        overlay.addAction(temporalAction);
    }

    @Override
    public String getLevelId()
    {
        return "" + levelId;
    }

    void loadLevel()
    {
        onTrackStartLevel();

        // The previous clone's delayed stops never run once it is dropped, so its loop sound
        // stops here.
        GSound.stopEffect(loopSound);

        grLevel.clearChildren();

        // levelId must be a valid child index of levelData; it comes from the scroll list or stays
        // 0.
        fidget = ActorParser.cloneActor(levelData.getChild(levelId));

        grLevel.addActor(fidget);

        fidget.setVisible(true);

        fidget.addListener(new ClickListener()
        {

            Vector2 touchStart = new Vector2();
            Vector2 touchCurrent = new Vector2();
            float startRotation;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                // Grabbing resets the swept angle, stops any spin and its sounds, and may end the
                // challenge through stopAllSound.
                deg = 0;

                GActor.get(fidget).clearAction();

                stopAllSound();

                touchStart.set(event.getStageX(), event.getStageY());

                startRotation = fidget.getRotation();

                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer)
            {
                super.touchDragged(event, x, y, pointer);

                touchCurrent.set(event.getStageX(), event.getStageY());

                Vector2 v1 = touchStart;
                Vector2 v2 = touchCurrent;

                // Positions are taken as vectors from the stage origin; atan2 of their cross and
                // dot products gives the signed angle between them, converted to degrees.
                double crossProduct = v1.crs(v2);

                double dotProduct = v1.dot(v2);

                float angle = (float) Math.atan2(crossProduct, dotProduct) * MathUtils.radDeg;

                fidget.rotateBy(angle);

                deg += angle;

                // The start moves to the current point, so each drag event adds only its own
                // increment.
                touchStart.set(event.getStageX(), event.getStageY());
            }

        });

        fidget.addListener(new ActorGestureListener()
        {
            private void stopLoopSound()
            {
                GSound.stopEffect(loopSound);
            }

            private void playEndSound()
            {
                GActor.get(fidget).action(Actions.delay(0.5f, Actions.run(this::stopLoopSound)));

                GSound.playEffect(endSound);
            }

            private void stopSounds()
            {
                stopAllSound();
            }

            @Override
            public void fling(InputEvent event, float velocityX, float velocityY, int button)
            {
                super.fling(event, velocityX, velocityY, button);

                // Flings after less than 20 degrees of drag are ignored.
                if (Math.abs(deg) < 20)
                {
                    return;
                }

                Vector2 vel = new Vector2(velocityX, velocityY);

                // The spin is the squared fling speed times 0.0001, signed by the drag direction;
                // example: velocity (1000, 0) gives 100 degrees. The local deg hides the field,
                // hence Fidget.this.deg.
                int deg = (int) ((Fidget.this.deg > 0 ? 1 : -1) * Math.abs(vel.len2() * 0.0001f));

                // At least one second, growing by a second per 1000 degrees: 3000 degrees lasts 3
                // s.
                float duration = Math.max(Math.abs(deg) * 0.001f, 1);

                Interpolation interpolation = Interpolation.fastSlow;

                GActor.get(fidget).clearAction().action(Actions.rotateBy(deg, duration, interpolation));

                // The counter gains the spin modulo 360; 3000 degrees adds 120.
                int c = Math.abs(deg) % 360;

                count(c, duration, interpolation);

                // Long spins loop a sound, play the end sound one second before the spin stops and
                // stop the loop half a second after that; short spins play only the end sound.
                if (duration > 1.5f)
                {
                    GSound.playEffect(loopSound, true);

                    GActor.get(fidget).action(Actions.delay(duration - 1f, Actions.run(this::playEndSound)));
                }
                else
                {
                    GSound.playEffect(endSound);
                }

                // When the spin ends, sounds and counting stop and the target is checked.
                GActor.get(fidget).action(Actions.delay(duration, Actions.run(this::stopSounds)));
            }

        });

    }

    String loopSound = "fidget_rotate_loop";

    String endSound = "fidget_rotate_end";

    String endLoop = "fidget_rotate_end_loop";

    /**
     * Signed sum of drag rotation since the last touch down; its sign sets the fling's direction.
     */
    float deg = 0f;

    @Override
    public void loadView()
    {
        addActor(clone.findActor("ui"));

        clone.setVisible(true);

        // Opening settings first stops the spin's sounds and counting.
        UIUtils.btMenu(GActor.get(findActor("icon_setting")).addListener(this::stopAllSound).get());

        UIUtils.btGuide(findActor("btn_tut"), this);

        grLevel = GActor.group().parent(this).get();

        levelData = clone.findActor("fidgets");

        UIUtils.ScrollControl scrollControl = new UIUtils.ScrollControl();

        scrollControl.setScroll(this, levelData, new UIUtils.ISetScroll()
        {
            @Override
            public void onSetId(int id)
            {
                levelId = id;

                // Stops any counting before the new spinner loads.
                overlay.clearActions();

                loadLevel();
            }

            @Override
            public void onSetCloneItem(Group grItem)
            {

            }
        }, UserData.get().unlockSet.fidget);

        levelId = 0;

        loadLevel();

        // Score is count, with milestones at 100, 200 and 500.
        challenable = new ScoreChallenge(this).setScore(() -> count).canRevive(false).cbReplay(this::replay).setMileStone(100, 200, 500).setOneTarget();
    }


    /**
     * Stops both spin sounds and the counter, then ends the challenge once count reaches its
     * target; runs on touch down, from the settings button and when a fling finishes.
     */
    void stopAllSound()
    {
        GSound.stopEffect(endSound);

        GSound.stopEffect(loopSound);

        overlay.clearActions();

        if (count >= challenable.target())
        {
            ChallengeUtils.onEnd(challenable);
        }

    }
}
