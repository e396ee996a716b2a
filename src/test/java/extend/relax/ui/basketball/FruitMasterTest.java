/*
 * Drives FruitMaster through the Harness helpers on the game thread. Each round waits until the
 * touch area is live and fruit is on the wheel, turns the wheel so a fruit lies on the dart's
 * line, throws, and waits for the score label to catch up. From a score of 30 on, it instead turns
 * every fruit out of reach so the throw misses. It then checks that the level rose and matches its
 * label, that the win popup shows and that one chapter star was added.
 */
package extend.relax.ui.basketball;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import org.junit.jupiter.api.Test;

import editor.util.GUI;
import extend.relax.challenge.ChallengeWin;
import extend.save.UserData;

class FruitMasterTest {
	@Test
	void cutFruitScoreClearedWheelsLevelUpAndAMissAfterThirtyWinsOneStar() {
		start();
		FruitMaster game = open(FruitMaster.class);
		int stars = get(() -> UserData.get().chapterData.star);
		boolean miss = false;
		while (!miss) {
			waitFor(() -> game.touch.isTouchable() && game.grFruit.hasChildren());
			int score = get(() -> game.score);
			// turnWheel runs only when the score is at least 30; if no turn leaves every fruit
			// clear, the round throws onto a fruit once more.
			miss = score >= 30 && get(() -> turnWheel(game, false));
			if (!miss)
				assertTrue(get(() -> turnWheel(game, true)));
			touch(game.touch, InputEvent.Type.touchDown, get(() -> centre(game.touch)));
			touch(game.touch, InputEvent.Type.touchUp, get(() -> centre(game.touch)));
			if (!miss)
				waitFor(() -> game.score > score && game.lbScore.getText().toString().equals("" + game.score));
		}
		assertTrue(get(() -> game.level) >= 2);
		assertEquals("" + get(() -> game.level), get(() -> game.lbLevel.getText().toString()));
		waitFor(() -> shown(ChallengeWin.class) != null);
		assertEquals(stars + 1, (int) get(() -> UserData.get().chapterData.star));
	}

	/**
	 * Stops the randomly spinning wheel at a turn that puts a fruit on the dart's line (x 0), or
	 * keeps every fruit clear of the dart's 100 reach; false if there is no such turn.
	 */
	private boolean turnWheel(FruitMaster game, boolean onLine) {
		game.center.clearActions();
		for (int deg = 0; deg < 360; deg++) {
			game.center.setRotation(deg);
			float nearest = Float.MAX_VALUE;
			for (Actor fruit : game.grFruit.getChildren())
				nearest = Math.min(nearest, Math.abs(GUI.actorStagePos(fruit).x));
			// A fruit within 20 of x 0 counts as on the line; every fruit beyond 120 counts as
			// clear of it.
			if (onLine ? nearest < 20 : nearest > 120)
				return true;
		}
		return false;
	}
}
