package extend.relax.ui;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.utils.SkeletonActor;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeLose;

class CatchTest {
	@Test
	void catchingAnItemScoresAndCatchingTheBombEndsTheRun() {
		start();
		Catch game = open(Catch.class);
		catchOne(game, "5");
		assertEquals("1", get(() -> game.lbScore.getText().toString()));
		catchOne(game, "6");
		waitFor(() -> shown(ChallengeLose.class) != null);
	}

	/**
	 * Drags the catcher under a falling item of that type (6 is the bomb) and lets the item drop
	 * into it.
	 */
	private static void catchOne(Catch game, String type) {
		waitFor(() -> game.grItems.findActor(type) != null);
		Actor item = get(() -> game.grItems.findActor(type));
		if (type.equals("6"))
			assertTrue(item instanceof SkeletonActor);
		Actor drag = find(game, "drag");
		touch(drag, InputEvent.Type.touchDown, get(() -> new Vector2(game.catcher.getX(Align.center), 0)));
		touch(drag, InputEvent.Type.touchDragged, get(() -> new Vector2(item.getX(Align.center), 0)));
		run(() -> item.setY(game.catcher.getY(Align.top) - 80, Align.center));
		frames(2);
	}
}
