package extend.relax;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;

import app.RelaxApp;
import editor.util.GUI;
import extend.relax.ui.MenuUI;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.SceneAssetLoader;
import extend.relax.ui.popup.GuidePopup;
import extend.relax.ui.popup.PopupWithSetting;
import game.core.scene2d.UI;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/**
 * Starts the real program once for all tests (in a window; under Xvfb on a machine without a
 * display), waits until it shows its menu, and drives it: code runs on the program's thread,
 * frames pass, input is fired at actors.
 */
public class Harness {
	private static Thread thread;

	public static synchronized void start() {
		if (thread != null)
			return;
		CountDownLatch started = new CountDownLatch(1);
		thread = new Thread(() -> {
			Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
			config.setWindowedMode(360, 640);
			config.disableAudio(true);
			config.setForegroundFPS(60);
			try {
				config.setPreferencesConfig(java.nio.file.Files.createTempDirectory("prefs").toString(), Files.FileType.Absolute);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
			new Lwjgl3Application(new RelaxApp() {
				@Override
				public void create() {
					super.create();
					started.countDown();
				}
			}, config);
		}, "program");
		thread.setDaemon(true);
		thread.start();
		await(started);
		current(MenuUI.class);
	}

	/**
	 * Runs r on the program's thread and waits for it.
	 */
	public static void run(Runnable r) {
		get(() -> {
			r.run();
			return null;
		});
	}

	public static <T> T get(Supplier<T> supplier) {
		if (Thread.currentThread() == thread)
			return supplier.get();
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Throwable> error = new AtomicReference<>();
		CountDownLatch done = new CountDownLatch(1);
		Gdx.app.postRunnable(() -> {
			try {
				result.set(supplier.get());
			} catch (Throwable t) {
				error.set(t);
			}
			done.countDown();
		});
		await(done);
		if (error.get() != null)
			throw new AssertionError(error.get());
		return result.get();
	}

	/**
	 * Lets n frames pass.
	 */
	public static void frames(int n) {
		for (int i = 0; i < n; i++)
			run(() -> {
			});
	}

	/**
	 * Lets the given seconds of play pass.
	 */
	public static void seconds(float s) {
		long end = System.currentTimeMillis() + (long) (s * 1000);
		while (System.currentTimeMillis() < end)
			frames(1);
	}

	/**
	 * Opens a screen the way the program does and waits until it is shown.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends LoadableUI> T open(Class<T> type) {
		run(() -> SceneAssetLoader.showUI(type));
		return current(type);
	}

	/**
	 * Waits until the current screen is of that type and returns it.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends LoadableUI> T current(Class<T> type) {
		waitFor(() -> type.isInstance(LoadableUI.currentGame) && LoadableUI.currentGame.getStage() != null);
		return (T) get(() -> LoadableUI.currentGame);
	}

	/**
	 * Lets frames pass until the condition holds, for at most ten seconds.
	 */
	public static void waitFor(Supplier<Boolean> condition) {
		for (int i = 0; i < 600; i++) {
			if (get(condition))
				return;
			frames(1);
		}
		throw new AssertionError("condition not met");
	}

	/**
	 * The shown UI of that type, or null.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends UI> T shown(Class<T> type) {
		return get(() -> {
			for (Actor actor : all())
				if (type.isInstance(actor))
					return (T) actor;
			return null;
		});
	}

	private static Actor[] all() {
		com.badlogic.gdx.utils.Array<Actor> actors = new com.badlogic.gdx.utils.Array<>();
		collect(game.core.init.GStage.get().getStage().getRoot(), actors);
		if (UI.uiGroup.getStage() != game.core.init.GStage.get().getStage())
			collect(UI.uiGroup, actors);
		return actors.toArray(Actor.class);
	}

	private static void collect(Group group, com.badlogic.gdx.utils.Array<Actor> actors) {
		for (Actor child : group.getChildren()) {
			actors.add(child);
			if (child instanceof Group)
				collect((Group) child, actors);
		}
	}

	public static <T extends Actor> T find(Group group, String name) {
		return get(() -> {
			T actor = group.findActor(name);
			if (actor == null)
				throw new AssertionError("no actor " + name);
			return actor;
		});
	}

	/**
	 * The game's pause button opens the pause popup, whose first button continues; its guide
	 * button opens the guide, whose first button closes it.
	 */
	public static void pauseAndGuide(Actor game) {
		click(find((Group) game, "icon_setting"));
		waitFor(() -> shown(PopupWithSetting.class) != null);
		click(find(shown(PopupWithSetting.class), "bt1"));
		waitFor(() -> shown(PopupWithSetting.class) == null);
		click(find((Group) game, "btn_tut"));
		waitFor(() -> shown(GuidePopup.class) != null);
		click(find(shown(GuidePopup.class), "bt1"));
		waitFor(() -> shown(GuidePopup.class) == null);
	}

	/**
	 * Presses at the first stage point, drags through the others and lets go at the last, through
	 * the program's input as a finger would. It is pointer 1, apart from the fired touches.
	 */
	public static void finger(Stage stage, Vector2... points) {
		run(() -> {
			InputProcessor input = Gdx.input.getInputProcessor();
			for (int i = 0; i < points.length; i++) {
				Vector2 s = stage.stageToScreenCoordinates(new Vector2(points[i]));
				if (i == 0)
					input.touchDown((int) s.x, (int) s.y, 1, 0);
				else
					input.touchDragged((int) s.x, (int) s.y, 1);
				if (i == points.length - 1)
					input.touchUp((int) s.x, (int) s.y, 1, 0);
			}
		});
	}

	/**
	 * Presses and releases at the actor's centre, once running animations have ended.
	 */
	public static void click(Actor actor) {
		seconds(0.4f);
		Vector2 p = get(() -> centre(actor));
		touch(actor, InputEvent.Type.touchDown, p);
		touch(actor, InputEvent.Type.touchUp, p);
	}

	public static Vector2 centre(Actor actor) {
		return GUI.actorStagePos(actor);
	}

	/**
	 * Fires one touch event of the type at a stage point on the actor.
	 */
	public static void touch(Actor actor, InputEvent.Type type, Vector2 stagePoint) {
		run(() -> {
			InputEvent event = new InputEvent();
			event.setType(type);
			event.setStage(actor.getStage());
			event.setStageX(stagePoint.x);
			event.setStageY(stagePoint.y);
			event.setPointer(0);
			event.setButton(0);
			event.setTouchFocus(false);
			actor.fire(event);
		});
	}

	private static void await(CountDownLatch latch) {
		try {
			for (int i = 0; i < 600; i++)
				if (latch.await(100, TimeUnit.MILLISECONDS))
					return;
				else if (!thread.isAlive())
					throw new AssertionError("the program has stopped");
			throw new AssertionError("the program did not answer");
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
