/*
 * Unit tests for the static Bridge helpers. checkWinner must find a run of four in all four
 * directions but not a run of three. move must take its own completing cell before blocking, leave
 * the board array unchanged, block a diagonal four, and return null when no cell is empty.
 */
package extend.relax.ui.board.caro;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BridgeTest {
	@Test
	void checkWinnerFindsRunsInEveryDirectionButNotShorterOnes() {
		int[][] steps = { { 1, 0 }, { 0, 1 }, { 1, 1 }, { -1, 1 } };
		for (int[] d : steps) {
			int[][] boards = new int[9][9];
			for (int k = 0; k < 3; k++)
				boards[4 + d[0] * k][2 + d[1] * k] = 2;
			assertEquals(0, Bridge.checkWinner(boards, 4));
			boards[4 + d[0] * 3][2 + d[1] * 3] = 2;
			assertEquals(2, Bridge.checkWinner(boards, 4));
		}
	}

	@Test
	void moveTakesWinBeforeBlockingAndLeavesBoardAlone() {
		// Player 1's three on row 2 is closed on the left by a 2, so (2,6) extends it; player 2's
		// three on row 6 is only a threat to block.
		int[][] boards = new int[10][10];
		for (int k = 0; k < 3; k++) {
			boards[2][3 + k] = 1;
			boards[6][3 + k] = 2;
		}
		boards[2][2] = 2;
		int[][] copy = new int[10][];
		for (int i = 0; i < 10; i++)
			copy[i] = boards[i].clone();
		Caro.CellPos pos = Bridge.move(boards, 4, 4, false);
		assertEquals(2, pos.row);
		assertEquals(6, pos.col);
		assertArrayEquals(copy, boards);
	}

	@Test
	void moveBlocksImmediateLoss() {
		int[][] boards = new int[15][15];
		for (int k = 0; k < 4; k++)
			boards[3 + k][3 + k] = 2;
		boards[2][2] = 1;
		boards[10][2] = 1;
		Caro.CellPos pos = Bridge.move(boards, 5, 4, false);
		assertEquals(7, pos.row);
		assertEquals(7, pos.col);
	}

	@Test
	void moveReturnsNullOnFullBoard() {
		int[][] boards = { { 1, 2, 1 }, { 1, 2, 2 }, { 2, 1, 1 } };
		assertNull(Bridge.move(boards, 3, 4, false));
	}
}
