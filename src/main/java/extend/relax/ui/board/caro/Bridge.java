package extend.relax.ui.board.caro;

import com.badlogic.gdx.utils.Array;

/**
 * Computer player for Caro: marks are 0 for empty, 1 for the computer and 2 for the human. The
 * search is a depth-limited negamax with alpha-beta pruning over the most promising empty cells
 * next to stones, scored by the windows of winCount cells each side could still fill.
 */
public class Bridge {
	/** Row/column steps: vertical, horizontal and both diagonals, as in Caro. **/
	static final int[][] DIRECTIONS = { { 1, 0 }, { 0, 1 }, { 1, 1 }, { -1, 1 } };
	/** Score of a won position; the plies left are added so quicker wins score higher. */
	static final int WIN = 100000000;
	/** Candidate cells tried at each node, best first. */
	static final int BRANCH = 10;

	/** The mark (1 or 2) with a run of at least winCount in any direction, or 0 for none. */
	public static int checkWinner(int[][] boards, int winCount) {
		for (int i = 0; i < boards.length; i++)
			for (int j = 0; j < boards.length; j++)
				if (boards[i][j] != 0 && isWinAt(boards, i, j, winCount))
					return boards[i][j];
		return 0;
	}

	/**
	 * The cell for mark 1 to play, or null when the board is full. The board is copied, so the
	 * caller's array is never changed.
	 */
	public static Caro.CellPos move(int[][] boards, int winCount, int depth, boolean firstTurn) {
		int n = boards.length;
		int[][] board = new int[n][];
		boolean empty = true;
		for (int i = 0; i < n; i++) {
			board[i] = boards[i].clone();
			for (int v : board[i])
				if (v != 0)
					empty = false;
		}
		if (firstTurn || empty)
			return new Caro.CellPos(n / 2, n / 2);

		Array<int[]> cells = candidates(board, winCount, 1);
		if (cells.size == 0)
			return null;
		// candidates puts a winning cell first, then a cell that stops the human's win.
		int[] first = cells.first();
		if (winsWith(board, first[0], first[1], 1, winCount) || winsWith(board, first[0], first[1], 2, winCount))
			return new Caro.CellPos(first[0], first[1]);

		int[] best = first;
		int bestScore = -Integer.MAX_VALUE;
		for (int[] cell : cells) {
			board[cell[0]][cell[1]] = 1;
			int score = -search(board, winCount, depth - 1, 2, -Integer.MAX_VALUE, -bestScore);
			board[cell[0]][cell[1]] = 0;
			if (score > bestScore) {
				bestScore = score;
				best = cell;
			}
		}
		return new Caro.CellPos(best[0], best[1]);
	}

	/** Negamax value for mark to move, after the other side's move that did not win. */
	static int search(int[][] board, int winCount, int depth, int mark, int alpha, int beta) {
		if (depth <= 0)
			return evaluate(board, winCount, mark);
		Array<int[]> cells = candidates(board, winCount, mark);
		if (cells.size == 0)
			return 0;
		int best = -Integer.MAX_VALUE;
		for (int[] cell : cells) {
			int score;
			board[cell[0]][cell[1]] = mark;
			if (isWinAt(board, cell[0], cell[1], winCount))
				score = WIN + depth;
			else
				score = -search(board, winCount, depth - 1, 3 - mark, -beta, -alpha);
			board[cell[0]][cell[1]] = 0;
			if (score > best)
				best = score;
			if (best > alpha)
				alpha = best;
			if (alpha >= beta)
				break;
		}
		return best;
	}

	/**
	 * Up to BRANCH empty cells within two steps of a stone, best first: a cell where mark wins,
	 * then one where the other side would win, then by attack plus defence value.
	 */
	static Array<int[]> candidates(int[][] board, int winCount, int mark) {
		int n = board.length;
		Array<int[]> cells = new Array<>();
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++) {
				if (board[i][j] != 0 || !nearStone(board, i, j))
					continue;
				int value;
				if (winsWith(board, i, j, mark, winCount))
					value = Integer.MAX_VALUE;
				else if (winsWith(board, i, j, 3 - mark, winCount))
					value = Integer.MAX_VALUE - 1;
				else
					value = (int) Math.min(Integer.MAX_VALUE - 2,
							cellValue(board, i, j, mark, winCount) + cellValue(board, i, j, 3 - mark, winCount));
				cells.add(new int[] { i, j, value });
			}
		cells.sort((a, b) -> Integer.compare(b[2], a[2]));
		cells.truncate(BRANCH);
		return cells;
	}

	/** Sum of the weights of the windows through (row, col) that hold only mark or empty cells. */
	static long cellValue(int[][] board, int row, int col, int mark, int winCount) {
		int n = board.length;
		long value = 0;
		for (int[] d : DIRECTIONS)
			for (int start = -(winCount - 1); start <= 0; start++) {
				int count = 0;
				boolean open = true;
				for (int k = 0; k < winCount && open; k++) {
					int i = row + d[0] * (start + k), j = col + d[1] * (start + k);
					if (i < 0 || j < 0 || i >= n || j >= n || (board[i][j] != 0 && board[i][j] != mark))
						open = false;
					else if (board[i][j] == mark)
						count++;
				}
				if (open)
					value += weight(count + 1);
			}
		return value;
	}

	/** Board value for mark: its open windows minus the other side's. */
	static int evaluate(int[][] board, int winCount, int mark) {
		int n = board.length;
		long value = 0;
		for (int[] d : DIRECTIONS)
			for (int i = 0; i < n; i++)
				for (int j = 0; j < n; j++) {
					int ei = i + d[0] * (winCount - 1), ej = j + d[1] * (winCount - 1);
					if (ei < 0 || ej < 0 || ei >= n || ej >= n)
						continue;
					int mine = 0, theirs = 0;
					for (int k = 0; k < winCount; k++) {
						int v = board[i + d[0] * k][j + d[1] * k];
						if (v == mark)
							mine++;
						else if (v != 0)
							theirs++;
					}
					if (theirs == 0)
						value += weight(mine);
					else if (mine == 0)
						value -= weight(theirs);
				}
		return (int) Math.max(-WIN / 2, Math.min(WIN / 2, value));
	}

	/** Weight of a window holding count stones of one side: 0, 1, 10, 100, ... */
	static long weight(int count) {
		long w = 0;
		for (int k = 0; k < count; k++)
			w = w == 0 ? 1 : w * 10;
		return w;
	}

	static boolean nearStone(int[][] board, int row, int col) {
		int n = board.length;
		for (int i = Math.max(0, row - 2); i <= Math.min(n - 1, row + 2); i++)
			for (int j = Math.max(0, col - 2); j <= Math.min(n - 1, col + 2); j++)
				if (board[i][j] != 0)
					return true;
		return false;
	}

	/** True when placing mark on the empty cell would make a run of winCount. */
	static boolean winsWith(int[][] board, int row, int col, int mark, int winCount) {
		board[row][col] = mark;
		boolean win = isWinAt(board, row, col, winCount);
		board[row][col] = 0;
		return win;
	}

	/** True when the stone at (row, col) is in a run of at least winCount equal marks. */
	static boolean isWinAt(int[][] board, int row, int col, int winCount) {
		int n = board.length;
		int mark = board[row][col];
		for (int[] d : DIRECTIONS) {
			int count = 1;
			for (int sign = -1; sign <= 1; sign += 2) {
				int i = row + sign * d[0], j = col + sign * d[1];
				while (i >= 0 && j >= 0 && i < n && j < n && board[i][j] == mark) {
					count++;
					i += sign * d[0];
					j += sign * d[1];
				}
			}
			if (count >= winCount)
				return true;
		}
		return false;
	}
}
