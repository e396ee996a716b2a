package editor.object;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class GameObjectUtils {
	/**
	 * The GameObject that the scene parser attached to the actor, or null.
	 */
	public static GameObject getGameObjectFromActor(Actor actor) {
		Object object = actor.getUserObject();
		return object instanceof GameObject ? (GameObject) object : null;
	}
}
