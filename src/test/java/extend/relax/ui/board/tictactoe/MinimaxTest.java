/*
 * Unit tests for the BigEatSmall search. Boards are built from text cells and hand strings with
 * getBoard, and findBestMove picks a move. The tests check that the move wins by covering a
 * smaller piece and leaves the opponent no immediate win. In self-play, every move must use a size
 * still in hand, on an empty cell or onto a smaller enemy piece.
 */
package extend.relax.ui.board.tictactoe;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MinimaxTest {
    /** Rows of BigEatSmall cells, "_" for empty or owner then size. */
    static String[][] cells(String... rows) {
        // Each row splits on spaces into three cells; for example, "11 11 00" gives owner 1 size
        // 1, owner 1 size 1 and owner 0 size 0.
        String[][] cells = new String[3][];
        for (int i = 0; i < 3; i++)
            cells[i] = rows[i].split(" ");
        return cells;
    }

    @Test
    void takesWinByCoveringSmallerPiece() {
        // Player 1 completes row 0 only by covering the opponent's size 0 with its size 1.
        String[][] cells = cells("11 11 00", "02 _ _", "_ 02 _");
        Minimax.Move move = Minimax.findBestMove(Minimax.getBoard(cells, "1,1,0,", "1,0,0,", 1, false));
        assertEquals(0, move.row);
        assertEquals(2, move.col);
        assertEquals(1, move.size);
    }

    @Test
    void blocksImmediateLoss() {
        // Player 0 threatens row 0 at (0,2); player 1 has no win of its own.
        String[][] cells = cells("01 01 _", "_ 10 _", "_ _ _");
        Minimax.Board board = Minimax.getBoard(cells, "2,2,1,0,", "2,2,1,1,0,", 1, false);
        Minimax.Move move = Minimax.findBestMove(board);
        assertTrue(board.canPlace(1, move.row * 3 + move.col, move.size));

        // The chosen move is applied by hand, then every legal reply of player 0 is tried in place
        // and undone.
        board.owner[move.row * 3 + move.col] = 1;
        board.size[move.row * 3 + move.col] = move.size;
        board.left[1][move.size]--;
        for (int cell = 0; cell < 9; cell++)
            for (int s = 0; s < 3; s++) {
                if (!board.canPlace(0, cell, s))
                    continue;
                int oldOwner = board.owner[cell], oldSize = board.size[cell];
                board.owner[cell] = 0;
                assertFalse(board.isWin(0), "player 0 wins at cell " + cell + " with size " + s);
                board.owner[cell] = oldOwner;
                board.size[cell] = oldSize;
            }
    }

    @Test
    void selfPlayMakesOnlyLegalMoves() {
        String[][] cells = cells("_ _ _", "_ _ _", "_ _ _");
        int[][] left = {{2, 2, 2}, {2, 2, 2}};
        int turn = 1;
        cells[1][1] = "00";
        left[0][0]--;
        // Eleven plies is the most that can follow the opening piece, since the hands hold twelve
        // pieces and one is already down; a move row of -1 means no move is left.
        for (int ply = 0; ply < 11; ply++) {
            Minimax.Move move = Minimax.findBestMove(Minimax.getBoard(cells, pieces(left[0]), pieces(left[1]), turn, false));
            if (move.row == -1)
                break;
            String top = cells[move.row][move.col];
            assertTrue(left[turn][move.size] > 0, "size not in hand");
            assertTrue(top.equals("_") || (top.charAt(0) - '0' != turn && top.charAt(1) - '0' < move.size),
                    "illegal cover of " + top);
            cells[move.row][move.col] = "" + turn + move.size;
            left[turn][move.size]--;
            Minimax.Board after = Minimax.getBoard(cells, "", "", turn, false);
            if (after.isWin(turn) || after.isFull())
                break;
            turn = 1 - turn;
        }
    }

    /**
     * Lists the hand largest size first as comma-terminated sizes; for example, counts {2, 2, 1}
     * give "2,1,1,0,0,".
     */
    static String pieces(int[] left) {
        String re = "";
        for (int s = 2; s >= 0; s--)
            for (int k = 0; k < left[s]; k++)
                re += s + ",";
        return re;
    }
}
