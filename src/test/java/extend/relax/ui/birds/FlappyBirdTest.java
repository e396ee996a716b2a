package extend.relax.ui.birds;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeLose;
import extend.relax.ui.MenuUI;
import extend.relax.ui.popup.GuidePopup;
import extend.relax.ui.popup.PopupWithSetting;
import extend.save.UserData;

class FlappyBirdTest {
	@Test
	void pauseStopsItThenFlappingThroughAPipeScoresAndFallingLoses() {
		start();
		click(find(open(MenuUI.class), "FlappyBird"));
		FlappyBird game = current(FlappyBird.class);
		int stars = get(() -> UserData.get().chapterData.star);
		click(find(game, "icon_setting"));
		waitFor(() -> shown(PopupWithSetting.class) != null);
		float x = get(() -> game.bg.getX());
		seconds(0.3f);
		assertEquals(x, get(() -> game.bg.getX()));
		click(find(shown(PopupWithSetting.class), "bt1"));
		click(find(game, "btn_tut"));
		waitFor(() -> shown(GuidePopup.class) != null);
		click(find(shown(GuidePopup.class), "bt1"));
		assertNotEquals(x, get(() -> game.bg.getX()));

		click(get(() -> game.btPlay));
		Actor touch = find(game, "touch");
		// flapping below 100 keeps the bird under the lower pipe of each pair (top at 358 or more)
		waitFor(() -> {
			if (game.bird.getY() < 100 && game.physicAction.velocity.y < 0) {
				touch(touch, InputEvent.Type.touchDown, new Vector2());
				touch(touch, InputEvent.Type.touchUp, new Vector2());
			}
			return game.score == 1;
		});
		assertEquals("1", get(() -> ((Label) game.findActor("lbScore")).getText().toString()));
		waitFor(() -> shown(ChallengeLose.class) != null);
		assertEquals(stars, (int) get(() -> UserData.get().chapterData.star));
	}
}
