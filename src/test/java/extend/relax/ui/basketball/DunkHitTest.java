package extend.relax.ui.basketball;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeLose;

class DunkHitTest {
	/**
	 * True when a jump started now (velocity reset, then the fixed impulse) would bring the ball
	 * down through the rim's middle: its centre falls past the rim height between the far rim and
	 * the board.
	 */
	static boolean jumpScores(DunkHit game) {
		Vector2 p = game.ball.body.getPosition();
		float m = game.ball.body.getMass(), dir = game.board.actor.getX() > 0 ? 1 : -1;
		float vx = dir * 3 / m, vy = 19.5f / m, dy = game.net1.getY() - p.y;
		float d = vy * vy - 80 * dy;
		// The top of the jump is at least 0.6 above the rim, so the ball drops in steeply.
		if (d < 48)
			return false;
		float t = (vy + (float) Math.sqrt(d)) / 40;
		float middle = (game.net1.getX() + game.board.getX()) / 2;
		return Math.abs(p.x + vx * t - middle) < 0.12f;
	}

	@Test
	void timedJumpsThroughTheHoopScoreTheCountdownRunningOutLosesAndRevivedBasketsCount() {
		start();
		DunkHit game = open(DunkHit.class);
		jumpTo(game, 1);
		jumpTo(game, 2);
		assertEquals("2", get(() -> game.lbScore.getText().toString()));
		// Each basket restarts a countdown 0.2 s shorter: 9.4 s after the second one.
		assertEquals(9.4f, game.time, 1e-4f);
		seconds(8.5f);
		assertNull(shown(ChallengeLose.class));
		waitFor(() -> shown(ChallengeLose.class) != null);
		click(find(shown(ChallengeLose.class), "btRevive"));
		jumpTo(game, 3);
	}

	static void jumpTo(DunkHit game, int score) {
		Actor touch = find(game, "touch");
		waitFor(() -> {
			// On the floor the ball is sent up again, to be aimed from the air.
			boolean low = game.ball.body.getPosition().y < -6.2f && game.ball.body.getLinearVelocity().y <= 0;
			if (jumpScores(game) || low) {
				touch(touch, InputEvent.Type.touchDown, centre(touch));
				touch(touch, InputEvent.Type.touchUp, centre(touch));
			}
			return game.score == score;
		});
	}
}
