package extend.relax.ui.v2;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeLose;
import extend.save.UserData;

class SlachHeroTest {
	@Test
	void cuttingTheFruitJumpsToTheNextBambooAndASwingThatMissesLoses() {
		start();
		SlachHero game = open(SlachHero.class);
		int stars = get(() -> UserData.get().chapterData.star);
		Vector2 p = new Vector2();
		// the fruit is placed at random; lay it where it may fall: 100 ahead, at its largest size
		run(() -> {
			Actor fruit = game.grItem.getChildren().peek();
			fruit.setSize(33, 33);
			fruit.setPosition(game.player.getX(Align.center) + 100, game.player.getY(Align.center), Align.left);
		});
		touch(game.touch, InputEvent.Type.touchDown, p);
		waitFor(() -> {
			boolean reaches = game.stick.length + 50 >= 116;
			if (reaches)
				touch(game.touch, InputEvent.Type.touchUp, p);
			return reaches;
		});
		waitFor(() -> game.score == 1 && game.touch.getTouchable() == Touchable.enabled);
		assertEquals("1", get(() -> game.lbScore.getText().toString()));
		// released at once the stick reaches 92, short of any fruit (100 or more ahead)
		run(() -> {
			touch(game.touch, InputEvent.Type.touchDown, p);
			touch(game.touch, InputEvent.Type.touchUp, p);
		});
		waitFor(() -> shown(ChallengeLose.class) != null);
		assertEquals(stars, (int) get(() -> UserData.get().chapterData.star));
	}
}
