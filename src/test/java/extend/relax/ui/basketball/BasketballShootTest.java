package extend.relax.ui.basketball;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeLose;
import extend.relax.ui.other.UIUtils;

class BasketballShootTest {
	/**
	 * Drags on the touch area from the ball by the opposite of a tenth of the shot, in world
	 * metres, and lets go.
	 */
	static void shoot(BasketballShoot game, Vector2 shot) {
		Actor touch = find(game, "touch");
		Vector2 from = get(() -> new Vector2(game.ball.body.getPosition()));
		touch(touch, InputEvent.Type.touchDown, get(() -> UIUtils.worldToUIPos(new Vector2(from))));
		Vector2 to = get(() -> UIUtils.worldToUIPos(new Vector2(shot).scl(-0.1f).add(from)));
		touch(touch, InputEvent.Type.touchDragged, to);
		touch(touch, InputEvent.Type.touchUp, to);
	}

	/**
	 * The shot (an impulse on the ball of mass 1, gravity x4) that rises 1.5 above the rim and
	 * falls through its centre, 0.7 in front of the board.
	 */
	static Vector2 basketShot(BasketballShoot game) {
		return get(() -> {
			Vector2 p = game.ball.body.getPosition(), rim = new Vector2(game.board.getX(), 1.5f);
			float vy = (float) Math.sqrt(80 * (rim.y + 1.5f - p.y)), t = vy / 40 + (float) Math.sqrt(1.5f / 20);
			return new Vector2((rim.x - 0.7f - p.x) / t, vy);
		});
	}

	@Test
	void slingshotsThroughTheHoopScoreAndAShotThatFallsBackLoses() {
		start();
		BasketballShoot game = open(BasketballShoot.class);
		for (int i = 1; i <= 2; i++) {
			shoot(game, basketShot(game));
			if (i == 2) {
				// A drag while the ball flies shoots nothing more.
				waitFor(() -> game.ball.body.getLinearVelocity().y > 0);
				shoot(game, new Vector2(0, 12));
			}
			int score = i;
			waitFor(() -> game.score == score && game.ball.body.getLinearVelocity().isZero());
		}
		assertEquals("2", get(() -> game.lbScore.getText().toString()));
		// A tap without a drag shoots nothing either.
		Actor touch = find(game, "touch");
		touch(touch, InputEvent.Type.touchDown, get(() -> centre(touch)));
		touch(touch, InputEvent.Type.touchUp, get(() -> centre(touch)));
		frames(5);
		assertTrue(get(() -> game.ball.body.getLinearVelocity().isZero()));
		shoot(game, new Vector2(0, 12));
		waitFor(() -> shown(ChallengeLose.class) != null);
	}
}
