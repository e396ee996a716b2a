/*
 * Runs a column-stacking merge game on six boards, where each board is an array of CakePiece
 * actors ordered bottom to top. A tap on a column lifts its top run of equal-level pieces into the
 * choosing list, and a tap on another column moves that run there. move waits for the slide
 * animation, then checkUpgrade merges runs of three or more and onNextSpawn may drop new pieces.
 * Previews are created after the second move and drop on the third. A column holding more than
 * MAX_CAKE pieces ends the game through lose, and the ScoreChallenge built in loadView handles
 * replay and revive.
 */
package extend.relax.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import physics.PhysicsAction;

import editor.object.ActorParser;
import editor.util.GUI;

import extend.eventsystem.EventDispatcher;

import extend.eventsystem.EventType;
import extend.relax.challenge.ScoreChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.IChallenable;

import game.core.scene2d.GActor;
import game.core.scene2d.GGroup;
import game.core.scene2d.GSound;

public class SugarCake extends LoadableUI {
    // region Constants and Fields
    int dY = 80;
    /**
     * Highest level reached this game; it is the upper bound for preview levels and is mirrored
     * into demo by setMaxId.
     */
    int maxId = 0;
    /**
     * Pieces currently lifted by a tap, bottom of the run first; when empty, the next tap selects
     * instead of moving.
     */
    Array<CakePiece> choosing = new Array<>();
    /**
     * Half-transparent previews in column order, so entry i drops onto board i.
     */
    Array<CakePiece> nextSpawn = new Array<>();
    boolean end = false; // true if game is over
    final int COUNT_SPAWN = 3;
    /**
     * Level cap enforced by CakePiece.upgradeLevel.
     */
    final int MAX_ID = 7;
    /**
     * Duration in seconds of each half of the scale pulse on lifted and upgraded pieces.
     */
    float durScl = 0.3f;
    /**
     * A column with exactly this many pieces flashes red; one more ends the game.
     */
    final int MAX_CAKE = 7;

    /**
     * JSON of the "cake" template actor; each CakePiece parses it into its own child actors.
     */
    String cakeDemo;

    /**
     * Shows the highest level reached; setMaxId sets its level, but its image changes only on
     * refreshDisplay.
     */
    CakePiece demo;

    // Current score in the game
    int score;

    // Main game UI elements
    Group grView;
    /**
     * Parent of all piece actors; touch is disabled on it so taps reach the column areas instead.
     */
    Group grCake;
    /**
     * Its children give the column x positions, and their z-index serves as the column index.
     */
    Group grSkew;

    // Array containing all game boards
    Array<Array<CakePiece>> boards;

    // Position vectors
    Vector2 startPos;
    /**
     * Its y is the height of the lowest lifted piece.
     */
    Vector2 choosePos;
    /**
     * Its y is where previews hover above the columns.
     */
    Vector2 nextSpawnPos;

    // Challengeable for tracking game progress
    IChallenable challenge;

    // number of moves made since the last spawn
    // when this reaches COUNT_SPAWN, the pieces in nextSpawn drop onto the boards
    int countSpawn;

    // endregion

    @Override
    public void loadView() {
        super.loadView();
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        grView = findActor("grView");
        boards = new Array<>();

        // getSlotPosition and setNextSpawn read grSkew.getChild by board index, so grSkew needs a
        // child for each of these boards.
        for (int i = 0; i < 6; i++)
            boards.add(new Array<>());

        grCake = grView.findActor("grCake");
        grCake.setTouchable(Touchable.disabled);

        grSkew = grView.findActor("grSkew");
        // The template is serialised once, so every piece can rebuild an independent copy.
        cakeDemo = ActorParser.actorToJson(clone.findActor("cake"));
        Group grPos = clone.findActor("pos");
        startPos = GUI.actorPos(grPos.findActor("startPos"));
        choosePos = GUI.actorPos(grPos.findActor("choosePos"));
        nextSpawnPos = GUI.actorPos(grPos.findActor("nextSpawn"));

        // Adds one invisible touch target per grSkew child, with the same size and position. A tap
        // calls choose with that child's z-index as the column, so grSkew's child order must match
        // board order.
        Group boardChooser = GActor.group().parent(grView).get();
        // Initialize touch areas for choosing cake piece/piece stack
        for (Actor actor : grSkew.getChildren())
            GActor.get(new Actor()).size(actor.getWidth(), actor.getHeight())
                    .pos(actor).parent(boardChooser).addListener(() -> choose(actor.getZIndex())).get();

        demo = GActor.get(new CakePiece(0)).parent(findActor("target")).pos(0, 0, Align.center).get();

        // demo and the positions must exist first, because loadLevel refreshes demo and snaps
        // pieces to slots.
        loadLevel();


        // Score is read lazily through the supplier; replay restarts via loadLevel and revive via
        // revive.
        challenge = new ScoreChallenge(this)
                .setScore(() -> score)
                .cbReplay(this::loadLevel)
                .cbRevive(this::revive)
                .setMileStone(100, 150, 200);
    }

    /**
     * Repeatedly merges the top run of column k: a run of three or more keeps its lowest piece,
     * raises it one level and removes the rest from the top. The loop matters because the upgraded
     * piece can join equal pieces below it: levels [2,2,1,1,1] become [2,2,2] (adding 6) and then
     * [3] (adding 9). Afterwards, full columns flash and an overflow triggers lose.
     */
    private void checkUpgrade(int k){
        while (true) {
            Array<CakePiece> chain = getChain(k);
            Array<CakePiece> board = boards.get(k);
            if (chain.size >= 3) {
                chain.first().upgradeLevel();
                chain.first().addAction(Actions.sequence(
                        Actions.scaleTo(1.2f, 1.2f, durScl),
                        Actions.scaleTo(1f, 1f, durScl)
                ));
                // A new highest level flies a copy of its image to demo, which refreshes partway
                // through that animation.
                if (chain.first().level > maxId) {
                    setMaxId( chain.first().level);
                    Vector2 pos = GUI.actorStagePos(demo);
                    GActor.img(getTextureId(maxId))
                            .pos(chain.first()).parent(grView)
                            .action(Actions.sequence(
                                    Actions.scaleTo(1.1f, 1.1f, 1/10f),
                                    Actions.scaleTo(1f, 1f, 1/10f),
                                    Actions.moveToAligned(pos.x, pos.y, Align.center, 1/2f),
                                    Actions.scaleTo(1.1f, 1.1f, 0.2f),
                                    Actions.run(() -> demo.refreshDisplay()),
                                    Actions.scaleTo(1f, 1f, 0.2f),
                                    Actions.fadeOut(0.2f),
                                    Actions.removeActor()
                            ));
                }
                Vector2 targetPos = GUI.actorStagePos(chain.first());
                // Removes chain.size - 1 pieces from the top. This works because the chain is
                // always the top run with first() lowest, so the kept piece stays on the board.
                for (int i = 0, li = chain.size - 1; i < li; i++) {
                    CakePiece cp = board.get(board.size - 1);
                    cp.addAction(Actions.sequence(
                            Actions.moveTo(targetPos.x, targetPos.y, 0.1f),
                            Actions.fadeOut(0.2f),
                            Actions.removeActor()
                    ));
                    board.removeIndex(board.size - 1);
                }
                // Points are the chain length times the new level, e.g. three level-1 pieces
                // upgrading to 2 add 3 * 2 = 6.
                setScore(score + chain.size * chain.first().level);
                GSound.playEffect("sugar_upgrade");
            }
            else break;
        }
        // Runs after all merges, so warnings and the loss check see the final heights.
        checkWarning();
        if (checkEnd()) {
            lose();
        }
    }

    /**
     * Flashes every piece in each column that sits exactly at MAX_CAKE.
     */
    private void checkWarning() {
        for (Array<CakePiece> board : boards) {
            if (board.size == MAX_CAKE) {
                for (CakePiece cp : board)
                    warning(cp);
            }
        }
    }

    /**
     * Handles a tap on column skewId. With nothing lifted, it lifts that column's top run; tapping
     * the lifted run's own column puts the run back; tapping another column moves the run there
     * and counts one move.
     */
    private void choose(int skewId) {
        if (choosing.size > 0) {
            if (choosing.first().column == skewId)
                clearChoosing();
            else {
                // Decrease the number of cake piece in old column (move choosen to other)
                boards.get(choosing.first().column).removeAll(choosing, true);
                // Move choosen to another column
                move(choosing, skewId);
                // move reads the list only before returning, and its delayed callback uses only
                // newColumn, so the list can be cleared here.
                choosing.clear();
                // onNextSpawn runs after move's 0.2 s delay and so sees this incremented count,
                // dropping the previews once it reaches COUNT_SPAWN.
                countSpawn++;
                if (countSpawn == 2) {
                    // After the second move, prepare one next piece per column
                    setNextSpawn();
                }
            }
        } else
            choose(getChain(skewId));
    }

    /**
     * Sends lifted pieces back to their slots; moveTo resets appearance first, which also stops
     * the forever pulse added by choose.
     */
    private void clearChoosing() {
        for (CakePiece s : choosing)
            s.moveTo(s.getSlotPosition());
        choosing.clear();
    }

    /**
     * Flings pieces out with PhysicsAction, each column from the top down. k staggers the start by
     * 0.1 s per piece, so the top piece goes at once and the eighth after 0.7 s. resetAppearance
     * clears pending actions first, and the level label is removed.
     */
    private void effectLose() {
        for (Array<CakePiece> cps : boards) {
            for (int m = cps.size - 1, k = 0; m >= 0; m--, k++) {
                CakePiece cp = cps.get(m);
                cp.resetAppearance();
                PhysicsAction physicsAction = new PhysicsAction();
                physicsAction.setVelocity(new Vector2(MathUtils.random(-200, 200), MathUtils.random(300, 700)));
                cp.addAction(Actions.delay(k * 0.1f, physicsAction));
                cp.countLabel.remove();
            }

        }
    }

    /**
     * Walks the cumulative weights and returns the first value whose running sum reaches the draw
     * from [0, 1). Weights should sum to about 1; the final return covers rounding that leaves the
     * sum just below the draw.
     */
    private static int selectRandomValue(int[] values, double[] weights) {
        double randomValue = MathUtils.random.nextDouble();

        double cumulativeWeight = 0;
        for (int i = 0; i < values.length; i++) {
            cumulativeWeight += weights[i];

            if (randomValue <= cumulativeWeight)
                return values[i];
        }
        return values[values.length - 1];
    }

    /**
     * Keeps demo's level in step with maxId; callers are left to update the display.
     */
    private void setMaxId(int i) {
        maxId = i;
        demo.level = i;
    }

    /**
     * Creates one preview per board at its column's x and nextSpawnPos.y, half transparent and not
     * yet on any board, with a level from 0 to maxId.
     */
    private void setNextSpawn() {
        nextSpawn.clear();
        for (int i = 0; i < boards.size; i++) {
            int level = weightedRandomInt(0, maxId);
            CakePiece cp = new CakePiece(level);
            grCake.addActor(cp);
            cp.getColor().a = 0.5f;
            cp.setPosition(grSkew.getChild(i).getX(Align.center), nextSpawnPos.y, Align.center);
            nextSpawn.add(cp);
        }
    }

    /**
     * Picks an integer in [min, max] with weight 1 / (value + 1), so low values are likelier. For
     * min 0 and max 2, the weights 1, 0.5 and 0.333 normalise to about 0.55, 0.27 and 0.18. With
     * min equal to max it always returns min.
     */
    public static int weightedRandomInt(int min, int max) {
        // Mảng các giá trị có thể (ví dụ: từ min đến max)
        int[] values = new int[max - min + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = min + i;
        }
        // Mảng trọng số: 1 / (giá trị + 1)
        double[] weights = new double[values.length];
        for (int i = 0; i < weights.length; i++) {
            weights[i] = (double) 1 / (values[i] + 1);
        }
        // Tính tổng các trọng số
        double totalWeight = 0;
        for (double weight : weights) {
            totalWeight += weight;
        }
        // Chuẩn hóa các trọng số
        double[] normalizedWeights = new double[weights.length];
        for (int i = 0; i < weights.length; i++) {
            normalizedWeights[i] = weights[i] / totalWeight;
        }
        // Chọn ngẫu nhiên một giá trị dựa trên trọng số
        return selectRandomValue(values, normalizedWeights);
    }

    /**
     * Reports an overflow only while the game is running; once end is set it returns false, so
     * lose does not run twice.
     */
    boolean checkEnd() {
        if (end) return false;
        for (Array<CakePiece> cps : boards) {
            if (cps.size > MAX_CAKE)
                return true;
        }
        return false;
    }

    /**
     * Any out-of-range column or row throws inside get, and the catch turns that into null,
     * meaning an empty slot.
     */
    CakePiece getCakeAt(int column, int row){
        try {
            return boards.get(column).get(row);
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Collects the top run of equal-level pieces in column i, ordered bottom to top after the
     * reverse. For example, levels [0,1,1,1] give the three level-1 pieces, with first() the
     * lowest. An empty column gives an empty list.
     */
    Array<CakePiece> getChain(int i) {
        Array<CakePiece> chain = new Array<>();
        Array<CakePiece> board = boards.get(i);
        if (board.size == 0) return chain;
        CakePiece top = board.peek();
        chain.add(top);
        for (int m = board.size - 2; m >= 0; m--) {
            CakePiece cp = board.get(m);
            if (cp.level == top.level)
                chain.add(board.get(m));
            else
                break;
        }
        chain.reverse();
        return chain;
    }

    /**
     * Image names are one-based, so level 0 maps to "Fuit_1".
     */
    String getTextureId(int level){
        return "Fuit_"+ (level + 1);
    }

    /**
     * Starts a new game: clears all piece actors and boards, zeroes score, move count and maxId,
     * then places two level-0 pieces in each column.
     */
    void loadLevel() {
        onTrackStartLevel();
        end = false;
        grCake.clear();
        countSpawn = 0;
        score = 0;
        setMaxId(0);
        demo.refreshDisplay();
        setTouchableIfNotEnd();
        for (Array<CakePiece> pieces : boards)
            pieces.clear();
        for (int i = 0; i < boards.size; i++) {
            for (int j = 0; j < 2; j++) { // Initialize with 2 cakes per column
                GActor.get(new CakePiece(0).attachToBoard(i).snapToSlot())
                    .parent(grCake).get();
            }
        }
    }

    /**
     * Continues a lost game: every column is emptied and refilled with two pieces at maxId, then
     * input is re-enabled.
     */
    void revive() {
        int c = 0;
        for (Array<CakePiece> board : boards) {
            board.clear();
            for (int i = 0; i < 2; i++) {
                GActor.get(new CakePiece(maxId).attachToBoard(c).snapToSlot())
                    .parent(grCake).get();
            }
            c++;
        }
        end = false;
        setTouchableIfNotEnd();
    }

    void setScore(int score) {
        this.score = score;
    }

    /**
     * Keeps input off after a loss, since delayed callbacks from move and onNextSpawn also call
     * this.
     */
    void setTouchableIfNotEnd() {
        if (!end) setTouchable(Touchable.enabled);
    }

    /**
     * True when nothing sits above the given piece in its column, that is, when it is the top.
     */
    boolean validChoose(CakePiece head) {
        return getCakeAt(head.column, head.row + 1) == null;
    }

    /**
     * Flashes the piece's image red and white three times, 0.6 s in all.
     */
    void warning(CakePiece cakePiece) {
        RepeatAction rA = Actions.repeat(3, Actions.sequence(
                Actions.color(Color.RED, 0.1f), Actions.color(Color.WHITE, 0.1f)));
        cakePiece.image.addAction(rA);
    }

    /**
     * Lifts a run only if its last piece is the column's top. Each piece keeps its x and goes to
     * choosePos.y plus dY per step, e.g. the third to choosePos.y + 160, then pulses until put
     * down. The pulse is added after moveTo because moveTo clears actions.
     */
    private void choose(Array<CakePiece> chain) {
        if (chain.size > 0 && validChoose(chain.peek())) {
            int i = 0;
            for (Actor actor : chain) {
                CakePiece piece = (CakePiece) actor;
                piece.moveTo(new Vector2(actor.getX(Align.center), (choosePos).y + (i  * dY)));
                piece.addAction(Actions.forever(Actions.sequence(
                        Actions.scaleTo(1.2f, 1.2f, durScl),
                        Actions.scaleTo(1f, 1f, durScl)
                )));
                i++;
                choosing.add(piece);
            }
            GSound.playEffect("sugar_move");
        }
    }

    /**
     * Appends the run to newColumn in order, so each piece gets the next row. Each piece slides
     * across at its current height, down to its slot, then bounces. Input stays off for 0.2 s, the
     * length of the two slides, before merges and spawning run.
     */
    private void move(Array<CakePiece> chain, int newColumn) {
        // Drops any of these pieces already listed on the target column, so attachToBoard appends
        // each one once.
        boards.get(newColumn).removeAll(chain, true);
        for (CakePiece c : chain) {
            c.attachToBoard(newColumn);
            Vector2 newVector = c.getSlotPosition();
            c.resetAppearance();
            GActor.get(c).action(Actions.sequence(
                    Actions.moveToAligned(newVector.x, c.getY(Align.center), Align.center, 0.05f),
                    Actions.moveToAligned(newVector.x, newVector.y, Align.center, 0.15f),
                    Actions.sequence(Actions.scaleTo(1.15f, 1.15f, 0.1f),
                            Actions.scaleTo(1f, 1f, 0.1f))
            ));
        }
        GSound.playEffect("sugar_move");
        setTouchable(Touchable.disabled);
        addAction(Actions.delay(0.2f, Actions.run(() -> {
            setTouchableIfNotEnd();
            checkUpgrade(newColumn);
            onNextSpawn();
        })));
    }

    private void onNextSpawn() {
        // checkEnd turns false once lose has run, so end itself keeps the previews off a lost
        // board; they drop on the first move after a revive.
        if (end || checkEnd()) return;
        // Preview i goes to column i and lands on top, because attachToBoard appends.
        if (nextSpawn.size > 0 && countSpawn >= COUNT_SPAWN) {
            setTouchable(Touchable.disabled);
            for (int i = 0; i < nextSpawn.size; i++) {
                CakePiece cp = nextSpawn.get(i);
                cp.attachToBoard(i);
                cp.getColor().a = 1f;
                cp.moveTo(cp.getSlotPosition());
            }
            nextSpawn.clear();
            countSpawn = 0;
            // After the 0.3 s drop every column is checked, since any of them may now hold a run
            // of three.
            addAction(Actions.delay(0.3f, Actions.run(() -> {
                for (int i = 0; i < boards.size; i++) {
                    checkUpgrade(i);
                }
                setTouchableIfNotEnd();
            })));
            GSound.playEffect("sugar_move");
        }
    }

    /**
     * Marks the game ended, flashes the pieces past MAX_CAKE and blocks input. The fling effect
     * starts after 0.5 s and the challenge takes over after 2.5 s, while END_GAME is dispatched at
     * once.
     */
    private void lose() {
        end = true;
        for (Array<CakePiece> cps : boards) {
            if (cps.size > MAX_CAKE) {
                for (int i = MAX_CAKE; i < cps.size; i++) {
                    warning(cps.get(i));
                }
            }
        }
        setTouchable(Touchable.disabled);
        addAction(Actions.delay(0.5f, Actions.run(() -> {
            effectLose();
        })));
        addAction(Actions.delay(2.5f, Actions.run(() -> {
            ChallengeUtils.onEnd(challenge);
        })));
        EventDispatcher.dispatch(EventType.END_GAME);
    }

    /**
     * A single piece: a parsed template with an image and a level label, plus its column and row
     * in boards. row is set only by attachToBoard, as the index at append time; removals in this
     * class take pieces from the top, which keeps the remaining rows correct.
     */
    class CakePiece extends GGroup {
        Image image;
        int row;
        int column;
        Label countLabel;
        int level;

        public CakePiece(int level) {
            addActor(ActorParser.jsonToActor(cakeDemo));
            image = findActor("img");
            countLabel = findActor("lbCount");
            this.level = level;
            refreshDisplay();
        }

        /**
         * Stops actions on the piece itself, not on its image, so warning flashes continue; it
         * also restores white, full size and full opacity.
         */
        public CakePiece resetAppearance() {
            clearActions();
            setColor(Color.WHITE);
            setScale(1f, 1f);
            getColor().a = 1f;

            return this;
        }

        /**
         * The slot centre takes its x from the matching grSkew child and its y as startPos.y + dY
         * * row, so row 2 sits 160 above startPos.y.
         */
        public Vector2 getSlotPosition(){
            return new Vector2(grSkew.getChild(column).getX(Align.center), startPos.y + dY * row);
        }

        /**
         * Clears current actions first, so a pulse or an earlier slide cannot fight the 0.15 s
         * slide.
         */
        public CakePiece moveTo(Vector2 targetPos) {
            resetAppearance();
            GActor.get(this).action(Actions.moveToAligned(
                    targetPos.x, targetPos.y,
                    Align.center, 0.15f));
            return this;
        }

        /**
         * Does nothing at MAX_ID, so merges at the cap keep the level.
         */
        public CakePiece upgradeLevel() {
            if (level >= MAX_ID)
                return this;
            level++;
            refreshDisplay();
            return this;
        }

        /**
         * Places the piece at its slot instantly; attachToBoard must run first so that column and
         * row are set.
         */
        public CakePiece snapToSlot() {
            GActor.get(this).pos(getSlotPosition()).get();
            return this;
        }

        /**
         * Appends to the column's board and sets row to the new top index.
         */
        public CakePiece attachToBoard(int column) {
            this.column = column;
            boards.get(column).add(this);
            row = boards.get(this.column).size - 1;
            return this;
        }

        /**
         * The label shows level + 1, so the first level reads 1.
         */
        public CakePiece refreshDisplay() {
            GActor.get(image).drawableResize(getTextureId(level)).get();
            countLabel.setText(level + 1);
            return this;
        }
    }
}
