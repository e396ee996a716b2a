package extend.relax.ui.board.tictactoe;

/**
 * Computer player for BigEatSmall: a depth-limited minimax with alpha-beta pruning over the
 * visible top pieces and the pieces each side still holds.
 */
public class Minimax {
    /** Plies searched below the root move. */
    static final int DEPTH = 5;
    /** Score of a won position; the plies left are added so quicker wins score higher. */
    static final int WIN = 1000;
    /** Cells in search order: centre, corners, then edges. */
    static final int[] ORDER = {4, 0, 2, 6, 8, 1, 3, 5, 7};
    /** The eight lines of three, as cell indices (row * 3 + col). */
    static final int[][] LINES = {
            {0, 1, 2}, {3, 4, 5}, {6, 7, 8},
            {0, 3, 6}, {1, 4, 7}, {2, 5, 8},
            {0, 4, 8}, {2, 4, 6}
    };

    /**
     * A position: the owner (-1 when empty) and size of the top piece of each cell, how many
     * unplaced pieces of each size each player holds, and the player to move.
     */
    static class Board {
        int[] owner = new int[9];
        int[] size = new int[9];
        int[][] left = new int[2][3];
        int turn;

        boolean canPlace(int player, int cell, int pieceSize) {
            if (left[player][pieceSize] == 0)
                return false;
            return owner[cell] < 0 || (owner[cell] != player && size[cell] < pieceSize);
        }

        /** True when all three top pieces of some line belong to the player. */
        boolean isWin(int player) {
            for (int[] line : LINES)
                if (owner[line[0]] == player && owner[line[1]] == player && owner[line[2]] == player)
                    return true;
            return false;
        }

        /** The game is drawn once every cell is covered. */
        boolean isFull() {
            for (int o : owner)
                if (o < 0)
                    return false;
            return true;
        }
    }

    /** A move; row and col stay -1 when there is none. */
    static class Move {
        int row = -1, col = -1, size = -1;

        Move() {
        }

        void set(int row, int col, int size) {
            this.row = row;
            this.col = col;
            this.size = size;
        }
    }

    /**
     * Builds a board from BigEatSmall's cells ("_" or owner followed by size, e.g. "12") and the
     * unplaced sizes of players 0 and 1 as comma-separated lists. The last flag is not used.
     */
    static Board getBoard(String[][] cells, String p1, String p2, int turn, boolean flag) {
        Board board = new Board();
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++) {
                String cell = cells[i][j];
                int id = i * 3 + j;
                if (cell.equals("_")) {
                    board.owner[id] = -1;
                } else {
                    board.owner[id] = cell.charAt(0) - '0';
                    board.size[id] = cell.charAt(1) - '0';
                }
            }
        String[] pieces = {p1, p2};
        for (int p = 0; p < 2; p++)
            for (String s : pieces[p].split(","))
                if (!s.isEmpty())
                    board.left[p][Integer.parseInt(s)]++;
        board.turn = turn;
        return board;
    }

    /** The best move for the player to move, or a move at -1, -1 when it has none. */
    static Move findBestMove(Board board) {
        Move best = new Move();
        int bestScore = Integer.MIN_VALUE;
        int player = board.turn;
        for (int cell : ORDER)
            for (int s = 0; s < 3; s++) {
                if (!board.canPlace(player, cell, s))
                    continue;
                int score = score(board, cell, s, DEPTH, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                if (score > bestScore) {
                    bestScore = score;
                    best.set(cell / 3, cell % 3, s);
                }
            }
        return best;
    }

    /** Plays the move, scores it for the player who made it, and takes it back. */
    static int score(Board board, int cell, int pieceSize, int depth, int alpha, int beta) {
        int player = board.turn;
        int oldOwner = board.owner[cell], oldSize = board.size[cell];
        board.owner[cell] = player;
        board.size[cell] = pieceSize;
        board.left[player][pieceSize]--;

        int score;
        if (board.isWin(player))
            score = WIN + depth;
        else if (board.isFull())
            score = 0;
        else if (depth == 0)
            score = evaluate(board, player);
        else {
            board.turn = 1 - player;
            score = -search(board, depth - 1, -beta, -alpha);
            board.turn = player;
        }

        board.left[player][pieceSize]++;
        board.owner[cell] = oldOwner;
        board.size[cell] = oldSize;
        return score;
    }

    /** Negamax value of the board for the player to move. A side with no move scores a draw. */
    static int search(Board board, int depth, int alpha, int beta) {
        int best = Integer.MIN_VALUE;
        for (int cell : ORDER)
            for (int s = 0; s < 3; s++) {
                if (!board.canPlace(board.turn, cell, s))
                    continue;
                int score = score(board, cell, s, depth, alpha, beta);
                if (score > best)
                    best = score;
                if (best > alpha)
                    alpha = best;
                if (alpha >= beta)
                    return best;
            }
        return best == Integer.MIN_VALUE ? 0 : best;
    }

    /**
     * Static value for the player: lines held only by one side (a pair counts 10, a single 1),
     * plus 2 for each largest piece still in hand, the only ones nothing can cover.
     */
    static int evaluate(Board board, int player) {
        int score = 0;
        for (int[] line : LINES) {
            int mine = 0, theirs = 0;
            for (int id : line) {
                if (board.owner[id] == player)
                    mine++;
                else if (board.owner[id] >= 0)
                    theirs++;
            }
            if (theirs == 0)
                score += mine == 2 ? 10 : mine;
            else if (mine == 0)
                score -= theirs == 2 ? 10 : theirs;
        }
        return score + 2 * (board.left[player][2] - board.left[1 - player][2]);
    }
}
