/*
 * Plays an easy find-the-ball round. A tap on the ball's cup before the shuffle must not win.
 * After the shuffle, a click on the cup nearest the ball must show the win dialog and add one
 * star.
 */
package extend.relax.ui.v2;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeWin;
import extend.save.UserData;

class FindTheBallTest {
	@Test
	void theCupOverTheBallAfterTheShuffleWinsTheModeStars() {
		start();
		FindTheBall game = open(FindTheBall.class);
		int stars = get(() -> UserData.get().chapterData.star);
		click(find(game, "btEasy"));
		// a tap on the cup over the ball while it is still in view is no pick
		run(() -> {
			// The tap goes through the real input processor in screen coordinates, so the whole
			// stage handles it as a player's touch would.
			Vector2 s = game.getStage().stageToScreenCoordinates(centre(game.result));
			Gdx.input.getInputProcessor().touchDown((int) s.x, (int) s.y, 0, 0);
			Gdx.input.getInputProcessor().touchUp((int) s.x, (int) s.y, 0, 0);
		});
		seconds(1.2f);
		assertNull(shown(ChallengeWin.class));
		// Touch is turned off while the cups shuffle and back on when picking is allowed, so the
		// two waits span the whole shuffle.
		waitFor(() -> game.getTouchable() == Touchable.disabled);
		waitFor(() -> game.getTouchable() == Touchable.enabled);
		Actor ball = find(game, "ball");
		Group cup = find(game, "cup");
		// The cup over the ball is the one whose horizontal centre is closest to the ball's.
		Actor right = get(() -> {
			Actor best = null;
			for (Actor c : cup.getChildren())
				if (best == null || Math.abs(c.getX(Align.center) - ball.getX(Align.center)) < Math.abs(best.getX(Align.center) - ball.getX(Align.center)))
					best = c;
			return best;
		});
		click(right);
		waitFor(() -> shown(ChallengeWin.class) != null);
		assertEquals(stars + 1, (int) get(() -> UserData.get().chapterData.star));
	}
}
