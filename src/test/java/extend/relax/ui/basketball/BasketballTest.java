package extend.relax.ui.basketball;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeLose;
import extend.relax.ui.MenuUI;
import extend.relax.ui.popup.GuidePopup;
import extend.relax.ui.popup.PopupWithSetting;
import extend.world.util.WorldController;

class BasketballTest {
	/**
	 * Presses at the first world point, drags through the others and lets go at the last, through
	 * the program's input as a finger would, so the world stage takes the touch only where no UI
	 * is hit and lets go of it at the end. It is pointer 1, apart from the harness's pointer 0.
	 */
	static void finger(Vector2... points) {
		run(() -> {
			InputProcessor input = Gdx.input.getInputProcessor();
			for (int i = 0; i < points.length; i++) {
				Vector2 s = WorldController.get().worldStage.stageToScreenCoordinates(new Vector2(points[i]));
				if (i == 0)
					input.touchDown((int) s.x, (int) s.y, 1, 0);
				else
					input.touchDragged((int) s.x, (int) s.y, 1);
				if (i == points.length - 1)
					input.touchUp((int) s.x, (int) s.y, 1, 0);
			}
		});
	}

	/**
	 * Swipes on the ball from its centre by (dx, dy) metres.
	 */
	static void swipe(Basketball game, float dx, float dy) {
		Vector2 p = get(() -> centre(game.ball.actor));
		finger(p, new Vector2(p.x + dx, p.y + dy));
	}

	@Test
	void fromItsTilePauseAndGuideOpenAndStraightThrowsScoreUntilASideThrowLoses() {
		start();
		click(find(open(MenuUI.class), "Basketball"));
		Basketball game = current(Basketball.class);
		click(find(game, "icon_setting"));
		waitFor(() -> shown(PopupWithSetting.class) != null);
		click(find(shown(PopupWithSetting.class), "bt1"));
		click(find(game, "btn_tut"));
		waitFor(() -> shown(GuidePopup.class) != null);
		click(find(shown(GuidePopup.class), "bt1"));
		waitFor(() -> shown(GuidePopup.class) == null);

		for (int i = 1; i <= 3; i++) {
			swipe(game, 0, 2);
			int score = i;
			waitFor(() -> game.score == score && game.ball.body.getLinearVelocity().isZero());
		}
		assertEquals("3", get(() -> game.lbScore.getText().toString()));
		swipe(game, 2, 0.4f);
		waitFor(() -> shown(ChallengeLose.class) != null);
	}
}
