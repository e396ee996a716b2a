package extend.relax.ui.board.tictactoe;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeWin;
import extend.save.UserData;

class BigEatSmallTest {
	@Test
	void equalPieceCannotCoverAndTopRowWinsForTheFirstPlayer() {
		start();
		BigEatSmall game = open(BigEatSmall.class);
		int stars = get(() -> UserData.get().chapterData.star);
		click(find(game, "btPlayer"));
		Group square = find(game, "square");
		// player 1's small piece on player 0's small piece is refused and the turn stays
		drop(game, 0, 0, square, 0);
		drop(game, 1, 0, square, 0);
		assertEquals(1, (int) get(() -> game.turn));
		drop(game, 1, 0, square, 3);
		drop(game, 0, 1, square, 1);
		drop(game, 1, 1, square, 4);
		drop(game, 0, 2, square, 2);
		assertEquals("1", get(() -> ((Label) ((Group) game.findActor("p0")).findActor("lbScore")).getText().toString()));
		waitFor(() -> shown(ChallengeWin.class) != null);
		assertEquals(stars + 3, (int) get(() -> UserData.get().chapterData.star));
	}

	@Test
	void theComputersWinLeavesItsOtherPiecesOffTheBoard() {
		start();
		BigEatSmall game = open(BigEatSmall.class);
		click(find(game, "btPc"));
		Group square = find(game, "square");
		// The player's pieces on 8, 7 and 5 let the computer take the diagonal through 0.
		drop(game, 0, 0, square, 8);
		drop(game, 0, 1, square, 7);
		drop(game, 0, 2, square, 5);
		assertEquals("1", get(() -> ((Label) ((Group) game.findActor("p1")).findActor("lbScore")).getText().toString()));
		// Its unused small piece cannot be dragged onto the finished board.
		Actor piece = get(() -> game.players[1].pieces.get(1));
		finger(game.getStage(), get(() -> centre(piece)), get(() -> centre(square.findActor("1"))));
		assertFalse(get(() -> game.players[1].pieces.get(1).placed));
		waitFor(() -> shown(ChallengeWin.class) != null);
	}

	@Test
	void coveringUntilTheNextPlayerHasNoPieceLeftIsADraw() {
		start();
		BigEatSmall game = open(BigEatSmall.class);
		click(find(game, "btPlayer"));
		Group square = find(game, "square");
		// Each piece in turn, smallest first: four on squares 0 to 3, then eight covers, and the
		// first player, to move next, has none left.
		int[] ids = { 0, 1, 2, 3, 3, 0, 1, 2, 0, 1, 2, 3 };
		for (int i = 0; i < ids.length; i++)
			drop(game, i % 2, i / 2, square, ids[i]);
		waitFor(() -> shown(ChallengeWin.class) != null);
	}

	/** Drags the player's piece k onto the square with that id. */
	private static void drop(BigEatSmall game, int player, int k, Group square, int id) {
		Actor piece = get(() -> game.players[player].pieces.get(k));
		touch(piece, InputEvent.Type.touchDown, get(() -> centre(piece)));
		touch(piece, InputEvent.Type.touchUp, get(() -> centre(square.findActor("" + id))));
	}
}
