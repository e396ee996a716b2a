package extend.relax.ui.v2;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeLose;

class DuckTest {
	@Test
	void aShotDuckScoresFiveEscapesLoseAndReviveForgivesThem() {
		start();
		Duck game = open(Duck.class);
		shootADuck(game);
		assertEquals("1", get(() -> game.lbScore.getText().toString()));
		waitFor(() -> game.countEscape >= 3);
		waitFor(() -> shown(ChallengeLose.class) != null);
		click(find(shown(ChallengeLose.class), "btRevive"));
		// Ducks still in the air may escape again at once; the five before are forgiven.
		assertFalse(get(() -> game.end));
		assertTrue(get(() -> game.countEscape) <= 1);
		shootADuck(game);
		assertEquals("2", get(() -> game.lbScore.getText().toString()));
	}

	/**
	 * Waits for a flying duck on screen and taps the touch area on it.
	 */
	private void shootADuck(Duck game) {
		waitFor(() -> flyingDuck(game) != null);
		Vector2 p = get(() -> {
			Group duck = flyingDuck(game);
			return centre(duck.getChild(0).isVisible() ? duck.getChild(0) : duck.getChild(1));
		});
		touch(game.touch, InputEvent.Type.touchDown, p);
		touch(game.touch, InputEvent.Type.touchUp, p);
	}

	private Group flyingDuck(Duck game) {
		for (Actor duck : game.grDuck.getChildren())
			if (duck.isTouchable() && Math.abs(duck.getY()) < 400)
				return (Group) duck;
		return null;
	}
}
