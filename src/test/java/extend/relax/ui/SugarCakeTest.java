/*
 * Tests SugarCake's columns, which are the last child of grView. Moving a piece from column 2 onto
 * column 3 must leave a level-1 piece first on board 3 and score 4 of 200. overfillFirstColumn
 * then stacks five pieces on board 0 directly and moves one more onto it, which must lose without
 * stars. A second test makes two moves first and checks that board 2 is empty after the loss.
 */
package extend.relax.ui;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeLose;
import extend.save.UserData;

class SugarCakeTest {
	@Test
	void mergingScoresAndOverfillingAColumnLoses() {
		start();
		SugarCake cake = open(SugarCake.class);
		int stars = get(() -> UserData.get().chapterData.star);
		Group columns = get(() -> (Group) cake.grView.getChildren().peek());
		// A move is two clicks: the source column first, then the target.
		click(get(() -> columns.getChild(2)));
		click(get(() -> columns.getChild(3)));
		// The 0.4 s wait lets the move settle before the board is read.
		seconds(0.4f);
		assertEquals(1, get(() -> cake.boards.get(3).first().level));
		assertEquals("4/200", get(() -> ((Label) cake.findActor("lbValue")).getText().toString()));

		overfillFirstColumn(cake, columns);
		assertEquals(stars, (int) get(() -> UserData.get().chapterData.star));
	}

	@Test
	void aThirdMoveThatOverfillsAColumnLosesWithoutDroppingThePreviews() {
		start();
		SugarCake cake = open(SugarCake.class);
		Group columns = get(() -> (Group) cake.grView.getChildren().peek());
		for (int[] move : new int[][] { { 2, 3 }, { 4, 5 } }) {
			click(get(() -> columns.getChild(move[0])));
			click(get(() -> columns.getChild(move[1])));
		}
		overfillFirstColumn(cake, columns);
		// Board 2 must be empty after both moves and the loss.
		assertEquals(0, (int) get(() -> cake.boards.get(2).size));
	}

	/** Stacks five pieces on the first column, moves one more onto it and waits for the loss. */
	private static void overfillFirstColumn(SugarCake cake, Group columns) {
		run(() -> {
			// In the levels 1, 2, 1, 2, 1, no two neighbouring pieces share a level.
			for (int level : new int[] { 1, 2, 1, 2, 1 })
				cake.grCake.addActor(cake.new CakePiece(level).attachToBoard(0).snapToSlot());
		});
		click(get(() -> columns.getChild(1)));
		click(get(() -> columns.getChild(0)));
		waitFor(() -> shown(ChallengeLose.class) != null);
	}
}
