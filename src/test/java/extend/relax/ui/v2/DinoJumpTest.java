/*
 * Plays one dino-jump run. A tap 100 above the player lifts it past that height, the score label
 * reaches 1, and an obstacle then ends the run.
 */
package extend.relax.ui.v2;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeLose;
import extend.save.UserData;

class DinoJumpTest {
	@Test
	void aTapAboveJumpsTheScoreCountsSecondsAndAnObstacleEndsTheRun() {
		start();
		DinoJump game = open(DinoJump.class);
		int stars = get(() -> UserData.get().chapterData.star);
		float y = get(() -> game.player.getY());
		// The touch is 100 above the player's current y, in the touch actor's coordinates.
		touch(game.touch, InputEvent.Type.touchDown, new Vector2(0, y + 100));
		touch(game.touch, InputEvent.Type.touchUp, new Vector2(0, y + 100));
		waitFor(() -> game.player.getY() > y + 100);
		waitFor(() -> game.lbScore.getText().toString().equals("1"));
		waitFor(() -> shown(ChallengeLose.class) != null);
		// A lost run must leave the chapter's star count unchanged.
		assertEquals(stars, (int) get(() -> UserData.get().chapterData.star));
	}
}
