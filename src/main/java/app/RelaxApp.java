/*
 * Window-size listeners are kept in a list; each one gets the current size when it is added and
 * again on every resize, after the main stage. Input goes through a multiplexer, and the frame
 * time is capped before anything acts.
 */
package app;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ScreenUtils;

import extend.relax.ui.MenuUI;
import extend.relax.ui.Preload;
import extend.relax.ui.other.GlobalVar;
import extend.relax.ui.other.RateController;
import extend.relax.ui.other.SceneAssetLoader;
import extend.relax.ui.other.StretchStage;
import extend.relax.ui.popup.RatePopup;
import extend.relax.ui.popup.SettingPopup;
import extend.world.util.WorldController;
import game.core.init.GStage;
import game.core.init.IStageUpdate;
import game.core.load.LoaderImp;
import game.core.scene2d.UI;

/**
 * The program: sets up the stage, the loader, the world and the shared popups, shows the loading
 * screen and then the menu. Each frame the world and then the main stage act and draw.
 */
public class RelaxApp extends ApplicationAdapter implements UpdateRegistry {
	/**
	 * Resize listeners, called in the order they were added.
	 */
	private final Array<IStageUpdate> resized = new Array<>();

	@Override
	public void create() {
		GStage.get().getStage().addActor(UI.uiGroup);
		LoaderImp.get();
		// add() resizes the world controller at once, so it has the window size before the first
		// frame.
		add(WorldController.get());
		// InputMultiplexer asks its processors in this order and stops at the first that handles
		// an event, so the main stage takes touches before StretchStage and the world stage.
		Gdx.input.setInputProcessor(new InputMultiplexer(GStage.get().getStage(), StretchStage.get(), WorldController.get().worldStage));
		GlobalVar.settingPopup = new SettingPopup();
		GlobalVar.ratePopup = new RatePopup();
		Preload.instance = new Preload();
		new RateController();
		SceneAssetLoader.showUI(MenuUI.class);
	}

	@Override
	public void render() {
		ScreenUtils.clear(0, 0, 0, 1);
		// Caps the step at 1/30 s: a 0.2 s stall is played as 0.0333 s, so the world slows down
		// instead of jumping.
		float delta = Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f);
		WorldController.get().update(delta);
		GStage.get().update(delta);
	}

	@Override
	public void resize(int width, int height) {
		// The main stage resizes first, then each registered listener.
		GStage.get().resize(width, height);
		for (IStageUpdate update : resized)
			update.resize(width, height);
	}

	@Override
	public void add(IStageUpdate update) {
		resized.add(update);
		// The immediate resize lets a listener added after startup match the current window.
		update.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}
}
