/*
 * Tests the chalk game. The first test draws one stroke that zigzags up the board until stampCount
 * reaches 3000; on release the value label must end in "/9K" and the player must gain one star.
 * The second test opens the menu over the game, then reads the private pixmap and texture fields
 * by reflection to check that both were freed.
 */
package extend.relax.ui;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeWin;
import extend.save.UserData;

class ChalkTest {
	@Test
	void pauseAndGuideOpenAndOneLongStrokeWinsOneStar() {
		start();
		Chalk game = open(Chalk.class);
		int stars = get(() -> UserData.get().chapterData.star);
		pauseAndGuide(game);

		Actor touch = find(game, "touch");
		// The stroke starts at (-300, -300). Each drag switches x between 300 and -300 while y
		// rises by 10, so step 1 goes to (300, -290) and step 2 to (-300, -280).
		touch(touch, InputEvent.Type.touchDown, new Vector2(-300, -300));
		// strokes across the board until the stamps pass the first milestone
		for (int i = 1; get(() -> game.stampCount) < 3000; i++)
			touch(touch, InputEvent.Type.touchDragged, new Vector2(i % 2 == 0 ? -300 : 300, -300 + 10 * i));
		// Lifting the finger ends the stroke, and only then is the win popup awaited.
		touch(touch, InputEvent.Type.touchUp, new Vector2(0, 0));
		waitFor(() -> shown(ChallengeWin.class) != null);
		assertTrue(get(() -> ((Label) game.findActor("lbValue")).getText().toString()).endsWith("/9K"));
		assertEquals(stars + 1, (int) get(() -> UserData.get().chapterData.star));
	}

	@Test
	void leavingForTheMenuFreesTheBoard() throws ReflectiveOperationException {
		start();
		Chalk game = open(Chalk.class);
		// Both fields are private to Chalk. setAccessible lets the test read them after the game
		// has been left.
		Field pixmap = Chalk.class.getDeclaredField("pixmap");
		Field texture = Chalk.class.getDeclaredField("texture");
		pixmap.setAccessible(true);
		texture.setAccessible(true);
		open(MenuUI.class);
		assertTrue(((Pixmap) pixmap.get(game)).isDisposed());
		// libGDX sets a disposed texture's handle to 0, and that is what this checks.
		assertEquals(0, ((Texture) texture.get(game)).getTextureObjectHandle());
	}
}
