/*
 * Plays WoodenMemory for at most 200 turns, or until no colours remain. Each turn steps the game
 * clock, up to 600 frames, until the piece group becomes touchable. It then touches an unmatched
 * piece of the rolled colour, or any unmatched piece when none has it. The test tracks matched
 * pieces itself. At the end both players' scores add up to 12 and three stars are added.
 */
package extend.relax.ui.board;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeWin;
import extend.save.UserData;

import java.util.HashSet;
import java.util.Set;

class WoodenMemoryTest {
	@Test
	void pickingTheDiceColourEachTurnClearsTheBoardAndWins() {
		start();
		WoodenMemory game = open(WoodenMemory.class);
		int stars = get(() -> UserData.get().chapterData.star);
		Set<Actor> matched = new HashSet<>();
		for (int turn = 0; turn < 200 && get(() -> game.colors.size) > 0; turn++) {
			run(() -> {
				// the game's own time passes until the dice has rolled
				for (int i = 0; i < 600 && game.grPieces.getTouchable() != Touchable.enabled; i++)
					game.act(1 / 60f);
			});
			Actor piece = get(() -> {
				Actor any = null;
				for (WoodenMemory.Piece p : game.pieces)
					if (!matched.contains(p.image)) {
						if (p.colorId == game.curId)
							return p.image;
						any = p.image;
					}
				return any;
			});
			// A piece counts as matched only when its name, read as a number, equals the rolled
			// id; a wrong pick stays available for later turns.
			if (get(() -> Integer.parseInt(piece.getName()) == game.curId))
				matched.add(piece);
			touch(piece, InputEvent.Type.touchDown, get(() -> centre(piece)));
		}
		waitFor(() -> shown(ChallengeWin.class) != null);
		int score0 = get(() -> Integer.parseInt(((Label) game.findActor("lbScore0")).getText().toString()));
		int score1 = get(() -> Integer.parseInt(((Label) game.findActor("lbScore1")).getText().toString()));
		assertEquals(12, score0 + score1);
		assertEquals(stars + 3, (int) get(() -> UserData.get().chapterData.star));
	}
}
