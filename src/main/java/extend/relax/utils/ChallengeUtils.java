/*
 * Drives a challenge round's on-screen progress and its ending. challenge() initialises the
 * challenge and attaches a per-frame action that refreshes the bar and label inside the
 * "challenge" group. onEnd() awards stars and opens either the win popup or the lose popup, and
 * any stars earned are added to the saved chapter data before the win popup shows.
 */
package extend.relax.utils;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import editor.util.GUI;

import extend.relax.challenge.ChallengeLose;
import extend.relax.challenge.ChallengeWin;
import extend.relax.ui.MenuUI;
import extend.save.UserData;

import game.core.scene2d.GActor;

import y6.DebugSettings;

public class ChallengeUtils {

    // binds the "challenge" group's progress bar and label to the challenge state
    public static void challenge(Group group, IChallenable challenable) {
        challenable.init();
        Group challengeGroup = group.findActor("challenge");
        // The overlay and its children take no touch input.
        challengeGroup.setTouchable(Touchable.disabled);
        GActor.get(challengeGroup).pivot(Align.top);
        Image bar = challengeGroup.findActor("bar");
        Label valueLabel = challengeGroup.findActor("lbValue");
        float barWidth = bar.getWidth();
        // Earlier actions are cleared so that calling this again does not stack a second refresh
        // action on the same group.
        challengeGroup.clearActions();
        challengeGroup.addAction(new Action() {
            // Starting at Integer.MIN_VALUE makes the first act() differ from any usual current()
            // value, so the initial state is drawn on the first frame.
            int lastCurrent = Integer.MIN_VALUE;

            @Override
            public boolean act(float delta) {
                // The bar and label refresh only when current() changes, so a change to percent()
                // or getText() alone is not shown until current() moves.
                if (challenable.current() == lastCurrent)
                    return false;
                lastCurrent = challenable.current();
                float percent = challenable.percent();
                GUI.setProgress(bar, percent, barWidth);
                valueLabel.setText(challenable.getText());
                // Returning false keeps the action attached, so it polls on every frame.
                return false;
            }
        });
        if (DebugSettings.get().hideChallenge) {
            challengeGroup.setVisible(false);
        }
    }
    
    public static void nextChallenge() {
        MenuUI.challenge();
    }

    public static void onEnd(IChallenable challenable)
    {
        int star = challenable.getStar();
        // A star count of zero or less counts as a loss, and nothing is saved.
        if (star > 0) {
            // Stars add to the chapter total and are saved before the win popup opens.
            UserData.get().chapterData.star += star;
            UserData.get().save();
            new ChallengeWin().set(challenable).show();
        } 
        else {
            new ChallengeLose().set(challenable).show();
        }
    }
}
