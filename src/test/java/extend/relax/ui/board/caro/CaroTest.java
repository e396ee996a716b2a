/*
 * Plays a two-player Caro game on the small board: the first mover fills row 0 while the other
 * fills row 1, so the first mover wins. A further tap must not change the score, the label credits
 * the first mover's side, and three stars are added.
 */
package extend.relax.ui.board.caro;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeWin;
import extend.save.UserData;

class CaroTest {
	@Test
	void threeInARowOnTheSmallBoardWinsForWhoeverMovedFirst() {
		start();
		Caro game = open(Caro.class);
		int stars = get(() -> UserData.get().chapterData.star);
		click(find(game, "btPlayer"));
		click(find(game, "bt3"));
		int first = get(() -> game.turn);
		int[][] moves = { { 0, 0 }, { 1, 0 }, { 0, 1 }, { 1, 1 }, { 0, 2 } };
		for (int[] m : moves)
			click(get(() -> game.mapCells[m[0]][m[1]]));
		// A tap on an empty cell before the result shows scores the line no more.
		finger(game.getStage(), get(() -> centre(game.mapCells[2][2])));
		assertEquals(first == 0 ? "1 - 0" : "0 - 1", get(() -> ((Label) game.findActor("lbScore")).getText().toString()));
		waitFor(() -> shown(ChallengeWin.class) != null);
		assertEquals(stars + 3, (int) get(() -> UserData.get().chapterData.star));
	}
}
