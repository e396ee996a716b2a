/*
 * Spins the fidget with a drag followed by a fling sent to its gesture listener. After the first
 * spin and a 1.2 s wait, the value label must read "324/500". The second spin must reach the goal
 * and add four stars.
 */
package extend.relax.ui;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeWin;
import extend.save.UserData;

class FidgetTest {
	@Test
	void flingsAfterADragCountTheSpinAndFiveHundredWins() {
		start();
		Fidget game = open(Fidget.class);
		pauseAndGuide(game);
		int stars = get(() -> UserData.get().chapterData.star);
		Label value = find(game, "lbValue");
		spin(game);
		seconds(1.2f);
		// One spin counts 324 of the 500 needed, so a second spin of the same size reaches 648 and
		// passes the goal.
		assertEquals("324/500", get(() -> value.getText().toString()));
		spin(game);
		waitFor(() -> shown(ChallengeWin.class) != null);
		assertEquals(stars + 4, (int) get(() -> UserData.get().chapterData.star));
	}

	/** Drags the spinner a quarter turn, then flings it at 1801 px/s: 324 degrees. */
	private static void spin(Fidget game) {
		// The two touch points lie on the x and y axes, both 200 from the origin.
		touch(game.fidget, InputEvent.Type.touchDown, new Vector2(200, 0));
		touch(game.fidget, InputEvent.Type.touchDragged, new Vector2(0, 200));
		run(() -> {
			// The fling is sent straight to every ActorGestureListener on the spinner, with 1801
			// on x and 0 on y.
			for (EventListener l : game.fidget.getListeners())
				if (l instanceof ActorGestureListener)
					((ActorGestureListener) l).fling(new InputEvent(), 1801, 0, 0);
		});
	}
}
