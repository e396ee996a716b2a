package extend.world.util;

import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;

/**
 * Box2D's debug drawing of the world's shapes and joints, over the world stage.
 */
public class WorldDebug {
	private static WorldDebug instance;
	private Box2DDebugRenderer renderer;
	private boolean active;

	public static WorldDebug get() {
		if (instance == null)
			instance = new WorldDebug();
		return instance;
	}

	public void active(boolean active) {
		if (active && renderer == null)
			renderer = new Box2DDebugRenderer();
		this.active = active;
	}

	/**
	 * Called by WorldController after the world stage is drawn.
	 */
	void render() {
		if (active)
			renderer.render(WorldController.get().world, WorldController.get().worldStage.getCamera().combined);
	}
}
