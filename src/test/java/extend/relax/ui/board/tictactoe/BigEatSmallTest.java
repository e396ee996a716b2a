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

	/** Drags the player's piece k onto the square with that id. */
	private static void drop(BigEatSmall game, int player, int k, Group square, int id) {
		Actor piece = get(() -> game.players[player].pieces.get(k));
		touch(piece, InputEvent.Type.touchDown, get(() -> centre(piece)));
		touch(piece, InputEvent.Type.touchUp, get(() -> centre(square.findActor("" + id))));
	}
}
