/*
 * Drives the bottle-flip game through the test harness. jumpTo works out the throw that lands the
 * bottle's centre on a given point, then taps there. The test seeds the obstacle layout, lands on
 * two boxes and checks the distance label, then jumps onto the ground to lose.
 */
package extend.relax.ui.v2;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Align;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeLose;
import extend.relax.ui.other.SceneAssetLoader;
import extend.relax.ui.other.UIUtils;

class BottleFlipTest {
	/**
	 * Taps where the impulse (tap minus bottle, gravity x1 for 0.2 s then x3) brings the bottle's
	 * centre down onto (x, y) after its spin has ended.
	 */
	static void jumpTo(BottleFlip game, float x, float y) {
		Vector2 tap = get(() -> {
			Vector2 p = game.bodyComp.body.getPosition();
			float m = game.bodyComp.body.getMass(), dx = x - p.x, dy = y - p.y;
			for (float vy = 3; vy < 30; vy += 0.1f) {
				// For the first 0.2 s gravity is 10, so the bottle rises 0.2vy - 0.2 and slows to
				// vy - 2. d is the discriminant for the rest of the flight at gravity 30. For
				// example, dy 0 and vy 3 give y1 0.4 and d 25.
				float y1 = 0.2f * vy - 0.2f, vy1 = vy - 2, d = vy1 * vy1 - 60 * (dy - y1);
				if (d < 0)
					continue;
				// The later root is the descent, so for the example t = 0.2 + 6/30 = 0.4 s. The
				// tap offset is mass times velocity. Its size must stay within 6, and the flight
				// must outlast a spin time that grows with it.
				float t = 0.2f + (vy1 + (float) Math.sqrt(d)) / 30, vx = dx / t, len = m * (float) Math.hypot(vx, vy);
				if (len <= 6 && t > 0.15f + 0.7f * len / 5)
					return UIUtils.worldToUIPos(new Vector2(p.x + vx * m, p.y + vy * m));
			}
			// This is reached only when no vertical speed from 3 to 30, in steps of 0.1, meets
			// both limits.
			throw new AssertionError("no jump reaches " + x + ", " + y + " from " + p);
		});
		Actor touch = find(game, "touch");
		touch(touch, InputEvent.Type.touchDown, tap);
		touch(touch, InputEvent.Type.touchUp, tap);
	}

	@Test
	void landingOnTheNextBoxScoresItsDistanceAndHittingTheGroundLoses() {
		start();
		// the obstacles are laid at random: this seed lays three that the jumps below reach
		run(() -> {
			MathUtils.random.setSeed(1);
			SceneAssetLoader.showUI(BottleFlip.class);
		});
		BottleFlip game = current(BottleFlip.class);
		waitFor(() -> game.grObstacles.getChildren().size > 1 && !game.bodyComp.body.isAwake());
		Actor first = game.grObstacles.getChild(0), box = game.grObstacles.getChild(1), next = game.grObstacles.getChild(2);
		// The target height is the box's top plus half the bottle's height, so the centre comes to
		// rest on the box.
		jumpTo(game, get(() -> box.getX(Align.center)), get(() -> box.getY(Align.top) + game.player.getHeight() / 2));
		waitFor(() -> !game.bodyComp.body.isAwake());
		// The distance shown is the bottle's centre x truncated to whole metres.
		int distance = get(() -> (int) game.player.getX(Align.center));
		assertTrue(distance > 2);
		assertEquals("Distance: " + distance + " m", get(() -> game.lbScore.getText().toString()));
		jumpTo(game, get(() -> next.getX(Align.center)), get(() -> next.getY(Align.top) + game.player.getHeight() / 2));
		waitFor(() -> !game.bodyComp.body.isAwake());
		// This lands 1 past the next box's right edge, on the ground's top.
		jumpTo(game, get(() -> next.getX(Align.right) + 1), get(() -> game.groundBodyComp.actor.getY(Align.top) + game.player.getHeight() / 2));
		waitFor(() -> shown(ChallengeLose.class) != null);
		// the first box, now half a screen behind, is destroyed
		waitFor(() -> first.getParent() == null);
	}
}
