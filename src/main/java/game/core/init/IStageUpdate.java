/*
 * Lets a system such as WorldController run each frame before GStage acts its stage.
 */
package game.core.init;

public interface IStageUpdate {
	void update(float delta);

	void resize(int width, int height);
}
