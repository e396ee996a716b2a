/*
 * Runs a note-memory game on twelve keys named "0" to "11". Each key gets a handler that plays its
 * note and swaps to the pressed drawable, then swaps back on release. loadLevel picks six distinct
 * random keys and plays them back through a timed action chain while touch is disabled. It then
 * enables touch, and onTouch checks each pressed key against the next expected one. The game ends
 * with one star after all six match, or with zero stars on the first wrong key.
 */
package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.ObjectMap;

import game.core.scene2d.GActor;

import extend.relax.challenge.CompletedChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;

import game.core.scene2d.GSound;

public class Piano extends LoadableUI {

    Label lbDesc;
    Group grNotes;
    /**
     * The six keys to repeat in order, rebuilt by each loadLevel.
     */
    Array<Actor> sequence = new Array<>();
    /**
     * Index of the next key the player must press.
     */
    int id;
    /**
     * Lets loadLevel replay a key through the same handler a touch would use.
     */
    ObjectMap<Actor, NoteHandler> cbNotes = new ObjectMap<>();

    @Override
    public void loadView() {
        UIUtils.rotateGame();
        addActor(clone);
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        lbDesc = findActor("lbDesc");
        grNotes = findActor("notes");
        // indices of the black keys within an octave
        IntSet keyIds = new IntSet();
        keyIds.addAll(1, 3, 6, 8, 10);
        // Index 0 is the released drawable and index 1 the pressed one.
        String[] strWhite = {"04_white keyboard up", "05_keyboard down (Pick)"};
        String[] strBlack = {"02_Black keyboard up", "03_Black keyboard down"};
        for (int i = 0; i <= 11; i++) {
            final Actor note = grNotes.findActor(i+"");
            String[] str = keyIds.contains(i) ? strBlack : strWhite;
            final int index = i;
            final NoteHandler handler = new NoteHandler() {
                @Override
                public void press() {
                    GSound.playEffect("note_" + index);
                    GActor.get(note).drawable(str[1]);
                }

                @Override
                public void release() {
                    GActor.get(note).drawable(str[0]);
                }
            };
            cbNotes.put(note, handler);
            GActor.get(note).addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // The key sounds and lights before the order is checked, so a wrong key still
                    // gives feedback. super.touchDown keeps touchUp coming to this listener.
                    handler.press();
                    onTouch(note);
                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    super.touchUp(event, x, y, pointer, button);
                    handler.release();
                }
            }).get();
        }

        loadLevel();
    }

    private void onTouch(Actor note) {
        // With sequence [3, 7, ...], touching key 3 moves id to 1. Touching any key but 7 next
        // ends the round as failed.
        if (note == sequence.get(id)) {
            id++;
            if (id >= sequence.size) {
                ChallengeUtils.onEnd(new CompletedChallenge().setGameUI(this).setReplay(() -> loadLevel()).setStar(1).setText("COMPLETED"));
            }
        } else {
            ChallengeUtils.onEnd(new CompletedChallenge().setGameUI(this).setReplay(() -> loadLevel()).setStar(0).setText("FAILED"));
        }
    }

    void loadLevel() {
        onTrackStartLevel();
        sequence.clear();
        id = 0;
        // A copy is shuffled so the key order inside grNotes is not changed; at least six keys are
        // needed.
        Array<Actor> filters = new Array<>(grNotes.getChildren());
        filters.shuffle();
        for (int i = 0; i < 6; i++) {
            sequence.add(filters.get(i));
        }
        grNotes.setTouchable(Touchable.disabled);
        // Actions.sequence gives a sequence action that runs its steps one after another. The
        // playback takes 1 s plus 2 s per note, so 13 s before input returns.
        ParallelAction action = Actions.sequence();

        action.addAction(Actions.delay(1));
        desc("MEMORIZE THE ORDER OF NOTES");
        for (Actor arr : sequence) {
            NoteHandler handler = cbNotes.get(arr);
            action.addAction(
                Actions.sequence(
                    Actions.run(() -> handler.press()),
                    Actions.delay(1),
                    Actions.run(() -> handler.release()),
                    Actions.delay(1)
                )
            );
        }
        action.addAction(Actions.run(() -> {
            desc("NOW YOUR TURN");
            grNotes.setTouchable(Touchable.enabled);
        }));
        grNotes.addAction(action);
    }

    interface NoteHandler {
        void press();
        void release();
    }

    void desc(String str) {
        // clearAction drops any earlier blink. The label then fades in and out forever but is
        // hidden after 2 s.
        GActor.get(lbDesc).setText(str).visible(true).clearAction().action(Actions.forever(Actions.sequence(
                Actions.fadeIn(0.5f),
                Actions.fadeOut(0.5f)
        ))).action(Actions.delay(2, Actions.visible(false)));
    }
}
