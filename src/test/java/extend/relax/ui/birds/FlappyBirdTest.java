/*
 * Plays FlappyBird from its menu tile. The settings popup must freeze the scrolling background,
 * and closing the guide must start it again. flapTo then flaps the bird past pipes. Each fall
 * shows the lose popup without adding a star. Revive keeps the score running on to 2, while replay
 * restarts it at 1. Forcing the score to 20 turns the next fall into a win, whose replay starts a
 * fresh bird.
 */
package extend.relax.ui.birds;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeLose;
import extend.relax.challenge.ChallengeWin;
import extend.relax.ui.MenuUI;
import extend.relax.ui.popup.GuidePopup;
import extend.relax.ui.popup.PopupWithSetting;
import extend.save.UserData;

class FlappyBirdTest {
	@Test
	void flappingThroughPipesScoresFallingLosesAndRevivedOrReplayedBirdsFlyOn() {
		start();
		click(find(open(MenuUI.class), "FlappyBird"));
		FlappyBird game = current(FlappyBird.class);
		int stars = get(() -> UserData.get().chapterData.star);
		click(find(game, "icon_setting"));
		waitFor(() -> shown(PopupWithSetting.class) != null);
		// The background's x is sampled while the popup is open: an equal x 0.3 s later means
		// scrolling is paused, and a different x after the guide closes means it moves again.
		float x = get(() -> game.bg.getX());
		seconds(0.3f);
		assertEquals(x, get(() -> game.bg.getX()));
		click(find(shown(PopupWithSetting.class), "bt1"));
		click(find(game, "btn_tut"));
		waitFor(() -> shown(GuidePopup.class) != null);
		click(find(shown(GuidePopup.class), "bt1"));
		assertNotEquals(x, get(() -> game.bg.getX()));

		click(get(() -> game.btPlay));
		flapTo(game, 1);
		assertEquals("1", get(() -> ((Label) game.findActor("lbScore")).getText().toString()));
		waitFor(() -> shown(ChallengeLose.class) != null);
		assertEquals(stars, (int) get(() -> UserData.get().chapterData.star));

		click(find(shown(ChallengeLose.class), "btRevive"));
		flapTo(game, 2);
		waitFor(() -> shown(ChallengeLose.class) != null);
		click(find(shown(ChallengeLose.class), "btReplay"));
		flapTo(game, 1);
		// a score of 20 reaches the first milestone, so the fall wins
		run(() -> game.setScore(20));
		waitFor(() -> shown(ChallengeWin.class) != null);
		click(find(shown(ChallengeWin.class), "btReplay"));
		flapTo(game, 1);
	}

	/**
	 * Checks that the bird starts still, not with the speed of a fall, then flaps whenever the
	 * falling bird is less than 70 above the lower pipe of the next pair, until the score is reached.
	 */
	static void flapTo(FlappyBird game, int score) {
		assertTrue(get(() -> game.physicAction.velocity.y > -300));
		Actor touch = find(game, "touch");
		waitFor(() -> {
			// The first block named "top" whose right edge is still right of -40 marks the next
			// pair, and its top edge is the height to stay above. With no such block, the floor
			// stays at -400.
			float floor = -400;
			for (Actor block : game.grBlocks.getChildren())
				if ("top".equals(block.getName()) && block.getX(Align.right) > -40) {
					floor = block.getY(Align.top);
					break;
				}
			// Flapping only while falling keeps one low moment from sending several taps on
			// consecutive frames.
			if (game.bird.getY() < floor + 70 && game.physicAction.velocity.y < 0) {
				touch(touch, InputEvent.Type.touchDown, new Vector2());
				touch(touch, InputEvent.Type.touchUp, new Vector2());
			}
			return game.score == score;
		});
	}
}
