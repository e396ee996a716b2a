package extend.relax.ui.v2;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeLose;
import extend.save.UserData;

class StickHeroTest {
	@Test
	void aStickReachingTheNextPlatformScoresWithTheFruitAndAShortOneLoses() {
		start();
		StickHero game = open(StickHero.class);
		int stars = get(() -> UserData.get().chapterData.star);
		Vector2 p = new Vector2();
		// a tap while the player walks to the edge starts no stick, nor does a right click after
		int x = Gdx.graphics.getWidth() / 2, y = Gdx.graphics.getHeight() / 2;
		for (int button : new int[] {Buttons.LEFT, Buttons.RIGHT}) {
			run(() -> {
				Gdx.input.getInputProcessor().touchDown(x, y, 0, button);
				Gdx.input.getInputProcessor().touchUp(x, y, 0, button);
			});
			assertEquals(0, get(() -> game.grStickView.getChildren().size));
			waitFor(() -> !game.moving());
		}
		float middle = get(() -> (game.groundRight.getLeftX() + game.groundRight.getRightX()) / 2);
		touch(game.touch, InputEvent.Type.touchDown, p);
		waitFor(() -> {
			boolean reached = game.curStick.getX() + game.curStick.tipX >= middle;
			if (reached)
				touch(game.touch, InputEvent.Type.touchUp, p);
			return reached;
		});
		// one point for the strawberry picked up on the way, one for the landing
		waitFor(() -> game.score == 2 && game.touch.getTouchable() == Touchable.enabled);
		assertEquals("2", get(() -> game.lbScore.getText().toString()));
		// the looping walk animation outlasts its two frames
		assertTrue(get(() -> game.player.getActions().contains(game.fbfAction, true)));
		touch(game.touch, InputEvent.Type.touchDown, p);
		touch(game.touch, InputEvent.Type.touchUp, p);
		waitFor(() -> shown(ChallengeLose.class) != null);
		assertEquals(stars, (int) get(() -> UserData.get().chapterData.star));
	}
}
