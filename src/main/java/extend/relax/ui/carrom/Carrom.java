/*
 * Runs a two-player carrom game on a Box2D world with zero gravity. loadLevel builds the board
 * from a cloned scene, places nineteen pieces and wires touch listeners for the striker and its
 * slider, and start resets scores and calls onTurn. A shot is aimed by dragging back from the
 * striker; on release an impulse is applied and a polling action waits until the bodies slow down,
 * then resolves the foul, the turn change and the end check. Contact listeners on pieces and
 * striker detect a pot, hide the actor through fall, and record it in pottedChess (across shots)
 * and potted (this shot only).
 */
package extend.relax.ui.carrom;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;

import editor.object.ActorParser;
import editor.object.GameObject;
import editor.object.GameObjectUtils;
import editor.sceneloader.Scene;
import editor.util.GUI;

import extend.eventsystem.EventType;
import extend.relax.challenge.CompletedChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;
import extend.save.UserData;
import extend.world.box2d.BodyComponent;
import extend.world.util.MyContactListener;
import extend.world.util.WorldController;
import extend.world.util.WorldCreator;

import game.core.load.LoaderImp;
import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import com.badlogic.gdx.Gdx;

import extend.eventsystem.EventDispatcher;

public class Carrom extends LoadableUI {
    /**
     * Ordinal order matters: WHITE is 0 and BLACK is 1, the same values used for turn and as
     * indexes into scores.
     */
    public enum Type{
        WHITE,BLACK,RED
    }
    int skin=0;
    float minX,chessWidth;
    /**
     * Pieces that have fallen into a pot and have not been put back yet, kept across shots; the
     * striker is never added.
     */
    Array<Actor>pottedChess=new Array<>();
    String chessPrefabData;
    int turn=0;
    /**
     * Pieces pocketed per colour, indexed by Type ordinal and not by who shot, so a white player
     * potting a black piece raises the black score.
     */
    int scores[]=new int[2];
    /**
     * Cleared when a shot is released and set by the striker's pot contact; read once the bodies
     * have settled.
     */
    boolean foul;
    Actor dragPosBot,dragPosTop,dragbar,dragger;
    Actor chessPlayer;
    Group aim;
    Actor arrow;
    Body chessPlayerBody;
    GameObject chessPlayerObj;
    Label[]lbScores;
    /**
     * Pieces potted during the current shot only; cleared on each release and read by
     * havePottedRight.
     */
    ObjectSet<Actor> potted=new ObjectSet<>();
    /**
     * The game can only end once the red piece sits in pottedChess; onTurn calls this before it
     * puts red back on the board, so red must have gone down on the shot just resolved.
     */
    private boolean checkEnd() {
        if(getPotted(Type.RED)==null)return false;
        for(int i=0;i<scores.length;i++)
            if(isPottedAll(i))return true;
        return false;
    }

    /**
     * Penalty for potting the striker: one already potted piece of the shooter's colour goes back
     * to the centre and that score drops by one; with none potted nothing changes.
     */
    private void placeFoul() {
        Actor actor = getPotted(isWhiteTurn()?Type.WHITE:Type.BLACK);
        if(actor!=null){
            pottedChess.removeValue(actor, true);
            active(actor);
            BodyComponent bodyComponent = GameObjectUtils.getGameObjectFromActor(actor).getComponent(BodyComponent.class);
            bodyComponent.body.setTransform(0,0,0);
            scores[turn]--;
            updateScore();
        }
    }

    /**
     * Undoes fall: clearActions stops any pending move and fade, the look is reset, and the body
     * is woken, re-enabled and stopped so it does not keep its speed from before.
     */
    void active(Actor actor){
        actor.clearActions();
        actor.setScale(1);
        actor.getColor().a=1;
        actor.setVisible(true);
        BodyComponent bodyComponent = GameObjectUtils.getGameObjectFromActor(actor).getComponent(BodyComponent.class);
        bodyComponent.body.setAwake(true);
        bodyComponent.setActive(true);
        Body body = bodyComponent.body;
        body.setLinearVelocity(0,0);
        body.setAngularVelocity(0);
    }
    boolean canPlay = true;
    @Override
    public void loadView() {
        addActor(clone.findActor("ui"));

        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"),this);
        overlay.remove();


        grInitBoard = clone.findActor("grInitBoard");

        Actor chess = clone.findActor("chess");
        // The prefab is kept as JSON and taken out of the tree, so add can build any number of
        // fresh pieces from it.
        chessPrefabData = ActorParser.actorToJson(chess);
        chess.remove();

        lbScores = new Label[2];
        for(int i = 0; i< lbScores.length; i++)lbScores[i] = findActor("lbScore"+i);


        Group titleGroup = GActor.group().get();
        for(int i=0;i<=4;i++){
            Group gr = GActor.group().parent(titleGroup).get();
            GActor.img("carrom_table_"+i).parent(gr).scl(0.1f).moveBy(-5,0).get();
        }

        UIUtils.ScrollControl scrollControl = new UIUtils.ScrollControl();
        scrollControl.setScroll(this, titleGroup, new UIUtils.ISetScroll() {
            @Override
            public void onSetId(int id) {
                setSkin(id);
            }
            @Override
            public void onSetCloneItem(Group cloneItem) {

            }
        }, UserData.get().unlockSet.carrom);
        scrollControl.table.getParent().remove();

        loadLevel();
        start();
    }

    void setSkin(int skin){
        this.skin = skin;
        WorldController.get().worldStage.getRoot();
    }
    /**
     * 9 equals the number of pieces of each colour placed in loadLevel, so this means every piece
     * of that colour is down.
     */
    boolean isPottedAll(int turn) {
        return scores[turn]==9;
    }

    Group grChessClone, grInitBoard;


    void checkChessPlayerDragCollide(){
        float originX = dragger.getX(Align.center);
        // i widens the search by 0.01 each pass, trying the right side before the left; on pass 3
        // the striker is tried at originX+0.03, then originX-0.03.
        int i=1;
        // move the striker step by step to either side until it no longer overlaps a piece
        while (true){


            if(isChessPlayerDragCollide()) {
                dragger.setX(getChessDragXValid(originX + 0.01f * i), Align.center);
                updateChessPlayerBodyByDragger();
            }

            if(isChessPlayerDragCollide()) {
                dragger.setX(getChessDragXValid(originX + 0.01f * -i), Align.center);
                updateChessPlayerBodyByDragger();
            }

            if(!isChessPlayerDragCollide())break;

            i++;
        }

        // The striker body is put to sleep when the slider is grabbed, so it has to be woken here
        // before it can move.
        chessPlayerBody.setAwake(true);
    }
    /**
     * Two discs overlap when their centres are no further apart than the sum of their radii, here
     * half the striker width plus half the piece width.
     */
    boolean isChessPlayerDragCollide(){
        float d = chessPlayer.getWidth()/2+chessWidth/2;
        Vector2 chessPlayerPos = chessPlayerBody.getPosition();
        for(Actor a:grChessClone.getChildren()){
            float d2 = GUI.actorStagePos(a).dst(chessPlayerPos);
            if(d2<=d)return true;
        }
        return false;
    }
    /**
     * j is the column and i the row of the starting cluster; the name set here is what getType
     * later reads to tell the colour.
     */
    void add(int j, int i,Type type){
        Actor chess = ActorParser.jsonToActor(chessPrefabData);
        // The scaled width is also stored in chessWidth for the overlap test.
        float width = chess.getWidth()*0.0125f;
        chessWidth =width;
        String drawable;
        String name;
        if(type==Type.BLACK){
            drawable = "17_Black chess (in the chessboard)";
            name = "black";
        }else if(type==Type.WHITE) {
            drawable = "16_White chess (in the chessboard)";
            name = "white";
        }else {
            drawable = "15_Red chess (in the chessboard)";
            name = "red";
        }
        // In Java -1 % 2 is -1, so negative odd columns count as not even and get the same
        // half-piece shift as positive ones.
        boolean even = j%2==0;
        // Columns are spaced 0.05 closer than a full width; with width 0.5, column 1 sits at x
        // 0.45 and its row 0 at y 0.25 after the shift.
        float x = j*(width-0.05f);
        float y = width*i;

        // odd columns are shifted by half a piece
        if(!even){
            y+=width/2;
        }

        GActor.get(chess).name(name).pos(x,y).drawable(drawable);
        Scene.instantiate(chess);
        UIUtils.addActorToWorld(chess);
        grChessClone.addActor(chess);

        BodyComponent bodyComponent = GameObjectUtils.getGameObjectFromActor(chess).getComponent(BodyComponent.class);
        // The body is moved explicitly, so the physics position matches the actor position set
        // above.
        bodyComponent.body.setTransform(x,y,0);

        bodyComponent.contactListener = new MyContactListener(){

            @Override
            public void beginContact(Body body, Contact contact) {
                super.beginContact(body, contact);

                boolean pot = false;
                // Any failure while looking up the other body's actor or parent name is treated as
                // no pot.
                try{pot = WorldCreator.getObj(body).actor.getParent().getName().equals("pot");}catch (Exception ignore){}

                if(pot){
                    fall(chess,body);
                    // Red scores nothing; ordinal 0 or 1 picks the white or black entry.
                    if(type!=Type.RED)
                        scores[type.ordinal()]++;
                    potted.add(chess);
                    updateScore();
                }

                // Played on every contact, pot or not; playSound limits how often it is heard.
                playSound("drop1");
            }
        };

    }

    void loadLevel(){
        onTrackStartLevel();

        // Gravity is zeroed so pieces only slide across the board.
        WorldController.get().world.setGravity(new Vector2(0,0));
        WorldController.get().clear();

        Actor world = clone.findActor("world");
        Scene worldScene = UIUtils.addSceneToWorld(ActorParser.actorToJson(world));

        chessPlayer = worldScene.root.findActor("chessPlayer");

        grChessClone = GActor.group().parent(worldScene.root).get();

        LoaderImp.getTextureRegion("23_Red chess (in the chessboard)").getRegionWidth();

        // Nineteen pieces in total: nine white, nine black and one red at the centre (0,0).
        add(0,2,Type.BLACK);
        add(0,1,Type.WHITE);
        add(0,0,Type.RED);
        add(0,-1,Type.BLACK);
        add(0,-2,Type.BLACK);
        add(1,1,Type.WHITE);
        add(1,0,Type.BLACK);
        add(1,-1,Type.WHITE);
        add(1,-2,Type.WHITE);

        add(-1,1,Type.WHITE);
        add(-1,0,Type.BLACK);
        add(-1,-1,Type.WHITE);
        add(-1,-2,Type.WHITE);

        add(-2,1,Type.BLACK);
        add(-2,0,Type.WHITE);
        add(-2,-1,Type.BLACK);

        add(2,1,Type.BLACK);
        add(2,0,Type.WHITE);
        add(2,-1,Type.BLACK);



        aim = worldScene.root.findActor("aim");
        aim.setTouchable(Touchable.disabled);
        // maxSize is half the width of the aim's range graphic and sets how far a drag can go
        // before the shot is at full power.
        float maxSize = aim.findActor("range").getWidth()/2;
        arrow = aim.findActor("arrow");

        chessPlayerObj = GameObjectUtils.getGameObjectFromActor(chessPlayer);
        BodyComponent chessPlayerComponent = chessPlayerObj.getComponent(BodyComponent.class);
        chessPlayerBody = chessPlayerComponent.body;

        chessPlayer.addListener(new ClickListener(){
            Vector2 vector = new Vector2();
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                aim.setVisible(true);
                aim.setPosition(chessPlayer.getX(Align.center),chessPlayer.getY(Align.center),Align.center);
                aim.setScale(0);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);
                // ratio equals dragLength/maxSize, capped at 1. The vector used here is the one from the
                // previous drag event, because it is updated further down.
                float dragLength = Math.min(vector.len(),maxSize);
                float ratio = dragLength*2/(maxSize*2);
                float min = Math.min(1, ratio);

                aim.setScale(min);

                // The vector runs from the pointer to the striker centre, so the shot goes
                // opposite to the direction of the drag.
                vector.set(chessPlayer.getX(Align.center),chessPlayer.getY(Align.center)).sub(event.getStageX(),event.getStageY());
                // Subtracting 90 makes a vector pointing straight up (90 degrees) a rotation of 0.
                float angle = vector.angleDeg()-90;
                aim.setRotation(angle);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                // Power uses twice maxSize, unlike the aim scale: a drag of exactly maxSize shows
                // a full aim but gives ratio 0.5 and an impulse of 5.
                float ratio = vector.len()/(maxSize*2);
                if(ratio>1)ratio=1;
                aim.setVisible(false);
                // A drag under a tenth of the full range is dropped, and the striker stays
                // touchable for another try.
                if(ratio<0.1f)return;

                foul = false;
                chessPlayer.setTouchable(Touchable.disabled);

                // nor rescales the listener's own vector in place; lerp from 0 to 10 gives an
                // impulse of length 10 times ratio.
                Vector2 impulse = vector.nor().scl(MathUtils.lerp(0,10,ratio));

                Vector2 point = chessPlayerBody.getWorldCenter();
                chessPlayerBody.applyLinearImpulse(impulse,point,true);

                dragger.setTouchable(Touchable.disabled);

                // Emptied only now, so potted collects exactly what falls during this shot.
                potted.clear();

                Array<Body>bodies = new Array<>();
                // waits until every awake body has almost stopped, then resolves the shot
                Action action = new Action() {
                    @Override
                    public boolean act(float delta) {
                        WorldController.get().world.getBodies(bodies);
                        // Runs once a frame and keeps running while any awake body is still faster
                        // than 0.2.
                        for(Body body:bodies)if(body.isAwake() && body.getLinearVelocity().len()>0.2f)return false;
                        if(foul)placeFoul();
                        // The shooter keeps the turn only by potting a piece of their own colour
                        // without a foul.
                        if(!havePottedRight() || foul){
                            switchTurn();
                        }

                        // After a foul onTurn waits one second; otherwise it runs on the next
                        // update.
                        addAction(Actions.delay(foul?1:0,Actions.run(()->startTurn())));

                        return true;
                    }

                    private void startTurn() {
                        onTurn();
                    }
                };
                chessPlayer.addAction(action);
            }
        });

        // The striker going into a pot marks the shot as a foul; it is only hidden here, and
        // onTurn brings it back.
        chessPlayerComponent.contactListener = new MyContactListener() {
            @Override
            public void beginContact(Body body, Contact contact) {
                super.beginContact(body, contact);
                boolean pot = false;
                try{pot = WorldCreator.getObj(body).actor.getParent().getName().equals("pot");}catch (Exception ignore){}

                if(pot){
                    foul = true;
                    fall(chessPlayer, body);
                }
            }
        };

        dragbar = worldScene.root.findActor("dragbar");
        dragger = worldScene.root.findActor("dragger");
        // minX is the leftmost allowed centre of the dragger; getChessDragXValid uses -minX as the
        // right limit, which assumes the bar is centred on x 0.
        minX = dragbar.getX(Align.left)+dragger.getWidth()/2;

        dragger.addListener(new ClickListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The striker sleeps while it follows the slider, and checkChessPlayerDragCollide
                // wakes it again.
                chessPlayerComponent.body.setAwake(false);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);

                float valid = getChessDragXValid(event.getStageX());
                dragger.setX(valid,Align.center);
                updateChessPlayerBodyByDragger();
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                // On release the striker is nudged sideways until it no longer sits on a piece.
                checkChessPlayerDragCollide();
            }
        });

        dragPosBot = ((Group)worldScene.root.findActor("dragPos")).findActor("bot");
        dragPosTop = ((Group)worldScene.root.findActor("dragPos")).findActor("top");

        start();

        setSkin(skin);
    }

    void fall(Actor actor, Body body){
        BodyComponent bc = GameObjectUtils.getGameObjectFromActor(actor).getComponent(BodyComponent.class);
        bc.setActive(false);
        // The striker is no piece: onTurn brings it back, and its name would count it as red.
        if(actor!=chessPlayer)pottedChess.add(actor);

        // Posted to run later, so the body is put to sleep outside the contact callback that calls
        // fall.
        Gdx.app.postRunnable(() -> bc.body.setAwake(false));

        // pos is the pot's position: the actor slides to the pot centre over 0.2 seconds, fades
        // out, then is hidden.
        Vector2 pos = body.getPosition();
        GSound.playEffect("drop2");

        actor.addAction(Actions.sequence(
                Actions.parallel(
                    Actions.moveToAligned(pos.x,pos.y, Align.center,0.2f)
                ),
                Actions.fadeOut(0.2f),
                Actions.visible(false))
        );
    }

    /**
     * Clamps to the range from minX to -minX; with a bar starting at -3 and a dragger 0.6 wide,
     * the centre stays within -2.7 to 2.7.
     */
    float getChessDragXValid(float input){
        return MathUtils.clamp(input,minX,-minX);
    }

    /**
     * Returns the first potted actor of the given colour, or null when there is none.
     */
    Actor getPotted(Type type){
        for(Actor a:pottedChess)
            if(getType(a)==type)
                return a;


        return null;
    }

    /**
     * Any name other than white or black counts as red.
     */
    public Type getType(Actor a){
        String name = a.getName();
        if(name.equals("white"))return Type.WHITE;
        else if(name.equals("black"))return Type.BLACK;

        return Type.RED;
    }
    /**
     * True if this shot potted a piece of the shooter's colour, or potted red once all nine of the
     * shooter's pieces are already down.
     */
    boolean havePottedRight(){
        for(Actor a:potted){
            Type type = getType(a);
            if(turn==type.ordinal())return true;
            else if (type == Type.RED && isPottedAll(turn))return true;
        }

        return false;
    }
    public boolean isBlackTurn() {
        return !isWhiteTurn();
    }

    public boolean isWhiteTurn() {
        return turn == 0;
    }

    /**
     * Two stages: first the end check, which shows the result and returns without setting up a
     * shot; otherwise the board is prepared for the shooter in turn.
     */
    public void onTurn(){
            if(checkEnd()){
                // The winner is the player whose pieces are all down, who need not be the shooter.
                String winner = getPlayerName(isPottedAll(turn)?turn:(turn==0?1:0)) + " WIN";
                ChallengeUtils.onEnd(new CompletedChallenge().setStar(2).setText(winner).setGameUI(this).setReplay(this::replay));
                EventDispatcher.dispatch(EventType.END_GAME);
                return;
            }

        // Red that went down without ending the game goes back to the centre and no longer counts
        // as potted.
        Actor chessRed = getPotted(Type.RED);
        if(chessRed!=null){
            active(chessRed);
            BodyComponent bodyComponent = GameObjectUtils.getGameObjectFromActor(chessRed).getComponent(BodyComponent.class);
            bodyComponent.body.setTransform(0,0,0);
            pottedChess.removeValue(chessRed, true);
        }

        // The slider's parent is mirrored across y 0: below for white (turn 0), above for black.
        dragger.getParent().setY(Math.abs(dragger.getParent().getY())*(turn==0?-1:1));

        chessPlayer.setTouchable(Touchable.enabled);
        dragger.setTouchable(Touchable.enabled);
        dragger.setX(0,Align.center);
        updateChessPlayerBodyByDragger();
        // The centred start spot may be covered by a piece, so the overlap search runs at every
        // turn.
        checkChessPlayerDragCollide();

        aim.setVisible(false);
        // A striker hidden by fall after a foul is shown and enabled again here.
        if(!chessPlayer.isVisible())active(chessPlayer);

        // The current player's marker is drawn at 1.2 times normal size and the other at normal
        // size.
        findActor("turn"+(turn==0?1:0)).setScale(1);
        findActor("turn"+turn).setScale(1.2f);
    }

    private void replay() {
        loadLevel();
        start();
    }
    /**
     * Only one effect every 0.3 seconds: many contacts in a single collision burst produce a
     * single sound.
     */
    void playSound(String key){
        if(!canPlay)return;
        canPlay = false;
        GSound.playEffect(key);
        addAction(Actions.delay(0.3f,Actions.run(()->canPlay = true)));
    }

    /**
     * Clears the pieces waiting in pottedChess, gives the first turn to white and zeroes both
     * scores before the first onTurn.
     */
    void start(){
        pottedChess.clear();
        turn = 0;
        for(int i=0;i<scores.length;i++)scores[i] = 0;
        updateScore();
        onTurn();
    }

    void switchTurn(){
        turn = turn==0?1:0;
    }

    /**
     * The striker keeps its angle and takes its x from the slider and its y from the bottom or top
     * marker, depending on whose turn it is.
     */
    void updateChessPlayerBodyByDragger(){
        Actor dragPos = turn == 0?dragPosBot:dragPosTop;
        chessPlayerBody.setTransform(dragger.getX(Align.center),dragPos.getY(Align.center),chessPlayerBody.getAngle());
    }

    void updateScore(){
        for(int i=0;i<scores.length;i++)
            lbScores[i].setText(scores[i]+"");
    }

    /**
     * Index 0 is white and any other index is black, the same mapping as turn.
     */
    String getPlayerName(int index){
        return index==0?"WHITE":"BLACK";
    }
}
