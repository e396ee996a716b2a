package extend.relax.ui.v2;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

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
		waitFor(() -> game.getTouchable() == Touchable.disabled);
		waitFor(() -> game.getTouchable() == Touchable.enabled);
		Actor ball = find(game, "ball");
		Group cup = find(game, "cup");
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
