package extend.relax.ui;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeLose;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

class RoadTest {
	/**
	 * The screen point a finger holds down, or null; the window's input reports it to polling.
	 */
	static Vector2 held;
	static Lwjgl3Window window;
	static Field input;
	static Lwjgl3Input real;

	@Test
	void steeringPastCarsDrivesDistanceAndHittingOneLoses() {
		start();
		run(RoadTest::holdThroughWindowInput);
		Road game = open(Road.class);
		waitFor(() -> {
			hold(game, freeLane(game));
			return game.score >= 2000;
		});
		assertFalse(get(() -> game.end));
		assertEquals("DISTANCE: 2 m", get(() -> game.lbScore.getText().toString()));
		waitFor(() -> {
			for (Actor car : game.grCar.getChildren())
				if (car.getY() > game.player.getY()) {
					hold(game, car.getX() + car.getWidth() / 2);
					break;
				}
			return shown(ChallengeLose.class) != null;
		});
	}

	/**
	 * Of three lanes, the one farthest from the cars about to pass the player and whose way does
	 * not cross a car beside it (the nearest one when several are clear).
	 */
	private float freeLane(Road game) {
		float px = game.player.getX(), py = game.player.getY(), best = px, bestGap = -1;
		for (float x : new float[] { 0, -150, 150 }) {
			float gap = 200, from = Math.min(px, x), to = Math.max(px, x);
			for (Actor car : game.grCar.getChildren()) {
				float cx = car.getX() + car.getWidth() / 2;
				if (car.getY() < py + 40 && car.getY() + car.getHeight() > py - 40)
					gap = Math.min(gap, cx < from ? from - cx : cx > to ? cx - to : 0);
				else if (car.getY() < py + 700 && car.getY() + car.getHeight() > py)
					gap = Math.min(gap, Math.abs(cx - x));
			}
			if (gap > bestGap || gap == bestGap && Math.abs(x - px) < Math.abs(best - px)) {
				best = x;
				bestGap = gap;
			}
		}
		return best;
	}

	private void hold(Road game, float stageX) {
		held = game.getStage().stageToScreenCoordinates(new Vector2(stageX, game.player.getY() + 300));
	}

	/**
	 * Wraps the window's own input so that, while a point is held, it reports that touch.
	 */
	static void holdThroughWindowInput() {
		try {
			window = ((Lwjgl3Graphics) Gdx.graphics).getWindow();
			input = Lwjgl3Window.class.getDeclaredField("input");
			input.setAccessible(true);
			real = (Lwjgl3Input) input.get(window);
			input.set(window, Proxy.newProxyInstance(Lwjgl3Input.class.getClassLoader(), new Class<?>[] { Lwjgl3Input.class }, (proxy, method, args) -> {
				if (held != null && method.getName().equals("isTouched"))
					return true;
				if (held != null && method.getName().equals("getX"))
					return (int) held.x;
				if (held != null && method.getName().equals("getY"))
					return (int) held.y;
				return method.invoke(real, args);
			}));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@AfterEach
	void release() {
		held = null;
		run(() -> {
			try {
				input.set(window, real);
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
	}
}
