/*
 * Plays three MemoryCard levels by advancing the game's own clock directly instead of waiting in
 * real time. Each level lets 3.1 s pass for the cards to be shown, touches every pair with a
 * matching itemId, and lets 1.1 s pass for the next grid. After three levels the value label reads
 * 3/7. Letting 61 s pass then ends the game with a win that adds one star.
 */
package extend.relax.ui.board;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeWin;
import extend.save.UserData;

class MemoryCardTest {
	@Test
	void threeClearedGridsBeforeTheClockRunsOutWinOneStar() {
		start();
		MemoryCard game = open(MemoryCard.class);
		int stars = get(() -> UserData.get().chapterData.star);
		Group grView = find(game, "grView");
		for (int level = 0; level < 3; level++) {
			pass(game, 3.1f);
			Actor[] cards = get(() -> grView.getChildren().toArray(Actor.class));
			for (Actor a : cards)
				for (Actor b : cards)
					if (a != b && ((MemoryCard.CardTile) a).itemId == ((MemoryCard.CardTile) b).itemId && !get(() -> ((MemoryCard.CardTile) a).selected)) {
						touch(a, InputEvent.Type.touchDown, get(() -> centre(a)));
						touch(b, InputEvent.Type.touchDown, get(() -> centre(b)));
					}
			pass(game, 1.1f);
		}
		assertEquals("3/7", get(() -> ((Label) game.findActor("lbValue")).getText().toString()));
		pass(game, 61);
		waitFor(() -> shown(ChallengeWin.class) != null);
		assertEquals(stars + 1, (int) get(() -> UserData.get().chapterData.star));
	}

	/** Lets the game's own time pass at once. */
	private static void pass(Actor game, float seconds) {
		run(() -> {
			for (float t = 0; t < seconds; t += 1 / 60f)
				game.act(1 / 60f);
		});
	}
}
