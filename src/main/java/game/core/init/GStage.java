package game.core.init;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

/**
 * The main stage: a centre-origin camera over the design size, extended to the window's aspect.
 * Each frame it runs its updates, then acts and draws, so its popups show over them.
 */
public class GStage {
	private static GStage instance;
	public static ShapeRenderer shapeRenderer;
	public float stageW, stageH, halfStageW, halfStageH;
	public Array<IStageUpdate> updates = new Array<>();
	private final Stage stage;

	public static GStage get() {
		if (instance == null)
			instance = new GStage();
		return instance;
	}

	private GStage() {
		stage = new Stage(new ExtendViewport(Config.WIDTH, Config.HEIGHT));
		shapeRenderer = new ShapeRenderer();
		resize(Math.round(Config.WIDTH), Math.round(Config.HEIGHT));
	}

	public Stage getStage() {
		return stage;
	}

	public void update(float delta) {
		for (IStageUpdate update : updates.toArray(IStageUpdate.class))
			update.update(delta);
		stage.act(delta);
		stage.draw();
	}

	public void resize(int width, int height) {
		stage.getViewport().update(width, height);
		stageW = stage.getViewport().getWorldWidth();
		stageH = stage.getViewport().getWorldHeight();
		halfStageW = stageW / 2;
		halfStageH = stageH / 2;
		stage.getCamera().position.set(0, 0, 0);
		stage.getCamera().update();
	}
}
