package extend.relax.ui.v2;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeLose;

class CakeJumpTest {
	@Test
	void jumpsOntoSlidingCakesScoreAndAStandingMouseIsKnockedOff() {
		start();
		CakeJump cj = open(CakeJump.class);
		Label score = find(cj, "lbScore");
		int expected = 0;
		for (int cakes = 2; cakes <= 3; cakes++) {
			int n = cakes;
			waitFor(() -> cj.grCake.getChildren().size == n && cj.touch.isTouchable());
			Actor prev = get(() -> cj.grCake.getChild(n - 2));
			Actor cake = get(() -> cj.grCake.getChildren().peek());
			float dir = get(() -> Math.signum(cake.getX(Align.center)));
			// The jump takes 0.2 s up and 0.15 s down to the cake's top: it lands 50 px before
			// the cake's centre reaches the mouse.
			tapWhen(cj, () -> dir * cake.getX(Align.center) <= 50 + cj.cakeSpeed * 0.35f);
			waitFor(() -> cj.grCake.getChildren().size == n + 1);
			// A landing within 20 px of the cake below scores 2, any other 1.
			expected += get(() -> Math.abs(cake.getX(Align.center) - prev.getX(Align.center)) < 20 ? 2 : 1);
			assertEquals("" + expected, get(() -> score.getText().toString()));
		}
		waitFor(() -> shown(ChallengeLose.class) != null);
	}

	/** Taps in the first frame in which ready holds. */
	private static void tapWhen(CakeJump cj, Supplier<Boolean> ready) {
		for (int i = 0; !get(() -> {
			if (!ready.get())
				return false;
			touch(cj.touch, InputEvent.Type.touchDown, centre(cj.touch));
			return true;
		}); i++) {
			assertTrue(i < 600, "never ready");
			frames(1);
		}
	}
}
