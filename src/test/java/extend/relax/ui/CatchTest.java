package extend.relax.ui;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.utils.SkeletonActor;

import java.util.function.Supplier;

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
	 * into it. Till then the catcher waits out of the items' way, and the other items go before
	 * the drop, so none falls into it by chance.
	 */
	private static void catchOne(Catch game, String type) {
		run(() -> game.catcher.setX(2000));
		Supplier<Actor> falling = () -> {
			for (Actor item : game.grItems.getChildren())
				if (item.getName().equals(type) && item.getY() > game.catcher.getTop())
					return item;
			return null;
		};
		waitFor(() -> falling.get() != null);
		Actor item = get(falling);
		if (type.equals("6"))
			assertTrue(item instanceof SkeletonActor);
		run(() -> {
			for (Actor other : game.grItems.getChildren().toArray())
				if (other != item)
					other.remove();
		});
		Actor drag = find(game, "drag");
		touch(drag, InputEvent.Type.touchDown, get(() -> new Vector2(game.catcher.getX(Align.center), 0)));
		touch(drag, InputEvent.Type.touchDragged, get(() -> new Vector2(item.getX(Align.center), 0)));
		run(() -> item.setY(game.catcher.getY(Align.top) - 80, Align.center));
		frames(2);
	}
}
