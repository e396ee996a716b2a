package extend.relax.ui.v2;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Align;

import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeWin;
import extend.save.UserData;

class BuildingBlockTest {
	/**
	 * Taps once the swinging hook holds a block and its distance to the tower's top block passes
	 * the test; an action on the hook checks every frame, right after the hook has moved.
	 */
	static void dropWhen(BuildingBlock game, Predicate<Float> offset) {
		Actor touch = find(game, "touch");
		boolean[] dropped = { false };
		run(() -> game.grHook.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				Actor top = game.grBlocks.getChildren().peek();
				if (!game.imgHook.isVisible() || !offset.test(game.grHook.getX() - top.getX(Align.center)))
					return false;
				touch(touch, InputEvent.Type.touchDown, centre(touch));
				touch(touch, InputEvent.Type.touchUp, centre(touch));
				return dropped[0] = true;
			}
		}));
		waitFor(() -> dropped[0]);
	}

	@Test
	void threePerfectStacksThenAMissWinOneStar() {
		start();
		BuildingBlock game = open(BuildingBlock.class);
		int stars = get(() -> UserData.get().chapterData.star);
		// A block landing within 0.1 of the one below scores 2.
		for (int i = 1; i <= 3; i++) {
			int score = 2 * i;
			dropWhen(game, dx -> Math.abs(dx) < 0.07f);
			waitFor(() -> game.score == score);
		}
		assertEquals("6", get(() -> game.lbScore.getText().toString()));
		dropWhen(game, dx -> Math.abs(dx) > 3);
		waitFor(() -> shown(ChallengeWin.class) != null);
		assertEquals(stars + 1, (int) get(() -> UserData.get().chapterData.star));
	}
}
