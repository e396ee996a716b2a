/*
 * Static helpers for the scene2d UI layer: popups with fade-in and fade-out, pause and menu
 * buttons, guide hints, horizontally scrolling item pickers with optional lock state, endlessly
 * scrolling backgrounds, and camera rotation across the three stages. Most helpers act on shared
 * singletons (GStage, WorldController, StretchStage, LoadableUI.currentGame), so they assume those
 * exist when called. curStage records which stage currently holds UI.uiGroup; setStretchStage and
 * setNormalStage switch it, and setScroll reads its height to place scroll panes.
 */
package extend.relax.ui.other;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntSet;

import editor.object.ActorParser;
import editor.provider.ToolProvider;
import editor.sceneloader.Scene;
import editor.util.GUI;

import extend.relax.ui.MenuUI;
import extend.relax.ui.guide.Guide;
import extend.relax.ui.popup.GuidePopup;
import extend.relax.ui.popup.Popup;
import extend.relax.utils.GTracker;
import extend.save.UserData;
import extend.world.util.WorldController;

import game.core.init.GStage;
import game.core.scene2d.GActor;
import game.core.scene2d.GGroup;
import game.core.scene2d.GSound;
import game.core.scene2d.UI;
import editor.util.AppType;

import java.util.Iterator;

import com.badlogic.gdx.Gdx;

import orientation.OrientationHelper;

import billing.PurchaseManager;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;
import static editor.object.ActorParser.actorToJson;
import static editor.object.ActorParser.cloneActor;

public class UIUtils
{
    /**
     * Callbacks for setScroll: onSetCloneItem gets each cloned item once while the list is built,
     * and onSetId gets the tapped item's index in itemGroup.
     */
    public interface ISetScroll
    {
        void onSetCloneItem(Group item);
        void onSetId(int id);
    }

    /**
     * Set to true by rotateGame and to false by resetCameraRotation().
     */
    public static boolean rotate;
    static final float BANNER_DST = 120;

    /**
     * Read once when the class loads, then kept in step with the stage that holds UI.uiGroup by
     * setStretchStage and setNormalStage.
     */
    public static Stage curStage = GStage.get().getStage();

    /**
     * Hides the actor for three seconds, then shows it.
     */
    public static void actionGuide(Actor actor)
    {
        actionGuide(actor, 3);
    }

    public static void addActorToWorld(Actor actor)
    {
        // The actor is both added to the world stage and registered with the WorldController.
        WorldController.get().worldStage.addActor(actor);
        WorldController.get().setWorldActors(actor);
    }

    public static void addOverlay(Group parent)
    {
        Actor overlay = UI.getOverlay();
        // The shared overlay is moved into the given parent, sized to fill it, and sent to the
        // back so it sits behind that parent's other children.
        GActor.get(overlay).parent(parent).visible(true).stretch().pos(0, 0);
        overlay.toBack();
    }

    public static void addRotater(final Actor actor)
    {
        actor.addListener(new ClickListener()
        {
            // The pivot is read once, when the listener is created, so moving the actor afterwards
            // does not move the centre of rotation.
            Vector2 startVec = new Vector2();
            Vector2 currentVec = new Vector2();
            Vector2 pivot = GUI.actorStagePos(actor);
            float startRotation, totalRotation;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                totalRotation = 0;
                GActor.get(actor).clearAction();

                // Both vectors are measured from the pivot in stage coordinates, so the angle
                // between them is the finger's turn around the actor.
                startVec.set(event.getStageX(), event.getStageY()).sub(pivot);
                startRotation = actor.getRotation();

                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer)
            {
                super.touchDragged(event, x, y, pointer);
                currentVec.set(event.getStageX(), event.getStageY()).sub(pivot);
                // The cross product gives the sign and the dot product the cosine part, so atan2
                // yields the signed angle; start (1,0) and current (0,1) give crs 1 and dot 0,
                // atan2 is pi/2, and the actor turns 90 degrees counterclockwise.
                double crs = startVec.crs(currentVec);
                // radians to degrees
                float rotateBy = (float) Math.atan2(crs, startVec.dot(currentVec)) * MathUtils.radiansToDegrees;
                actor.rotateBy(rotateBy);
                totalRotation += rotateBy;
                // The start vector is reset after each drag event, so each event rotates only by
                // the angle moved since the previous one.
                startVec.set(event.getStageX(), event.getStageY()).sub(pivot);
            }
        });
    }

    public static Scene addSceneToWorld(String path)
    {
        Scene scene = new Scene(path);
        // Made visible before it is added, so the loaded scene root appears in the world at once.
        scene.root.setVisible(true);
        addActorToWorld(scene.root);
        return scene;
    }

    public static Actor blink(Actor actor)
    {
        // Each cycle lasts one second and repeats until the actor's actions are cleared.
        actor.addAction(forever(sequence(fadeIn(0.5f), fadeOut(0.5f))));
        return actor;
    }

    public static Actor btGuide(Actor button, LoadableUI ui)
    {
        // Decided once, when the button is set up: the guide map is looked up with the lowercased
        // simple class name of ui, and without an entry the popup is marked as coming soon.
        boolean contains = Guide.map.containsKey(ui.getClass().getSimpleName().toLowerCase());
        GActor.get(button).effBtn().addListener(() ->
        {
            // track
            GTracker.trackSelectContent(ui.getGameName(), "btn_guide");

            // The game is paused before the guide popup opens.
            ui.setPause(true);
            GuidePopup guidePopup = GuidePopup.showPopup().setData(ui);
            if (!contains)
                guidePopup.setComingSoon();

        }).get();
        return button;
    }

    public static Actor btMenu(Actor actor)
    {
        // The current game is captured at setup time, so tracking in the listener uses this game
        // even if currentGame changes later.
        final LoadableUI currentUI = LoadableUI.currentGame;
        return GActor.get(actor).effBtn().addListener(() ->
        {
            GTracker.trackSelectContent(currentUI.getGameName(), "btn_pause");
            setPause(true);
            // CONTINUE only unpauses; GO OUT shows a tracked full-screen display and then opens
            // the menu, which also unpauses.
            Popup.showPopupWithSetting()
                    .title("PAUSE").desc("BACK TO MENU?")
                    .bt1("CONTINUE", () -> setPause(false))
                    .bt2("GO OUT", () ->
                    {
                        GTracker.trackSelectContent(currentUI.getGameName() + "_main", "btn_quit_main");
                        showFullScreenCurrentQuitGame();
                        showMenu();
                    });
        }).get();
    }

    public static void fullWindow()
    {
        Gdx.graphics.setWindowedMode(2560, 1440);
    }

    public static Label getTextGuide(String s)
    {
        // A wrapped, top-aligned 500 by 200 label at half font scale that ignores touches, so it
        // never blocks input under it.
        return GActor.label(s, "font_stroke").wrap(true)
                .size(500, 200).alignLabel(Align.top).touchable(false)
                .pos(0, 0).fontScl(0.5f)
                .get();
    }

    public static float getWorldRotation(Actor actor)
    {
        // Adds up the rotations of the actor and every ancestor; for example 30 on the actor and
        // 45 on its parent gives 75 degrees. Scale and flips are not taken into account.
        float ret = actor.getRotation();
        Actor ancestor = actor.getParent();
        while (ancestor != null)
        {
            ret += ancestor.getRotation();
            ancestor = ancestor.getParent();
        }
        return ret;
    }

    public static void hidePopup(Actor actor)
    {
        // Input is turned off before the 0.3 second fade, so the popup cannot be tapped while it
        // disappears, and it is taken off its parent at the end.
        GActor.get(actor).clearAction().touchable(false).action(sequence(fadeOut(0.3f), removeActor()));
    }

    public static boolean isStretchStage()
    {
        return curStage instanceof StretchStage;
    }

    public static void resetCameraRotation()
    {
        // All three cameras go back to the default facing, not only the game stage's camera.
        rotate = false;
        resetCameraRotation(GStage.get().getStage().getCamera());
        resetCameraRotation(WorldController.get().worldStage.getCamera());
        resetCameraRotation(StretchStage.get().getCamera());
    }

    public static void rotateGame()
    {
        if (!rotate)
        {
            AppType.isAndroid();
        }

        // setCamera resets each camera before rotating it, so calling this again still leaves
        // exactly 90 degrees instead of adding up.
        setCamera(GStage.get().getStage().getCamera(), 90);
        setCamera(WorldController.get().worldStage.getCamera(), 90);
        setCamera(StretchStage.get().getCamera(), 90);
        rotate = true;
        OrientationHelper.setAutoRotate(false);
    }

    public static Group scrollBackground(Actor actor)
    {
        return scrollBackground(actor, false);
    }

    public static Group scrollBackgroundVer(Actor actor, boolean tiled)
    {
        // The actor must already have a parent; the new container takes the actor's place at its
        // old z-index.
        Group parent = actor.getParent();
        final int zIndex = actor.getZIndex();

        final Group container = GActor.group().get();

        actor.setOrigin(Align.center);
        container.addActor(actor);

        // Three clones are made after the actor is moved, giving four children; the clones at
        // positions 1 and 3 are mirrored vertically, so neighbouring copies meet at matching
        // edges, and the centred origin keeps each flip in place.
        for (int i = 0; i < 3; i++)
        {
            Actor clone = cloneActor(actor);
            container.addActor(clone);
            clone.setScaleY(i % 2 == 0 ? -1 : 1);
        }
        // Child centres sit at -h, 0, h and 2h, where h is the actor height.
        container.getChild(0).setY(-actor.getHeight(), Align.center);
        container.getChild(1).setY(0, Align.center);
        container.getChild(2).setY(actor.getHeight(), Align.center);
        container.getChild(3).setY(actor.getHeight() * 2, Align.center);

        GStage stage = GStage.get();
        // Without tiled, the vertical bound is half the stage height; with tiled, half the width
        // is used. Either way 100 units of margin are added on each side.
        float max = tiled ? stage.halfStageW : stage.halfStageH;
        final float viewportMinV = -max - 100;
        final float viewportMaxV = max + 100;

        container.addAction(new Action()
        {
            float prevY;

            @Override
            public boolean act(float delta)
            {
                // Runs only on frames where the container's stage Y has changed since the last
                // frame; prevY starts at 0.
                float y = GUI.actorStagePos(container).y;
                if (prevY == y)
                    return false;
                // When Y decreases, the first child wraps to above the last once it has left the
                // lower bound; when Y increases, the last child wraps to below the first once it
                // has passed the upper bound.
                boolean right = y < prevY;
                prevY = y;

                Actor first = container.getChildren().first();
                Actor last = container.getChildren().peek();
                if (right)
                {
                    if (GUI.actorStagePos(first).y + first.getHeight() / 2 < viewportMinV)
                    {
                        first.setY(last.getY(Align.top), Align.bottom);
                        // toFront or toBack keeps the child order the same as the vertical order,
                        // so first() and peek() stay the lowest and highest copies.
                        first.toFront();
                    }
                }
                else
                {
                    float minY = GUI.actorStagePos(last).y - last.getHeight() / 2;
                    if (minY > viewportMaxV)
                    {
                        last.setY(first.getY(Align.bottom), Align.top);
                        last.toBack();
                    }
                }
                // Returning false keeps the action running for as long as the container exists.
                return false;
            }
        });

        parent.addActor(container);
        container.setZIndex(zIndex);

        return container;
    }

    public static void setBackgroundRotate(Actor actor)
    {
        // size() takes its arguments after stretch() has run, so the actor ends up with the
        // stretched width and height swapped.
        GActor.get(actor).stretch().size(actor.getHeight(), actor.getWidth()).pos(0, 0);
    }

    static void setCamera(Camera camera, float angle)
    {
        // Resetting first makes the angle absolute rather than added to any earlier rotation.
        resetCameraRotation(camera);
        camera.rotate(Vector3.Z, angle);
    }

    public static void setNormalStage()
    {
        // Does nothing unless the stretch stage is active, so repeated calls are harmless.
        if (!isStretchStage())
            return;

        // StretchStage stops being updated by GStage, and the UI group returns to the main stage
        // behind its other actors.
        GStage.get().updates.removeValue(StretchStage.get(), true);
        GStage.get().getStage().addActor(UI.uiGroup);
        UI.uiGroup.toBack();

        curStage = GStage.get().getStage();
    }

    public static void setOrientation(boolean hor)
    {
    }

    public static void setPause(boolean b)
    {
        // currentGame may be null, as when no game is loaded; the world is paused or resumed
        // either way.
        GGroup currentGame = LoadableUI.currentGame;
        if (currentGame != null)
            currentGame.setPause(b);
        WorldController.get().setPause(b);
    }

    public static void setPopupGoOut(Popup popup)
    {
        // autoHide is turned off, so bt1 needs its own listener to close the popup, while bt2
        // leaves for the menu.
        popup.autoHide(false)
                .bt2("GO OUT", () ->
                {
                    showFullScreenCurrentQuitGame();
                    showMenu();
                });
        GActor.get(popup.bt1).addListener(() -> popup.hide());
    }

    public static void setScroll(Group baseUI, Group ui, ISetScroll setScroll)
    {
        setScroll(baseUI, ui, setScroll, 20);
    }

    public static void setStretchStage()
    {
        if (isStretchStage())
            return;

        // StretchStage is added to GStage's update list and takes the UI group; the guard above
        // stops it from being added twice.
        GStage.get().updates.add(StretchStage.get());
        StretchStage.get().addActor(UI.uiGroup);

        curStage = StretchStage.get();
    }

    public static void showFullScreenCurrentQuitGame()
    {
        LoadableUI currentUI = LoadableUI.currentGame;
        if (currentUI != null)
            GTracker.showFullScreenAndTrack(currentUI.getGameName(), "quit");
    }

    public static void showMenu()
    {
        setPause(false);
        // The game is unpaused before the menu UI is shown.
        SceneAssetLoader.showUI(MenuUI.class);
    }

    public static void showPopup(Actor actor, Group parent)
    {
        // This overload also plays the swoosh sound as the popup opens.
        showPopup(actor, parent, false);
        GSound.playEffect("sfx_swooshing");
    }

    public static void showPopup(Actor actor, Group parent, boolean isPushFront)
    {
        // The popup ignores touches until its fade-in ends; with isPushFront the fade waits 0.5
        // seconds first.
        GActor.get(actor).parent(parent).visible(true).touchable(false)
                .clearAction().opacity(0).action(sequence(
                delay(isPushFront ? 0.5f : 0),
                fadeIn(0.3f), touchable(Touchable.enabled)
        ));
    }

    public static Vector2 stageToStagePos(Stage s1, Stage s2, Vector2 vector2)
    {
        // The same vector is changed in place and returned, passing through screen coordinates, so
        // the two stages may use different cameras and viewports.
        s1.stageToScreenCoordinates(vector2);
        s2.screenToStageCoordinates(vector2);
        return vector2;
    }

    public static Actor textFly(String text)
    {
        // The caller must add the label to a parent; it rises 100 units over 0.5 seconds and then
        // removes itself.
        return GActor.label(text)
                .font(ToolProvider.get().getFont("font_stroke"))
                .fontScl(1f).color(Color.WHITE)
                .action(sequence(moveBy(0, 100, 0.5f), removeActor()))
                .get();
    }

    public static Vector2 worldToUIPos(Vector2 v)
    {
        // Changes v in place, from world stage coordinates to main stage coordinates.
        return stageToStagePos(WorldController.get().worldStage, GStage.get().getStage(), v);
    }

    public static void actionGuide(Actor actor, float after)
    {
        // Hides the actor for after seconds, then shows it again.
        actor.addAction(sequence(visible(false), delay(after), visible(true)));
    }

    /**
     * Horizontal form of scrollBackgroundVer: the clones at positions 1 and 3 are mirrored on X,
     * centres sit at -w, 0, w and 2w, and copies wrap left or right as the container's stage X
     * changes.
     */
    public static Group scrollBackground(Actor actor, boolean tiled)
    {
        Group parent = actor.getParent();
        final int zIndex = actor.getZIndex();

        final Group container = GActor.group().get();

        actor.setOrigin(Align.center);
        container.addActor(actor);

        for (int i = 0; i < 3; i++)
        {
            Actor clone = cloneActor(actor);
            container.addActor(clone);
            clone.setScaleX(i % 2 == 0 ? -1 : 1);
        }
        container.getChild(0).setX(-actor.getWidth(), Align.center);
        container.getChild(1).setX(0, Align.center);
        container.getChild(2).setX(actor.getWidth(), Align.center);
        container.getChild(3).setX(actor.getWidth() * 2, Align.center);

        GStage stage = GStage.get();
        // tiled swaps in half the stage height for the horizontal bound; with a half width of 640,
        // for example, the bounds are -740 and 740.
        float max = tiled ? stage.halfStageH : stage.halfStageW;
        final float viewportMinX = -max - 100;
        final float viewportMaxX = max + 100;

        container.addAction(new Action()
        {
            float prevX;

            @Override
            public boolean act(float delta)
            {
                float x = GUI.actorStagePos(container).x;
                if (prevX == x)
                    return false;
                boolean right = x < prevX;
                prevX = x;

                Actor first = container.getChildren().first();
                Actor last = container.getChildren().peek();
                if (right)
                {
                    if (GUI.actorStagePos(first).x + first.getWidth() / 2 < viewportMinX)
                    {
                        first.setX(last.getX(Align.right), Align.left);
                        first.toFront();
                    }
                }
                else
                {
                    float minX = GUI.actorStagePos(last).x - last.getWidth() / 2;
                    if (minX > viewportMaxX)
                    {
                        last.setX(first.getX(Align.left), Align.right);
                        last.toBack();
                    }
                }
                return false;
            }
        });

        parent.addActor(container);
        container.setZIndex(zIndex);

        return container;
    }

    public static void resetCameraRotation(Camera camera)
    {
        camera.direction.set(0, 0, -1);
        camera.up.set(0, 1, 0);
        // The position is moved to the origin as well, not just the direction and up vectors.
        camera.position.set(0, 0, 0);
        camera.update();
    }

    public static void setScroll(Group nav, Group itemGroup, ISetScroll setScroll, float pad)
    {
        // scroll
        final ScrollPane scroll = nav.findActor("scroll");
        // The pane scrolls only horizontally, because vertical scrolling is turned off on the next
        // lines.
        Table table = GActor.table().get();

        scroll.setActor(table);
        scroll.setScrollingDisabled(false, true);

        // item
        Actor item = nav.findActor("item");
        // The nav's "item" actor serves as a template: it is saved as JSON and removed, so a
        // second call on the same nav finds no template.
        String json = actorToJson(item);
        item.remove();

        table.left().center();
        // col item ======
        for (int i = 0; i < itemGroup.getChildren().size; i++)
        {
            // One cell is built for each child of itemGroup; the cell's "view" placeholder gives
            // the cloned item its position and scale, and is then removed.
            Group clone = ActorParser.jsonToActor(json);
            clone.setOrigin(Align.center);
            table.add(clone).pad(pad);

            Actor view = clone.findActor("view");
            Group itemClone = cloneActor(itemGroup.getChild(i));
            GActor.get(itemClone).parent(clone).visible(true).pos(view).scl(view.getScaleX());

            final int i1 = i;
            GActor.get(clone).effBtn().addListener(() ->
            {
                // Sends the item's index in itemGroup, captured in i1 for the listener.
                setScroll.onSetId(i1);
            });

            setScroll.onSetCloneItem(itemClone);

            view.remove();
        }

        // position scroll pane above the bottom edge
        scroll.setY(-curStage.getHeight() / 2 + BANNER_DST);
    }

    /**
     * Item picker like setScroll that also tracks which item indexes are unlocked and shows each
     * cell's "lock" or "unlock" child to match.
     */
    public static class ScrollControl
    {
        public Table table;

        /**
         * Index 0 is always added on setScroll, so the first item is free.
         */
        public IntSet unlock = new IntSet();

        boolean checkUnlock(int i)
        {
            // An item counts as unlocked when the config flag unlocks everything, when the
            // purchase is premium, or when its index is in the unlock set.
            if (GameConfig.UNLOCK_ALL_ITEM)
                return true;
            return PurchaseManager.get().premium || unlock.contains(i);
        }

        public void setScroll(Group nav, Group itemGroup, ISetScroll setScroll, IntSet unlocked)
        {
            // add free
            if (unlocked != null)
                unlock = unlocked;
            else
                unlock = new IntSet();

            unlock.add(0);

            // scroll
            final ScrollPane scroll = nav.findActor("scroll");
            table = GActor.table().get();

            scroll.setActor(table);
            scroll.setScrollingDisabled(false, true);

            // item
            Actor item = nav.findActor("item");
            String json = actorToJson(item);
            item.remove();

            table.left().center();
            // col item ======
            for (int i = 0; i < itemGroup.getChildren().size; i++)
            {
                Group clone = ActorParser.jsonToActor(json);
                clone.setOrigin(Align.center);
                // A pad of -10 makes neighbouring cells overlap slightly.
                table.add(clone).pad(-10);

                Actor view = clone.findActor("view");
                Group itemClone = cloneActor(itemGroup.getChild(i));
                GActor.get(itemClone).parent(clone).visible(true).pos(view).scl(view.getScaleX());

                setScroll.onSetCloneItem(itemClone);

                // locked items are unlocked by watching a reward video
                final int i1 = i;
                final ScrollControl control = this;
                GActor.get(clone).effBtn().addListener(() ->
                {
                    if (control.checkUnlock(i1))
                        setScroll.onSetId(i1);

                    else
                    {
                        // A locked item is unlocked only from the second callback: its index is
                        // added, lock icons refresh, the item is selected, and user data is saved.
                        GTracker.showVideoRewardAndTrack(LoadableUI.currentGame.getGameName(), "unlock", () -> {}, () ->
                        {
                            control.unlock.add(i1);
                            control.update();

                            setScroll.onSetId(i1);

                            UserData.get().save();
                        });
                    }
                });

                view.remove();
            }

            // position scroll pane above the bottom edge
            scroll.setY(-curStage.getHeight() / 2 + BANNER_DST);

            // Lock icons are set once the table is fully built.
            update();
        }

        public void update()
        {
            Iterator<Actor> iterator = table.getChildren().iterator();
            while (iterator.hasNext())
            {
                Actor child = iterator.next();
                Group item = (Group) child;

                // The child's z-index within the table matches its creation index, which is also
                // its index in itemGroup; each cell must contain actors named "lock" and "unlock".
                boolean b = checkUnlock(child.getZIndex());
                item.findActor("unlock").setVisible(b);
                item.findActor("lock").setVisible(!b);
            }
        }
    }
}
