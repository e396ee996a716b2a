/*
 * Runs a tic-tac-toe/gomoku style board game on scene2d actors, against the computer or between
 * two players. The flow is: the mode popup, then the size popup, then loadLevel, then newBoard,
 * then alternating calls to newPieceAt. Each move writes a mark into the int grid `boards`, draws
 * a sprite into `cells` and asks checkWin whether the game is over. `turn` indexes textures,
 * labels and turn icons. The computer's moves are searched on a worker thread and applied back
 * through Gdx.app.postRunnable.
 */
package extend.relax.ui.board.caro;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import editor.object.ActorParser;
import editor.util.GUI;

import extend.eventsystem.EventType;
import extend.relax.challenge.CompletedChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.ui.popup.Popup;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.GTracker;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import com.badlogic.gdx.Gdx;

import extend.eventsystem.EventDispatcher;

public class Caro extends LoadableUI {

	public static String CARO_ASSET_PATH = "games/caro/sound";
	float dst = 50;
	/**
	 * Indexed like `turn`: index 0 is the side whose board mark is `pc` (1), index 1 the side
	 * whose mark is `human` (2).
	 */
	int[] scores = new int[2];
	int turn = 0;
	boolean firstTurn;
	int human = 2;
	int pc = 1;
	Actor[][] cells;
	Actor[][] mapCells;
	Label lbScore;
	Label[] lbPlayerNames;
	Actor imgTurn[];

	String[] markTextures = { "03_Mini_X", "04_Mini_O" };
	float len;
	int[][] boards ;
	Group grBoard;
	Group grPieces;
	Group playerMode;
	Group boardPrefab;
	Group boardClone;
	Group grSelectMode;
	Group grView;

	int winCount;
	int botTurn = 0;
	int aiDepth;
	int size;
	float pieceScl;
	float glowScl;
	Actor glow;
	boolean ai = true;

	/** Row/column steps: vertical, horizontal and both diagonals. **/
	static int[][] directions = { { 1, 0 }, { 0, 1 }, { 1, 1 }, { -1, 1 } };

	/**
	 * Both buttons only set `ai` and open the size popup; the board is built later, when a size is
	 * picked.
	 */
	private void addPlayerMode() {
		playerMode = clone.findActor("playerMode");
		GActor.get(playerMode.findActor("btPlayer")).effBtn().addListener(() -> {
			ai = false;
			showSelection();
		});
		GActor.get(playerMode.findActor("btPc")).effBtn().addListener(() -> {
			ai = true;
			showSelection();
		});
	}

	/**
	 * The winner value, minus one, is used as the score and label index; for example, mark 1
	 * becomes index 0. Every line through the last move that reaches winCount gets a glow, so a
	 * move that completes two lines lights both. The draw test runs only after the win test, so a
	 * winning move on the last empty cell counts as a win.
	 */
	private boolean checkWin(int row, int col) {
		int win = Bridge.checkWinner(boards, winCount);
		if (win != 0) {
			--win;
			showWin(win);
			++scores[win];
			updateScoreView();
			for (Array<Actor> line : getWinLines(row, col)) {
				for (Actor actor : line) {
					GActor.img("caro_glow").parent(grPieces).pos(actor).scl(glowScl)
					.get().toBack();
				}
			}
			return true;
		}
		if (isDraw()) {
			showWin(-1);
			return true;
		}
		return false;
	}

	/**
	 * Examples of winCount: size 3 needs 3 in a row, size 12 needs 4, size 15 needs 5.
	 */
	private void newBoard() {
		if (size == 3)
			winCount = 3;
		else if (size <= 12)
			winCount = 4;
		else
			winCount = 5;
		boards = new int[size][size];
		len = 50f * size;
		aiDepth = 4;
		if (size % 2 == 0) {
			grBoard.moveBy(25, 0);
		}
		if (boardClone != null)
			boardClone.remove();

		boardClone = ActorParser.cloneActor(boardPrefab.findActor(size + "")) ;
		GActor.get(boardClone).parent(grView).visible(true);
		// The "mark" and "glow" templates are read only for their scale and then removed, so they
		// are not drawn on the board.
		Actor mark = boardClone.findActor("mark") ;
		pieceScl = mark.getScaleX();
		mark.remove();
		Actor glowTemplate = boardClone.findActor("glow") ;
		glowScl = glowTemplate.getScaleX();
		glowTemplate.remove();
		boardClone.toBack();
		Actor bound = boardClone.findActor("bound");
		// Each hit cell is bound width / size, laid out from the bound's top-left corner going
		// right by column and down by row.
		float dst = bound.getWidth() / size;
		if (mapCells == null || mapCells.length != size)
			mapCells = new Actor[size][size];
		if (cells == null || cells.length != size)
			cells = new Actor[size][size];
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				int row = i;
				int col = j;
				Actor img = GActor.img(GUI.getDefaultRegion())
				.parent(boardClone).size(dst, dst).pos(bound.getX(), bound.getY(Align.top), Align.topLeft).color(Color.RED)
				.moveBy(dst * j, -dst * i).opacity(0)
						.addListener(new ClickListener() {
							@Override
							public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
								super.touchUp(event, x, y, pointer, button);
								// In computer mode, taps made during the computer's turn are
								// ignored; in two-player mode every tap is accepted.
								if (botTurn() && ai) return;
								newPieceAt(row, col);
							}
						}).get();
				mapCells[i][j] = img;
				cells[i][j] = null;
			}

		}
	}

	private void nextTurn() {
		turn = (turn == 0 ? 1 : 0);
		onTurn();
	}

	private void onTurn() {
		updateTurnView();
		if (!ai) return;
		// The check is deferred to a later frame, so the turn view updates before any search
		// starts.
		Gdx.app.postRunnable(()->{
			if (botTurn()) {
				// The AI searches on a worker thread and places its piece back on the posting thread,
				// unless a new board has replaced the one it searched.
				int[][] board = boards;
				new Thread(() -> {
					CellPos pos = Bridge.move(board, winCount, aiDepth, firstTurn);
					if (pos != null) {
						Gdx.app.postRunnable(()-> {
							// Comparing references rejects a result computed for a board that
							// loadLevel has since replaced.
							if (board == boards)
								newPieceAt(pos.row, pos.col);
						});
					}
				}).start();
			}
		});
	}

	private void updateScoreView() {
		lbScore.setText(scores[0] + " - " + scores[1]);
	}

	void addSelection() {
		grSelectMode = clone.findActor("select");
		for (Actor actor : grSelectMode.getChildren()) {
			try {
				// Child names such as "bt9" give the board size 9; a name without a number throws
				// and that child gets no listener.
				int index = Integer.parseInt(actor.getName().replace("bt", ""));
				GActor.get(actor).effBtn().addListener(()-> {
					GTracker.trackSelectContent(getGameName() + "_difficult", "btn_stats");
					size = index;
					loadLevel();
					UIUtils.hidePopup(grSelectMode);
				});
			} catch (Exception e) {
			}
		}
	}

	boolean botTurn() {
		return turn == botTurn;
	}

	void clearMode() {
		if (boardClone != null)
			boardClone.remove();
		grPieces.clearChildren();
		for (int i = 0; i < scores.length; i++) {
			scores[i] = 0;
		}
		updateScoreView();
		clearTurnView();
	}

	void clearTurnView() {
		for (Actor img : imgTurn)
			GActor.get(img).drawable("06_X_turn").clearAction().y(95, Align.bottomLeft);
	}

	int getCellValue(int row, int col) {
		return boards[row][col];
	}

	/**
	 * Starts with the given cell, then walks forward and backward along the direction while cells
	 * hold the same value as the start. Example: marks at columns 2, 3 and 4 of one row, starting
	 * from column 3 with {0,1}, add column 4 and then column 2, giving 3 actors.
	 */
	public Array<Actor> getCellsOnDirection(int[][] boards, int row, int col, int[] direction) {
		Array<Actor> cells = Array.with(this.cells[row][col]);
		int i = row;
		int j = col;
		while (true) {
			i += direction[0];
			j += direction[1];
			if (i >= boards.length || j >= boards.length || i < 0 || j < 0)
				break;
			if (boards[i][j] != boards[row][col])
				break;
			cells.add(this.cells[i][j]);
		}
		i = row;
		j = col;
		while (true) {
			i -= direction[0];
			j -= direction[1];
			if (i < 0 || j < 0|| i >= boards.length || j >= boards.length )
				break;
			if (boards[i][j] != boards[row][col])
				break;
			cells.add(this.cells[i][j]);
		}
		return cells;
	}

	int getColByX(float x) {
		// Example with dst 50: x = 75 gives round(50 / 50) = column 1.
		return MathUtils.round((x - dst / 2) / dst);
	}

	@Override
	public String getDifficulty() {
		return size + "";
	}

	int getMark() {
		// The mark follows whose turn it is, not who tapped, so in two-player mode turn 0 still
		// writes `pc`.
		return botTurn() ? pc : human;
	}

	int getRowByY(float y) {
		// Rows grow downward as y becomes more negative; for example, y = -75 gives round(-50 /
		// -50) = row 1.
		return MathUtils.round((y + dst / 2) / -dst);
	}

	Array<Array<Actor>> getWinLines(int row, int col) {
		Array<Array<Actor>> result = new Array<>();
		for (int[] direction : directions) {
			Array<Actor> cells = getCellsOnDirection(boards, row, col, direction);
			if (cells.size >= winCount)
				result.add(cells);
		}
		return result;
	}

	boolean isDraw() {
		for (int i = 0; i < boards.length; i++) {
			for (int j = 0; j < boards.length; j++) {
				if (boards[i][j] == 0)
					return false;
			}
		}
		return true;
	}

	/**
	 * Resets the grid and pieces, then parks the highlight glow far off-screen until the first
	 * piece moves it. A random starting side means the computer opens about half the games.
	 */
	void loadLevel() {
		onTrackStartLevel();
		firstTurn = true;
		newBoard();
		for (int i = 0; i < boards.length; i++) {
			for (int j = 0; j < boards.length; j++) {
				boards[i][j] = 0;
			}
		}
		grPieces.clearChildren();
		glow = GActor.img("caro_glow").parent(grPieces).pos(-2000,-2000).scl(glowScl).get();
		turn = MathUtils.random(0, 1);
		onTurn();
	}

	@Override
	public void loadView() {
		// Actors are looked up before the popups are wired, and showMode runs last, so the mode
		// choice appears first.
		super.loadView();
		GActor.get(clone.findActor("ui")).parent(this).visible(true);
		UIUtils.btMenu(findActor("icon_setting"));
		UIUtils.btGuide(findActor("btn_tut"), this);
		GActor.get(findActor("Mode_btn")).effBtn().addListener(()-> {
			Popup.showPopupWithSetting().title("OPTION").desc("CHANGE MODE?")
			.bt1("CHANGE MODE", () ->showMode()).bt2("CONTINUE", ()->{});
		});
		grView = findActor("grView");
		lbPlayerNames = new Label[2];
		Group p1 = grView.findActor("p1");
		Group p2 = grView.findActor("p2");
		lbPlayerNames[0] = p1.findActor("lbP1");
		lbPlayerNames[1] = p2.findActor("lbP2");
		lbScore = grView.findActor("lbScore");
		imgTurn = new Actor[2];
		imgTurn[0] = p1.findActor("turn");
		imgTurn[1] = p2.findActor("turn");
		grBoard = GActor.group().parent(this).get();
		grPieces = GActor.group().parent(grView).get();
		boardPrefab = clone.findActor("boards");
		addSelection();
		addPlayerMode();
		showMode();
	}

	void newPieceAt(int row, int col) {
		try {
			
			// An index outside the grid throws and is ignored in the same way as an occupied cell.
			if (getCellValue(row, col) != 0) return;
		} catch (Exception e) {
			return;
		}
		firstTurn = false;
		// CellPos.origin is one shared instance, and posToRealPos reads it at once, before any
		// other call can reset it.
		Vector2 pos = posToRealPos(CellPos.origin.setRowCol(row, col));
		Actor img = GActor.img(markTextures[turn]).parent(grPieces).scl(pieceScl).pos(pos).get();
		cells[row][col] = img;
		GActor.get(glow).pos(pos);
		// The board is written before checkWin, because the win and draw tests read this cell.
		boards[row][col] = getMark();
		// The sound name depends on the side: "soundc1" or "soundc2".
		GSound.playEffect("soundc" + (turn + 1));
		clearTurnView();
		// After a finished game the turn does not pass, so no further computer move is scheduled.
		if (checkWin(row, col))
			return;
		nextTurn();
	}

	Vector2 posToRealPos(CellPos  pos) {
		Actor a = mapCells[pos.row][pos.col];
		return new Vector2(a.getX(Align.center), a.getY(Align.center));
	}

	void showMode() {
		UIUtils.showPopup(playerMode, this);
		grView.setVisible(false);
	}

	void showSelection() {
		UIUtils.showPopup(grSelectMode, this);
		UIUtils.hidePopup(playerMode);
		grView.setVisible(true);
		clearMode();
		lbPlayerNames[0].setText(ai ? "COMPUTER" : "PLAYER 1");
		lbPlayerNames[1].setText(ai ? "PLAYER" : "PLAYER 2");
	}

	void showWin(int index) {
		GSound.playEffect("soundend");
		// The decided board takes no more taps; newBoard builds a fresh one for the next game.
		boardClone.setTouchable(Touchable.disabled);
		String text = index == -1 ? "DRAW" : lbPlayerNames[index].getText() + " WIN";

		// The end screen appears after a one-second delay, and its replay action restarts through
		// loadLevel at the same size.
		delay(1, () -> ChallengeUtils.onEnd(new CompletedChallenge().setGameUI(this).setReplay(this::loadLevel).setText(text)));
		EventDispatcher.dispatch(EventType.END_GAME);
	}

	void updateTurnView() {
		// The icon bounces 20 units up and down forever; clearTurnView stops this and resets it to
		// y = 95.
		GActor.get(imgTurn[turn]).drawable("07_O_ turn").action(Actions.forever(Actions.sequence(Actions.moveBy(0, 20, 0.2f), Actions.moveBy(0, -20, 0.2f))));
	}

	static class CellPos {
		public int row;
		public int col;

		public CellPos setRowCol(int row, int col) {
			this.row = row;
			this.col = col;
			return this;
		}

		static CellPos origin = new CellPos(0, 0);
		public CellPos(int row, int col) {
			setRowCol(row, col);
		}
	}
}
