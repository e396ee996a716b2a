package game.core.scene2d;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * A Group that can be paused: while paused neither its own actions nor its children act.
 */
public class GGroup extends Group {
	private boolean pause;

	public void setPause(boolean pause) {
		this.pause = pause;
	}

	@Override
	public void act(float delta) {
		if (!pause)
			super.act(delta);
	}
}
