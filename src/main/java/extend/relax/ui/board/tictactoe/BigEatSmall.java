/*
 * Runs a two-player "big eats small" game on a 3x3 scene2d board. Each side has six pieces in
 * three sizes, and a larger piece may cover a smaller enemy piece. loadView builds the UI and
 * shows the mode popup, and choosing a mode starts a round through clearMode and loadLevel. A
 * human move travels from the drag listener's touchUp through canPlace to place, and a bot move
 * travels from botMove through Minimax to place. Every move then runs endTurn, which leads to a
 * win, a draw or nextTurn, and nextTurn calls onTurn. grid, turn and countPlaced are shared by all
 * of these and describe the current position.
 */
package extend.relax.ui.board.tictactoe;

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

import extend.eventsystem.EventType;
import extend.relax.challenge.CompletedChallenge;
import extend.relax.ui.board.caro.Caro;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.SceneAssetLoader;
import extend.relax.ui.other.UIUtils;
import extend.relax.ui.popup.Popup;
import extend.relax.utils.ChallengeUtils;

import game.core.scene2d.GActor;
import game.core.scene2d.GGroup;
import game.core.scene2d.GSound;
import game.core.util.Util;

import java.util.Comparator;

import extend.eventsystem.EventDispatcher;

public class BigEatSmall extends LoadableUI {
    /**
     * grSquare's children are named "0" to "8" by square id. grPieces holds all twelve pieces, so
     * its touchable flag turns drag input on or off for the whole board.
     */
    Group grSquare, grPieces;
    /**
     * grid[row][col] holds only the top piece of a cell; a covered piece is overwritten here and
     * no longer takes part in win checks.
     */
    Piece[][] grid;
    Player[] players;
    /**
     * Index of the player to move, 0 or 1. loadLevel leaves it unchanged, so after a finished
     * round the next round opens with whoever made the final move.
     */
    int turn;
    Group grMode;
    boolean ai;
    /**
     * When ai is set, the computer always plays as player index 1.
     */
    int botTurn = 1;
    Group playerPos;
    Label[] lbName, lbScore;
    int[] scores;
    /**
     * Number of occupied cells; covering a piece leaves it unchanged.
     */
    int countPlaced = 0;
    /**
     * One turn marker per player; it bobs while that player is to move.
     */
    Actor[] imgTurn;

    /**
     * Input stays off while the move is chosen. On an empty board the bot skips the search and
     * picks a random cell and a size of 0 or 1, since MathUtils.random includes both bounds.
     */
    private void botMove() {
        setTouch(false);


        Minimax.Board board = getBoard();
        Minimax.Move move;
        if (firstTurn()) {
            move = new Minimax.Move();
            move.set(MathUtils.random(0, 2), MathUtils.random(0, 2), MathUtils.random(0, 1));
        } else
            move = Minimax.findBestMove(board);
        botMove(move);
    }

    private void draw() {
        showWin(-1);
        end();
    }

    private void showMode() {
        UIUtils.showPopup(grMode, this);
    }

    private void win() {
        showWin(turn);
        end();
    }

    void addMode() {
        // Each mode button sets ai and then calls clearMode, which starts a new match with both
        // scores reset to zero.
        GActor.get((grMode = clone.findActor("playerMode")).findActor("btPlayer")).effBtn().addListener(() -> {
            ai = false;
            clearMode();
        });
        GActor.get(grMode.findActor("btPc")).effBtn().addListener(() -> {
            ai = true;
            clearMode();
        });
    }

    boolean botTurn() {
        return botTurn == turn;
    }

    /**
     * An empty cell accepts any piece. Otherwise the piece must be strictly larger and belong to
     * the other player: size 2 may cover an enemy size 1, but size 1 may not cover size 1 or any
     * piece of its own side.
     */
    boolean canPlace(Piece piece, int row, int col) {
        Piece current = grid[row][col];
        if (current == null)
            return true;
        return piece.size > current.size && piece.owner != current.owner;
    }

    /**
     * Safe on empty cells: a null neighbour never matches.
     */
    boolean checkPiece(Piece a, Piece b) {
        return b != null && b.owner == a.owner;
    }

    void clearMode() {
        UIUtils.hidePopup(grMode);
        scores[0] = scores[1] = 0;
        updateScoreView();
        setName();
        loadLevel();
    }

    /**
     * Stops the bobbing started by setTurnView and puts each marker back at a fixed bottom y.
     */
    void clearTurn() {
        for (Actor actor : imgTurn)
            GActor.get(actor).clearAction().y(-76.87f, Align.bottom);
    }

    void end() {
        setTouch(false);
    }

    /**
     * Runs after grid already holds the new piece, and while turn still names the mover, so win()
     * credits the right player.
     */
    void endTurn(Piece piece, int row, int col) {
        clearTurn();

        // Only lines through the new cell are checked; an enemy line broken by covering simply
        // stops counting.
        if (isWin(piece, row, col)) {
            Array<Array<Piece>> line = getLine(piece);
            for (Array<Piece> pieces : line)
                for (Piece piece1 : pieces) {
                    int id = getSquareId(piece1.row, piece1.col);
                    Actor actor = grSquare.findActor("" + id);
                    // Lights the squares of each winning line; loadLevel sets their alpha back to
                    // 0.
                    actor.getColor().a = 1;
                }
            win();
        } else if (isDraw()) {
            draw();
        } else {
            nextTurn();
        }

    }

    /**
     * True only when every cell is null, which selects the bot's random opening.
     */
    boolean firstTurn() {
        for (Piece[] row : grid) {
            for (Piece piece : row)
                if (piece != null)
                    return false;
        }
        return true;
    }

    /**
     * Encodes the position for Minimax: cell codes plus each side's unplaced sizes, largest first.
     */
    Minimax.Board getBoard() {
        String[][] cells = getCells();

        String p1 = getPieceString(players[0].pieces);
        String p2 = getPieceString(players[1].pieces);

        return Minimax.getBoard(cells, p1, p2, turn, false);
    }

    /**
     * A piece of owner 1 and size 2 is encoded as "12"; an empty cell is "_".
     */
    String[][] getCells() {
        String[][] cells = new String[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                Piece piece = grid[i][j];

                if (piece != null)
                    cells[i][j] = "" + piece.owner + piece.size;
                else
                    cells[i][j] = "_";
            }
        }
        return cells;
    }

    /**
     * Collects every full same-owner line through the piece. Its row and column contain it by
     * construction, but the diagonals need containsPiece. One move that completes two lines
     * returns both, and both get highlighted.
     */
    Array<Array<Piece>> getLine(Piece piece) {
        Array<Array<Piece>> pieces = new Array<>();

        Array<Piece> temp = new Array<>();
        for (int i = 0; i < 3; i++) {
            Piece current = grid[i][piece.col];
            if (checkPiece(piece, current))
                temp.add(current);
        }

        if (temp.size == 3)
            pieces.add(temp);

        temp = new Array<>();
        for (int i = 0; i < 3; i++) {
            Piece current = grid[piece.row][i];
            if (checkPiece(piece, current))
                temp.add(current);
        }
        if (temp.size == 3)
            pieces.add(temp);

        temp = new Array<>();
        boolean containsPiece = false;
        for (int i = 0; i < 3; i++) {
            Piece current = grid[i][i];
            if (checkPiece(piece, current)) {
                temp.add(current);
                if (current == piece)
                    containsPiece = true;
            }
        }
        if (containsPiece && temp.size == 3)
            pieces.add(temp);


        temp = new Array<>();
        containsPiece = false;
        for (int i = 0; i < 3; i++) {
            Piece current = grid[i][2 - i];
            if (checkPiece(piece, current)) {
                temp.add(current);
                if (current == piece)
                    containsPiece = true;
            }
        }
        if (containsPiece && temp.size == 3)
            pieces.add(temp);

        return pieces;
    }

    /**
     * Returns the first unplaced piece of the mover with the requested size, or null if none is
     * left.
     */
    Piece getPiece(Minimax.Move move) {
        for (Piece piece : players[turn].pieces)
            if (piece.size == move.size && !piece.placed)
                return piece;
        return null;
    }

    /**
     * Pieces are sorted by ascending size, so walking backwards lists the largest first. A full
     * set gives "2,2,1,1,0,0,", and a set with every piece placed gives "", which isDraw relies
     * on.
     */
    String getPieceString(Array<Piece> pieces) {
        String re = "";
        for (int i = pieces.size - 1; i >= 0; i--) {
            Piece piece = pieces.get(i);

            if (piece.placed)
                continue;
            re += piece.size + ",";
        }
        return re;
    }

    /**
     * Scans the three cells of row gridRow; the placed piece sits in that row, so no containment
     * check is needed, and gridCol is not read.
     */
    boolean isColWin(Piece piece, int gridRow, int gridCol) {
        for (int i = 0; i < 3; i++) {
            Piece current = grid[gridRow][i];
            if (current == null)
                return false;

            if (current.owner != piece.owner)
                return false;
        }
        return true;
    }

    /**
     * Main diagonal (0,0),(1,1),(2,2). containsPiece limits the result to diagonals the new piece
     * is on.
     */
    boolean isDiagonal1Win(Piece piece, int gridRow, int gridCol) {
        boolean containsPiece = false;
        for (int i = 0; i < 3; i++) {
            Piece current = grid[i][i];
            if (current == null)
                return false;

            if (current.owner != piece.owner)
                return false;

            if (current == piece)
                containsPiece = true;
        }
        return containsPiece;
    }

    /**
     * Anti-diagonal (0,2),(1,1),(2,0), checked the same way as the main diagonal.
     */
    boolean isDiagonal2Win(Piece piece, int gridRow, int gridCol) {
        boolean containsPiece = false;
        for (int i = 0; i < 3; i++) {
            Piece current = grid[i][2 - i];
            if (current == null)
                return false;

            if (current.owner != piece.owner)
                return false;

            if (current == piece)
                containsPiece = true;
        }
        return containsPiece;
    }

    boolean isDraw() {
        // The board is full, or the player to move next has no piece left.
        return countPlaced == 9 || getPieceString(players[turn == 0 ? 1 : 0].pieces).isEmpty();
    }

    /**
     * Scans the three cells of column gridCol, which contains the new piece.
     */
    boolean isRowWin(Piece piece, int gridRow, int gridCol) {
        for (int i = 0; i < 3; i++) {
            Piece current = grid[i][gridCol];
            if (current == null)
                return false;

            if (current.owner != piece.owner)
                return false;
        }
        return true;
    }

    /**
     * Any one full line through the move is a win; the order only decides which check answers
     * first.
     */
    boolean isWin(Piece piece, int gridRow, int gridCol) {
        if (isColWin(piece, gridRow, gridCol))
            return true;
        if (isRowWin(piece, gridRow, gridCol))
            return true;
        if (isDiagonal1Win(piece, gridRow, gridCol))
            return true;
        if (isDiagonal2Win(piece, gridRow, gridCol))
            return true;
        return false;
    }

    /**
     * clearTurn runs before onTurn so that only the current marker bobs. resetPieces returns the
     * pieces to the trays and rebinds their listeners. onTurn comes last, so in AI mode with turn
     * 1 the bot opens at once on the empty board.
     */
    void loadLevel() {
        onTrackStartLevel();
        clearTurn();
        setTouch(true);
        countPlaced = 0;
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[i].length; j++) {
                grid[i][j] = null;
            }
        }

        for (Actor actor : grSquare.getChildren())
            actor.getColor().a = 0;

        for (Player player : players)
            player.resetPieces();

        onTurn();
    }

    /**
     * grPieces must exist before the Player constructors, because createPieces adds pieces to it.
     * playerPos is needed by resetPieces, which first runs only after a mode is picked.
     */
    @Override
    public void loadView() {
        SceneAssetLoader.loadExtendAsset(Caro.CARO_ASSET_PATH, this);
        addActor(clone.findActor("ui"));

        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        // CHANGE MODE reopens the mode popup, and picking a mode there restarts the match with
        // zero scores; CONTINUE runs an empty action.
        GActor.get(findActor("Mode_btn")).effBtn().addListener(() -> Popup.showPopupWithSetting().title("OPTION").desc("CHANGE MODE?")
                .bt1("CHANGE MODE", () -> showMode())
                .bt2("CONTINUE", () -> {
                }));

        grid = new Piece[3][3];

        grPieces = GActor.group().parent(this).get();
        players = new Player[2];

        for (int i = 0; i < 2; i++) {
            Player player = new Player(i);
            players[i] = player;
        }

        grSquare = findActor("square");
        playerPos = ((Group) clone.findActor("pos")).findActor("players");


        Group p0 = findActor("p0");
        Group p1 = findActor("p1");
        lbName = new Label[]{p0.findActor("lbName"), p1.findActor("lbName")};
        lbScore = new Label[]{p0.findActor("lbScore"), p1.findActor("lbScore")};
        scores = new int[2];
        imgTurn = new Actor[]{p0.findActor("turn"), p1.findActor("turn")};

        addMode();
        showMode();
    }

    /**
     * Toggles 0 and 1.
     */
    void nextTurn() {
        turn = turn == 0 ? 1 : 0;

        onTurn();
    }

    /**
     * In AI mode the bot plays synchronously inside this call, and its own place, endTurn and
     * nextTurn hand the turn back to the human before this call returns.
     */
    void onTurn() {
        setTurnView();
        if (!ai)
            return;
        if (botTurn()) {
            botMove();
        }
    }

    /**
     * A move with row or col -1 is ignored. The sound name follows the mover, giving "soundc1" or
     * "soundc2".
     */
    void place(Piece piece, int row, int col) {
        if (row == -1 || col == -1)
            return;
        GSound.playEffect("soundc" + (turn + 1));

        // Only a move onto an empty cell is counted, so covering a piece leaves countPlaced
        // unchanged and nine means all cells are filled.
        if (grid[row][col] == null)
            countPlaced++;

        // Brings the piece to the top so it is drawn over any piece it covers.
        piece.toFront();
        grid[row][col] = piece;
        int id = getSquareId(row, col);
        Actor actor = grSquare.findActor("" + id);
        // Snaps the piece onto the target square actor.
        GActor.get(piece).pos(actor);

        piece.markPlaced(row, col);

        endTurn(piece, row, col);
    }

    void setName() {
        lbName[0].setText(ai ? "PLAYER" : "PLAYER 1");
        lbName[1].setText(ai ? "COMPUTER" : "PLAYER 2");
    }

    void setTouch(boolean enabled) {
        grPieces.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
    }

    /**
     * Bobs the marker up and down by 10 units in a 0.4 second cycle until clearTurn stops it.
     */
    void setTurnView() {
        GActor.get(imgTurn[turn]).action(Actions.forever(Actions.sequence(
                Actions.moveBy(0, 10, 0.2f),
                Actions.moveBy(0, -10, 0.2f)
        )));
    }

    /**
     * A draw changes no score. The end screen appears after a one-second delay, and its replay
     * action is loadLevel, which keeps the scores.
     */
    void showWin(int i) {//-1: draw
        GSound.playEffect("soundend");

        String string;
        if (i < 0)
            string = "DRAW";
        else {
            // For example, "PLAYER 1 WIN".
            string = lbName[i].getText() + " WIN";

            scores[i]++;
            updateScoreView();
        }
        String s = string;
        delay(1, () -> ChallengeUtils.onEnd(new CompletedChallenge().setGameUI(this).setReplay(this::loadLevel).setText(s)));

        EventDispatcher.dispatch(EventType.END_GAME);
    }

    /**
     * Square names are ids: "5" gives row 5/3 = 1 and column 5%3 = 2, the inverse of getSquareId
     * (1*3+2 = 5).
     */
    Util.KeyValue<Integer, Integer> squareToGrid(Actor square) {
        int id = Integer.parseInt(square.getName());
        return new Util.KeyValue<>(id / 3, id % 3);
    }

    void updateScoreView() {
        for (int i = 0; i < this.lbScore.length; i++) {
            this.lbScore[i].setText("" + scores[i]);
        }
    }

    void botMove(Minimax.Move move) {
        // Input comes back before the move, so a move that ends the game leaves it off.
        setTouch(true);
        place(getPiece(move), move.row, move.col);
    }

    int getSquareId(int gridRow, int gridCol) {
        return gridRow * 3 + gridCol;
    }

    /**
     * Size runs from 0 to 2, giving scales of 0.4, 0.5 and 0.6. The glow image is shown only once
     * the piece is on the board.
     */
    class Piece extends GGroup {
        int row, col;
        boolean placed = false;
        int size;
        int owner;
        Actor glow;

        Piece(int size, int owner) {
            this.size = size;
            this.owner = owner;
            GActor.img("kokeshi_" + owner).parent(this).origin(Align.bottom);
            glow = GActor.img("kokeshi_glow").parent(this).origin(Align.bottom).get();
            setOrigin(Align.bottom);

            setScale(.4f + .1f * size);
        }

        void markPlaced(int gridRow, int gridCol) {
            row = gridRow;
            col = gridCol;
            placed = true;
            glow.setVisible(true);
        }
    }

    /**
     * Owns six pieces, two of each size, all added to grPieces.
     */
    class Player {
        Array<Piece> pieces = new Array<>();
        int index;

        public Player(int index) {
            this.index = index;
            createPieces();
        }

        void createPieces() {
            for (int i = 0; i < 2; i++)
                for (int j = 0; j < 3; j++) {
                    Piece piece = new Piece(j, index);
                    pieces.add(piece);
                }

            // After sorting, index i holds size i/2: indices 0 and 1 have size 0, and indices 4
            // and 5 have size 2.
            pieces.sort(new Comparator<Piece>() {
                @Override
                public int compare(Piece o1, Piece o2) {
                    return o1.size - o2.size;
                }
            });

            for (Piece piece : pieces) {
                grPieces.addActor(piece);
            }
        }

        /**
         * Lays the pieces out from this player's slot in playerPos. The x step 200 - i/2*100 gives
         * each size pair its own column, and i%2*50 stacks the pair vertically: i=3 is moved by
         * (100, 50).
         */
        public void resetPieces() {
            Actor actor = playerPos.getChild(index);

            for (int i = 0; i < pieces.size; i++) {
                Piece piece = pieces.get(i);
                piece.placed = false;
                piece.glow.setVisible(false);
                GActor.get(piece).pos(actor).moveY(-50).opacity(1).moveBy(200 - i / 2 * 100, i % 2 * 50).moveY(piece.size * 10);

                // The position is captured after layout, so an invalid drop snaps the piece back
                // here.
                Vector2 position = new Vector2(piece.getX(), piece.getY());
                piece.toBack();
                // A one-element array lets the anonymous listener store the z-index taken at
                // touchDown.
                int[] zIndex = {0};
                // Removes the previous round's listener so drags are not handled twice after a
                // replay.
                piece.clearListeners();
                piece.addListener(new ClickListener() {

                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // Returning false here makes ClickListener ignore the rest of the gesture,
                        // so no drag or drop follows.
                        if (outer().turn != index)
                            return false;
                        if (piece.placed)
                            return false;
                        zIndex[0] = piece.getZIndex();

                        return super.touchDown(event, x, y, pointer, button);
                    }

                    @Override
                    public void touchDragged(InputEvent event, float x, float y, int pointer) {
                        super.touchDragged(event, x, y, pointer);
                        // Centres the piece on the pointer in stage coordinates and keeps it drawn
                        // above the others.
                        piece.setPosition(event.getStageX(), event.getStageY(), Align.center);
                        piece.toFront();
                    }

                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                        super.touchUp(event, x, y, pointer, button);
                        // The result is null when the piece is dropped off the board, and the
                        // piece then falls through to the snap-back.
                        Actor actor = grSquare.hit(event.getStageX(), event.getStageY(), true);

                        if (actor != null) {
                            Util.KeyValue<Integer, Integer> gridPos = squareToGrid(actor);

                            if (canPlace(piece, gridPos.k, gridPos.v)) {
                                place(piece, gridPos.k, gridPos.v);
                                return;
                            }

                        }

                        // Restores the tray position and the original z-order after a rejected or
                        // missed drop.
                        piece.setPosition(position.x, position.y);
                        piece.setZIndex(zIndex[0]);
                    }
                });
            }
        }

        /**
         * Gives the listener access to the enclosing game's turn.
         */
        BigEatSmall outer() {
            return BigEatSmall.this;
        }
    }
}
