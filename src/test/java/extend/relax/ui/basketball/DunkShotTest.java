package extend.relax.ui.basketball;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeLose;
import extend.relax.ui.other.UIUtils;
import extend.world.box2d.BodyComponent;
import extend.world.util.WorldCreator;

class DunkShotTest {
	static BodyComponent basket(DunkShot game, int fromEnd) {
		return WorldCreator.getBodyComponent(game.grBasket.getChildren().get(game.grBasket.getChildren().size - fromEnd));
	}

	/**
	 * The UI point to drag to so that the ball (mass 1, gravity x4) rises 1.5 above the higher of
	 * itself and the target rim, then falls through the rim's centre.
	 */
	static Vector2 aim(DunkShot game) {
		Vector2 p = game.ball.body.getPosition();
		BodyComponent to = basket(game, 1);
		Vector2 rim = new Vector2(0, 0.2f).rotateRad(to.body.getAngle()).add(to.body.getPosition());
		float top = Math.max(p.y, rim.y) + 1.5f;
		float vy = (float) Math.sqrt(80 * (top - p.y));
		float t = vy / 40 + (float) Math.sqrt((top - rim.y) / 20);
		return UIUtils.worldToUIPos(new Vector2(rim.x - p.x, vy * t).scl(1 / (5 * t)).add(basket(game, 2).body.getPosition()));
	}

	/**
	 * Once the ball rests and the view has moved, presses on the touch area at the point given,
	 * drags there again while the basket's tilt settles the ball, and lets go.
	 */
	static void shoot(DunkShot game, Supplier<Vector2> point) {
		Actor touch = find(game, "touch");
		waitFor(() -> game.ball.body.getLinearVelocity().len() == 0 && game.bg.getActions().size == 0);
		touch(touch, InputEvent.Type.touchDown, get(point));
		for (int i = 0; i < 3; i++) {
			frames(10);
			touch(touch, InputEvent.Type.touchDragged, get(point));
		}
		touch(touch, InputEvent.Type.touchUp, get(point));
	}

	@Test
	void shotsIntoTheNextBasketScoreAndAMissLoses() {
		start();
		DunkShot game = open(DunkShot.class);
		for (int i = 1; i <= 2; i++) {
			shoot(game, () -> aim(game));
			int score = i;
			waitFor(() -> game.score == score);
		}
		assertEquals("2", get(() -> game.lbScore.getText().toString()));
		// Dragging below the basket throws the ball down.
		shoot(game, () -> UIUtils.worldToUIPos(new Vector2(basket(game, 2).body.getPosition()).add(0, -1)));
		waitFor(() -> shown(ChallengeLose.class) != null);
	}
}
