/*
 * Plays the piano game. It runs the note group's demo forward until the group becomes touchable,
 * then taps each actor in piano.sequence in order. The win popup must add one star.
 */
package extend.relax.ui;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeWin;
import extend.save.UserData;

class PianoTest {
	@Test
	void repeatingTheDemoTuneWinsOneStar() {
		start();
		Piano piano = open(Piano.class);
		int stars = get(() -> UserData.get().chapterData.star);
		assertFalse(get(() -> piano.grNotes.isTouchable()));
		// the 13 s demo, played at one second a step
		run(() -> {
			// Calling act with a delta of 1 moves the demo one second per step instead of waiting
			// in real time. The loop stops as soon as grNotes turns touchable.
			while (!piano.grNotes.isTouchable())
				piano.grNotes.act(1);
		});
		for (Actor note : get(() -> piano.sequence.toArray(Actor.class))) {
			touch(note, InputEvent.Type.touchDown, get(() -> centre(note)));
			touch(note, InputEvent.Type.touchUp, get(() -> centre(note)));
		}
		waitFor(() -> shown(ChallengeWin.class) != null);
		assertEquals(stars + 1, (int) get(() -> UserData.get().chapterData.star));
	}
}
