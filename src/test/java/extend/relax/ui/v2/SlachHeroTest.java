package extend.relax.ui.v2;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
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
		// a second finger joins and the first lets go at once: the stick stays at 92 (hit area),
		// short of any fruit (100 or more ahead), and grows no more
		int x = Gdx.graphics.getWidth() / 2, y = Gdx.graphics.getHeight() / 2;
		run(() -> {
			InputProcessor input = Gdx.input.getInputProcessor();
			input.touchDown(x, y, 0, 0);
			input.touchDown(x, y, 1, 0);
			input.touchUp(x, y, 0, 0);
		});
		seconds(0.2f);
		assertEquals(40, get(() -> game.stick.length));
		run(() -> Gdx.input.getInputProcessor().touchUp(x, y, 1, 0));
		waitFor(() -> shown(ChallengeLose.class) != null);
		assertEquals(stars, (int) get(() -> UserData.get().chapterData.star));
	}
}
