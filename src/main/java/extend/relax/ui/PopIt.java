/*
 * Runs a level-based drag-and-pop puzzle. loadView wires the scene's "ui" and "levels" groups, a
 * scroll picker and a TimeChallenge, then loadLevel clones the chosen level template into grLevel.
 * Each slot piece is hidden and gets a scaled draggable copy in a tray; dragging a copy near its
 * slot removes the copy and reveals the slot. When the tray empties, the bubbles start reacting to
 * the pointer, and revealing all of them calls win. levelId is shared by the picker, the replay
 * callback and loadLevel, which wraps it back to zero past the last level.
 */
package extend.relax.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import editor.object.ActorParser;

import extend.eventsystem.EventType;
import extend.relax.challenge.TimeChallenge;
import extend.relax.ui.other.GameConfig;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;
import editor.util.GUI;

import extend.eventsystem.EventDispatcher;

public class PopIt extends LoadableUI{
    /**
     * Holds only the current level clone and its piece tray; loadLevel empties it on every load.
     */
    Group grLevel;
    /**
     * Template group whose children are the levels, indexed by levelId.
     */
    Group levelData;
    TimeChallenge challenge;
    int levelId;

    /**
     * END_GAME is dispatched at once, but challenge.end() only runs after GameConfig.DELAY_POPUP
     * through delay.
     */
    private void win() {
        GSound.playEffect("popit_success");
        delay(GameConfig.DELAY_POPUP, () -> {
            challenge.end();
        });
        EventDispatcher.dispatch(EventType.END_GAME);
    }

    /**
     * Reports the index as text, e.g. level 3 gives "3".
     */
    @Override
    public String getLevelId() {
        return levelId+"";
    }

    /**
     * The challenge is restarted before the level is built, so both the picker and replay restart
     * timing.
     */
    public void loadLevel() {
        challenge.start();
        onTrackStartLevel();
        // With 5 templates, a replay from levelId 4 increments it to 5, which wraps here to level
        // 0.
        if(levelId>=levelData.getChildren().size)
            levelId = 0;
        GSound.playEffect("popit_next");
        // The tray is a child of grLevel, so this also drops any copies left from the previous
        // level.
        grLevel.clearChildren();
        Group level = ActorParser.cloneActor(levelData.getChild(levelId));
        level.setVisible(true);
        Group pieces = level.findActor("pieces");
        Group bubbles = level.findActor("bubbles");
        // Slots and bubbles start fully transparent; alpha 1 later marks a placed piece or a
        // popped bubble.
        for (Actor piece : pieces.getChildren()) {
            piece.getColor().a =0;
        }
        for (Actor bubble : bubbles.getChildren()) {
            bubble.getColor().a =0;
        }
        grLevel.addActor(level);
        Group piecesTray = GActor.group().parent(grLevel).get();
        for (int i = 0; i < pieces.getChildren().size; i++) {
            Actor piece = pieces.getChild(i);
            Actor dragActor = ActorParser.cloneActor(piece);
            dragActor.getColor().a=1;
            // Scales each copy to 60 units tall, e.g. a 120-high piece gets scale 0.5.
            float scale = 60f/dragActor.getHeight();
            // Copies are centred at (-250,-320) and then shifted 150 right per index, so the third
            // copy (i=2) is moved 300 to the right.
            GActor.get(dragActor)
                    .parent(piecesTray)
                    .pos(-250,-320,Align.center)
                    .moveX(i*150).origin(Align.center).scl(scale);

            dragActor.addListener(new ClickListener() {
                float grabOffsetX;
                float grabOffsetY;
                // Stage positions are captured once when the listener is built: homePos is the
                // slot's target and actorPos is where the copy returns on release.
                Vector2 homePos = new Vector2(GUI.actorStagePos(piece));
                Vector2 actorPos = new Vector2(GUI.actorStagePos(dragActor));
                Vector2 dragPos = new Vector2();

                // Runs once the tray is empty; it shows a tip and arms every bubble.
                private void popAllBubbles() {
                    Actor popItTip = GActor.get(UIUtils.getTextGuide("POP ALL BUBBLES TO COMPLETE"))
                            .color(Color.WHITE)
                            .get();
                    GActor.get(popItTip).parent(grLevel);
                    UIUtils.actionGuide(popItTip);
                    GSound.playEffect("popit_success");
                    // A one-element array lets each bubble's anonymous listener increment one
                    // shared counter.
                    int[] poppedCount = {0};
                    for (Actor pop : bubbles.getChildren()) {
                        GActor.get(pop).addListener(new ClickListener() {
                            @Override
                            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                                // Pointer entry, not a click, pops a bubble; clearing its
                                // listeners stops a later entry from counting the same bubble
                                // twice.
                                super.enter(event, x, y, pointer, fromActor);
                                popItTip.remove();
                                pop.getColor().a=1;
                                pop.clearListeners();
                                poppedCount[0]++;
                                GSound.playEffect("popit_pop");
                                GActor.particle("bubble.p").parent(grLevel).pos(pop).moveY(50).get();
                                // With 12 bubbles, win fires on the twelfth distinct pop.
                                if(poppedCount[0] == bubbles.getChildren().size){
                                    win();
                                }
                            }
                        });
                    }
                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    //Remember where the piece was grabbed relative to its centre
                    dragActor.setScale(1);
                    // The offset is measured from the centre (Align.center), so the piece keeps its
                    // grip point instead of jumping under the finger.
                    grabOffsetX = event.getStageX() - dragActor.getX(Align.center);
                    grabOffsetY = event.getStageY() - dragActor.getY(Align.center);
                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    super.touchDragged(event, x, y, pointer);
                    //Snap the piece into its slot once it is dragged close enough
                    dragPos.set(event.getStageX()-grabOffsetX, event.getStageY()-grabOffsetY);
                    // The snap radius is 20 stage units. The copy is removed before the tray size
                    // is read, so placing the last piece sees size 0 and starts the bubble phase.
                    if(dragPos.dst(homePos) < 20){
                        dragPos.set(homePos);
                        dragActor.remove();
                        piece.getColor().a =1f;
                        if(piecesTray.getChildren().size == 0)
                            popAllBubbles();
                        GSound.playEffect("popit_drop");
                    }
                    dragActor.setPosition(dragPos.x, dragPos.y, Align.center);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Releasing without a snap sends the copy back to its tray scale and starting
                    // position.
                    super.touchUp(event, x, y, pointer, button);
                    GActor.get(dragActor).scl(scale).pos(actorPos);
                }
            });
        }
    }

    @Override
    public void loadView() {
        // Sets the orientation before the view is built.
        UIUtils.setOrientation(true);
        Actor ui = this.clone.findActor("ui");
        addActor(ui);
        ui.setVisible(true);
        Group grView = findActor("grView");
        // The level and tray are created inside grView, so they render within the scene's view
        // group.
        grLevel = GActor.group().parent(grView).get();
        levelData = this.clone.findActor("levels");
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        // Picking an entry in the scroll list sets levelId and reloads; cloned list items are left
        // unchanged.
        UIUtils.setScroll(this, levelData, new UIUtils.ISetScroll() {
            @Override
            public void onSetId(int id) {
                levelId = id;
                loadLevel();
            }

            @Override
            public void onSetCloneItem(Group item) {
            }
        });
        levelId = 0;
        // Milestones 10, 20 and 30, with no revive; replay advances to the next level.
        challenge = (TimeChallenge) new TimeChallenge(this)
                .setMileStone(10,20,30)
                .canRevive(false)
                .cbReplay(() -> {
                    levelId++;
                    loadLevel();
                });
        loadLevel();
    }
}
