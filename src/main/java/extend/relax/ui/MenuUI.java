/*
 * Builds the home menu: a static registry maps each game class's simple name to the class, and
 * every child of the games group whose name matches a registry key becomes a button. The button
 * launches the game when its scene asset file exists, or offers a download otherwise. Each
 * button's setup is stored in cbReloads and run again after the download dialog completes.
 * loadView sizes and positions the game grid before recording slot positions, and restores the
 * scroll offset kept in the static scrollY. It also wires the bottom tabs to slide their pages in
 * and out, and keeps the star label in step with STAR_UPDATE events.
 */
package extend.relax.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.utils.SkeletonActor;

import editor.sceneloader.SceneUtils;

import extend.eventsystem.EventType;
import extend.relax.challenge.ChapterUI;
import extend.relax.ui.basketball.Basketball;
import extend.relax.ui.basketball.BasketballShoot;
import extend.relax.ui.basketball.DunkHit;
import extend.relax.ui.basketball.DunkShot;
import extend.relax.ui.basketball.FruitMaster;
import extend.relax.ui.birds.FlappyBird;
import extend.relax.ui.birds.SpikeDodge;
import extend.relax.ui.birds.animalrun.AnimalRun;
import extend.relax.ui.board.MemoryCard;
import extend.relax.ui.board.WoodenMemory;
import extend.relax.ui.board.caro.Caro;
import extend.relax.ui.board.tictactoe.BigEatSmall;
import extend.relax.ui.carrom.Carrom;
import extend.relax.ui.other.GlobalVar;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.SceneAssetLoader;
import extend.relax.ui.popup.Popup;
import extend.relax.ui.v2.BottleFlip;
import extend.relax.ui.v2.BuildingBlock;
import extend.relax.ui.v2.CakeJump;
import extend.relax.ui.v2.DinoJump;
import extend.relax.ui.v2.Duck;
import extend.relax.ui.v2.FindTheBall;
import extend.relax.ui.v2.HeroFly;
import extend.relax.ui.v2.HeroJump;
import extend.relax.ui.v2.ShootUp;
import extend.relax.ui.v2.SlachHero;
import extend.relax.ui.v2.StickHero;
import extend.relax.ui.v2.Whach;
import extend.relax.ui.v2.friendrope.FriendRope;
import extend.relax.utils.GTracker;
import extend.save.UserData;
import extend.world.util.WorldController;

import game.core.load.LoaderImp;
import game.core.load.serialize.AssetNode;
import game.core.scene2d.GActor;
import game.core.scene2d.GSound;
import game.core.util.Util;

import dialog.DialogHost;

import com.badlogic.gdx.Gdx;

import extend.eventsystem.EventDispatcher;
import extend.eventsystem.EventListener;
import extend.eventsystem.GameEvent;

import actions.ActionFactory;
import q5.UiMode;

import ads.AdManager;

public class MenuUI extends LoadableUI implements EventListener {

    /**
     * Candidate tracks for randomMusic; the first entry is also the fallback when a random pick is
     * not loaded.
     */
    public static Array<String> musicNames = Array.with("menu_music", "music_1", "music_2", "music_3");
    /**
     * Static so it outlives a MenuUI instance: the scroll pane writes it every frame and the next
     * loadView scrolls back to it.
     */
    static float scrollY;
    /**
     * Keys are simple class names and are matched against actor names in the games group, so two
     * classes with the same simple name would leave only the last one registered.
     */
    public static ObjectMap<String, Class> mapGame = new ObjectMap<>();
    static {
        addGame();
    }

    ChapterUI chapterView;
    Group grTop;
    public Group grStars;
    Group grGames;
    Group grBot;
    Group grView;
    /**
     * One setup runnable per game button; all are run again once the download dialog completes, so
     * a newly downloaded game switches from the download popup to play.
     */
    Array<Runnable> cbReloads = new Array<>();
    public static MenuUI instance;

    static void addGame() {
        Class[] classes = {
                PopIt.class,
                Candy.class,
                Cut.class,
                SugarCake.class,
                Slice.class,

                BigEatSmall.class,
                Caro.class,
                WoodenMemory.class,
                FindTheBall.class,
                Piano.class,
                Can.class,

                Chalk.class,
                Fidget.class,
                CakeJump.class,
                BuildingBlock.class,
                BottleFlip.class,

                FlappyBird.class,
                AnimalRun.class,
                SpikeDodge.class,

                Carrom.class,
                HanoiTower.class,
                MemoryCard.class,
                Whach.class,
                Tooth.class,
                HammerDance.class,

                DinoJump.class,
                StickHero.class,
                SlachHero.class,
                HeroJump.class,
                HeroFly.class,
                FriendRope.class,

                Catch.class,
                ShootUp.class,
                Duck.class,

                DunkHit.class,
                DunkShot.class,
                Basketball.class,
                BasketballShoot.class,
                FruitMaster.class,

                Road.class,
                Traffic.class,
        };
        for (Class aClass : classes) {
            addGame(aClass);
        }
    }
    static void addGame(Class type) {
        mapGame.put(type.getSimpleName(), type);
    }

    /**
     * Picks uniformly among registered games whose scene asset is present on disk.
     */
    public static void challenge() {
        Array<Class> al = new Array<>();
        for (Class aClass : mapGame.values()) {
            if (checkHaveAsset(aClass)) al.add(aClass);
        }
        playGame(al.random());
    }
    /**
     * The asset path is derived from the simple class name alone, so the registry key and the
     * asset pack share that name.
     */
    static boolean checkHaveAsset(Class type) {
        return SceneUtils.getAssetFile(SceneUtils.getAssetPathFromPackName(type.getSimpleName())).exists();
    }

    void btn(final Actor btn) {
        // Actors whose name has no registry entry are left untouched.
        final Class gameType = mapGame.get(btn.getName());
        if (gameType == null) return;
        Runnable cb = () -> {
            // Clearing listeners first lets the runnable be run again without stacking a second
            // play or download listener; the tracking listener is then added back.
            GActor.get(btn).clearListener().addListener(() -> GTracker.trackSelectContent("home", btn.getName()));
            if (checkHaveAsset(gameType)) {
                GActor.get(btn).effBtn().opacity(1).addListener(() -> {
                    playGame(gameType);
                }).unHideUIToRecord();
            } else {
                GActor.get(btn).opacity(0.5f).addListener(() -> {
                    Popup.showPopup()
                            .title("DOWNLOAD")
                            .desc("DOWNLOAD MORE GAMES TO PLAY")
                            .bt1("DOWNLOAD", () -> {
                                // The download dialog is opened only when the ad manager reports a
                                // connection; otherwise a notice popup is shown.
                                if (AdManager.getInstance().getConnection().isAvailable()) {
                                    DialogHost.instance.setOnComplete(() -> {
                                        for (Runnable cbReload : cbReloads) {
                                            cbReload.run();
                                        }
                                    }).show();
                                } else {
                                    Popup.showPopup()
                                            .desc("NO INTERNET CONNECTION")
                                            .bt1("CLOSE", () -> {

                                            });
                                }
                            })
                            .bt2("LATER", () -> {

                            });
                });
            }
        };
        // Kept so a later reload can run the same setup again, then run once now for the initial
        // state.
        cbReloads.add(cb);
        cb.run();
    }
    void comingSoon(Group btn) {
        GActor.get(btn.findActor("GLabel")).fontScl(0.3f).setText("COMING SOON...");
        GActor.get(btn).effBtn().addListener(() -> Util.showNotify("COMING SOON...")).unHideUIToRecord();
    }

    static void playGame(Class type) {
        // Switches to a random track before the game UI is shown.
        playMusic(randomMusic());
        SceneAssetLoader.showUI(type);
    }

    public static void playMusic(String name) {
        // Skips the call when the named track is already playing, so reopening the menu does not
        // restart its music.
        if (!GSound.music_name.equals(name)) {
            GSound.playMusic(name);
        }
    }
    /**
     * Returns the random name only when the loader has a node for it with a file handle. A missing
     * node (null from the map) or any other exception falls back to the first name, so an unloaded
     * "music_2" gives "menu_music".
     */
    static String randomMusic() {
        try {
            String key = musicNames.random();
            AssetNode assetNode = LoaderImp.get().mapNodes.get(key);
            if (assetNode.fileHandle != null) return key;
        } catch (Exception e) {

        }
        return musicNames.first();
    }

    /**
     * Maps each child's z-index to the position that slot held after resizeGrGame.
     */
    IntMap<Vector2> mapPosition = new IntMap<>();
    private void setMapPosition() {
        for (Actor child : grGames.getChildren()) {
            mapPosition.put(child.getZIndex(), new Vector2(child.getX(), child.getY()));
        }
    }

    /**
     * Each favourite found is sent to the back in list order, so with favourites [A, B], B ends at
     * index 0 and A at index 1. Every child is then moved to the recorded position for its new
     * index, so favourites fill the first slots. mapPosition must be filled before this runs.
     */
    private void setFavorites() {
        for (String fav : UserData.get().favoriteGame.games) {
            Actor find = grGames.findActor(fav);
            if (find == null) continue;
            find.toBack();
        }

        for (Actor child : grGames.getChildren()) {
            Vector2 position = mapPosition.get(child.getZIndex());
            child.setPosition(position.x, position.y);
        }
    }

    @Override
    public void loadView() {
        instance = this;
        addActor(clone);
        GSound.stopLoopSounds();
        ((SkeletonActor) findActor("logo")).getRenderer().setPremultipliedAlpha(false);
        final ScrollPane scrollPane = clone.findActor("scroll");
        scrollPane.setFadeScrollBars(false);
        scrollPane.getStyle().vScrollKnob = new TextureRegionDrawable(LoaderImp.getTextureRegion("roll"));
        GActor.get(findActor("btSettings")).effBtn().addListener(() -> {
            GlobalVar.settingPopup.show();
            GTracker.trackSelectContent("home", "btn_setting");
        });

        grView =  clone.findActor("grView");
        grGames = clone.findActor("grGames");
        for (Actor grGame : grGames.getChildren()) {
            // Every game button is forced to 150 by 150 before its listeners are set up.
            grGame.setSize(150, 150);
            btn(grGame);
        }
        scrollPane.setActor(grGames);
        // Only vertical scrolling is enabled.
        scrollPane.setScrollingDisabled(true, false);

        // Must run before setMapPosition so the recorded slot positions include the upward shift.
        resizeGrGame();

        setMapPosition();
        // remember the scroll position so the list is restored when the menu is shown again
        scrollPane.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                scrollY = scrollPane.getVisualScrollY();
                // Returning false keeps this action alive for as long as the scroll pane exists.
                return false;
            }
        });
        // Layout first so the pane knows its scroll limits, then the saved offset is applied and
        // the visual scroll jumps there without animating.
        scrollPane.layout();
        scrollPane.setScrollX(0);
        scrollPane.setScrollY(scrollY);
        scrollPane.updateVisualScroll();


        playMusic("menu_music");

        updateView();
        UiMode.setActive(true);

        GActor.get(findActor("btChallenge")).hideUIToRecord().action(ActionFactory.highlight()).addListener(() -> {
            challenge();
            GTracker.trackSelectContent("home", "btn_challenge");
        });

        grBot = findActor("bottom");
        GActor.get(grBot.findActor("btPlay")).effBtn().addListener(() -> {
            GTracker.trackSelectContent("chapter","btn_play");
        });
        GActor.get(grBot.findActor("btDecor")).effBtn().addListener(() -> {
            GTracker.trackSelectContent("chapter","btn_decor");
        });

        chapterView = new ChapterUI().setMenuUI(this);
        // The chapter view is added to the content group hidden; chooseTab decides which page
        // shows.
        chapterView = GActor.get(chapterView).parent(grView).visible(false).get();


        Group grTabButton = grBot.findActor("btns");
        setTab(grTabButton, grView);
        // The first four game buttons get the entrance bounce; tab 0 is then selected.
        transition();
        chooseTab(grTabButton, grView, 0);

        grTop = findActor("top");

        grStars = grTop.findActor("grStars");
        lbStar = grStars.findActor("lbStar");
        updateStar();

        // The registration is removed lazily in onNotify once this menu has left the stage.
        EventDispatcher.register(this, EventType.STAR_UPDATE);
    }

    /**
     * Assumes at least four games. Button i starts at scale 0 and bounces to full size after i*0.1
     * s, giving a stagger of 0, 0.1, 0.2 and 0.3 s.
     */
    private void transition() {
        for (int i = 0; i < 4; i++) {
            GActor.get(grGames.getChild(i)).scl(0).action(Actions.sequence(
                    Actions.delay(i*0.1f),
                    Actions.scaleTo(1,1, 0.5f, Interpolation.bounceOut)
            ));
        }

    }

    void updateView() {

    }

    void hideButtonTab (Group group) {
        // Unselected buttons sit at y -468 while selected ones rise to -447. The first child's
        // alpha marks selection: 0 here and 1 when shown.
        GActor.get(group).clearAction().action(Actions.moveTo(group.getX(), -468, 0.3f));
        group.getChildren().get(0).getColor().a = 0;
    }
    void hideContentTab(Group group, boolean right) {
        // A true flag gives -720, so tab 0's page leaves to the left and any other page leaves to
        // the right; it is made invisible once it is off screen.
        float distance = 720 * (right ? -1 : 1);
        GActor.get(group).clearAction().visible(true).x(0).action(Actions.sequence(
                Actions.moveTo(distance,0, 0.3f),
                Actions.visible(false)
        ));
    }

    void showButtonTab(Group group) {
        GActor.get(group).clearAction().action(Actions.moveTo(group.getX(), -447, 0.3f));
        group.getChildren().get(0).getColor().a = 1;
    }

    void showContentTab(Group group, boolean right) {
        // The page starts 720 units off screen on the same side it would leave to, then slides to
        // x 0 over 0.3 s.
        float distance= 720 * (right ? -1 : 1);
        GActor.get(group).clearAction().x(distance).visible(true).action(Actions.moveTo(0, 0, 0.3f));
    }

    private void setTab(Group tabButton, Group tabContent) {
        for (int i = 0; i < tabButton.getChildren().size; i++) {
            final int id = i;
            // Button i selects page i; buttons and pages are paired by child index.
            GActor.get(tabButton.getChild(i)).hideUIToRecord().addListener(() -> chooseTab(tabButton, tabContent, id));
        }
    }

    private void chooseTab(Group tabButton, Group tabContent, int id) {
        // A page is matched by its z-index, which is also used to pick its button, so both groups
        // must keep the same order.
        for (Actor tabCont : tabContent.getChildren()) {
            int currIndex = tabCont.getZIndex();
            if (tabCont.getZIndex() == id) {
                showButtonTab((Group) tabButton.getChild(currIndex));
                showContentTab((Group) tabContent.getChild(currIndex), currIndex == 0);

            } else {
                hideButtonTab((Group) tabButton.getChild(currIndex));
                hideContentTab((Group) tabContent.getChild(currIndex), currIndex == 0);
            }

        }

    }

    // grows the games group to fit its children and shifts them to keep the top spacing
    void resizeGrGame() {
        float from = grGames.getChild(0).getY();
        float space = grGames.getHeight() - from;
        float down = from - grGames.getChild(grGames.getChildren().size - 1).getY();
        grGames.setHeight(down + 800);
        from = grGames.getHeight() - space - grGames.getChild(0).getY();
        for (Actor child : grGames.getChildren()) {
            child.moveBy(0, from);
        }
    }

    @Override
    public void reload() {
        super.reload();
        // The world controller is cleared on each reload.
        WorldController.get().clear();
    }

    public void hideTop(Actor actor) {
        // Slides up 300, holds for 2 s, then slides back, so the actor returns to its start after
        // 3 s.
        GActor.get(actor).visible(true).action(Actions.sequence(
                Actions.moveBy(0, 300, 0.5f),
                Actions.delay(2),
                Actions.moveBy(0, -300, 0.5f)
        ));
    }
    public void hideBot(Actor actor) {
        // Same timing as hideTop, but 600 units downward.
        GActor.get(actor).visible(true).action(Actions.sequence(
                Actions.moveBy(0, -600, 0.5f),
                Actions.delay(2),
                Actions.moveBy(0, 600, 0.5f)
        ));
    }

    public void hideUI() {
        // Hides both bars at once, with no animation.
        hideUI(grBot);
        hideUI(grTop);
    }

    public void hideUIAndShow() {
        hideBot(grBot);
        hideTop(grTop);
        hideBot(chapterView.btns);
    }

    @Override
    public void onTrackStartLevel() {

    }

    @Override
    public void onTrackLeaveGame() {

    }

    @Override
    public void onTrackEnterGame() {

    }

    @Override
    public void onTrackStopGame(StopReason reason) {

    }
    public void hideUI(Actor actor) {
        GActor.get(actor).clearAction().visible(false);
    }
    void setComingSoon(Actor find) {
        // Every game button from the found actor's index to the end of the list is switched to the
        // coming-soon state.
        if (find == null) return;
        for (int i = find.getZIndex(); i < grGames.getChildren().size; i++) {
            comingSoon((Group) grGames.getChildren().get(i));
        }
    }

    Label lbStar;
    private void updateStar() {
        lbStar.setText(UserData.get().chapterData.star);
    }
    @Override
    public void onNotify(GameEvent event) {
        // Once the menu is off the stage it stops listening. The unregister is posted to the next
        // frame instead of being done inside this dispatch.
        if (getStage() == null) {
            Gdx.app.postRunnable(() -> {
                EventDispatcher.unregister(this);
            });
            return;
        }
        switch (event.type) {
            case STAR_UPDATE:
                updateStar();
                break;
        }
    }
    @Override
    public void show() {
        super.show();
        // MENU_SHOW is dispatched only after the base show has run.
        EventDispatcher.dispatch(EventType.MENU_SHOW);
    }
}
