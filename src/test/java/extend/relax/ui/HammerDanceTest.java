/*
 * Plays the hammer game by tapping only in a frame where the hammer is within 20 units of a nail
 * that is still up. It keeps going until the level is won, then checks that the score equals the
 * starting nail count. One tap with no nail near must then lose. A second test calls
 * generateRandomNumbers(0, 399, 4, 100) twenty times and checks that each call returns 4 numbers
 * within a 10 s limit.
 */
package extend.relax.ui;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeLose;

class HammerDanceTest {
	@Test
	void strikingOverEachNailScoresAndAMissLoses() {
		start();
		HammerDance game = open(HammerDance.class);
		Actor touch = find(game, "touch");
		int nails = get(() -> game.grNail.getChildren().size);
		// Each pass of the loop makes exactly one tap, and isWin is read again between taps.
		while (get(() -> !game.isWin()))
			tapWhen(touch, () -> nearest(game) < 20);
		// The expected score is the number of grNail children counted before the first tap.
		assertEquals("" + nails, get(() -> ((Label) game.findActor("lbScore")).getText().toString()));
		// The next level starts with the hammer at the right edge, away from every nail.
		waitFor(() -> !game.isWin() && nearest(game) > 45);
		tapWhen(touch, () -> true);
		waitFor(() -> shown(ChallengeLose.class) != null);
	}

	@Test
	void nailsAreFoundEvenWhenTheirRangeBarelyHoldsThem() {
		// The preemptive timeout stops and fails the test if generating the numbers does not
		// finish.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			for (int i = 0; i < 20; i++)
				assertEquals(4, HammerDance.generateRandomNumbers(0, 399, 4, 100).size());
		});
	}

	/** The distance from the hammer to the closest nail still up. */
	private static float nearest(HammerDance game) {
		float d = Float.MAX_VALUE;
		for (Actor nail : game.grNail.getChildren())
			if (!nail.getName().equals("stick"))
				d = Math.min(d, Math.abs(nail.getX(Align.center) - game.grHammer.getX(Align.center)));
		return d;
	}

	/** Clicks in the first frame in which ready holds. */
	private static void tapWhen(Actor touch, Supplier<Boolean> ready) {
		// The readiness check and both touches run inside one get call, so the tap lands in the
		// same frame in which the condition held.
		for (int i = 0; !get(() -> {
			if (!ready.get())
				return false;
			touch(touch, InputEvent.Type.touchDown, centre(touch));
			touch(touch, InputEvent.Type.touchUp, centre(touch));
			return true;
		}); i++) {
			// Fails with "never ready" after 600 frames without a match.
			assertTrue(i < 600, "never ready");
			frames(1);
		}
	}
}
