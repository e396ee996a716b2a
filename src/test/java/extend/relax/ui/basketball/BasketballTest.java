package extend.relax.ui.basketball;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.math.Vector2;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeLose;
import extend.relax.ui.MenuUI;
import extend.world.util.WorldController;

class BasketballTest {
	/**
	 * Swipes on the ball from its centre by (dx, dy) metres.
	 */
	static void swipe(Basketball game, float dx, float dy) {
		Vector2 p = get(() -> centre(game.ball.actor));
		finger(WorldController.get().worldStage, p, new Vector2(p.x + dx, p.y + dy));
	}

	@Test
	void fromItsTilePauseAndGuideOpenAndStraightThrowsScoreUntilASideThrowLoses() {
		start();
		click(find(open(MenuUI.class), "Basketball"));
		Basketball game = current(Basketball.class);
		pauseAndGuide(game);

		for (int i = 1; i <= 3; i++) {
			swipe(game, 0, 2);
			if (i == 3) {
				// A sideways swipe on the rising ball throws nothing more.
				waitFor(() -> game.ball.body.getLinearVelocity().y > 0);
				run(() -> swipe(game, 2, 0.4f));
			}
			int score = i;
			waitFor(() -> game.score == score && game.ball.body.getLinearVelocity().isZero());
		}
		assertEquals("3", get(() -> game.lbScore.getText().toString()));
		// Each basket speeds the net up by 0.1.
		assertEquals(1.3f, game.speed, 1e-4f);
		swipe(game, 2, 0.4f);
		waitFor(() -> shown(ChallengeLose.class) != null);
	}
}
