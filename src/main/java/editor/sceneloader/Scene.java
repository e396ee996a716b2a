package editor.sceneloader;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import editor.object.ActorParser;
import editor.object.GameObject;
import editor.object.GameObjectUtils;
import editor.object.component.Component;

/**
 * A scene built from JSON whose components are started.
 */
public class Scene {
	public Group root;

	public Scene(String json) {
		root = ActorParser.jsonToActor(json);
		instantiate(root);
	}

	/**
	 * Starts every component in the subtree, parents before children.
	 */
	public static void instantiate(Actor actor) {
		GameObject gameObject = GameObjectUtils.getGameObjectFromActor(actor);
		if (gameObject != null)
			for (Component component : gameObject.components.toArray(Component.class)) {
				component.start();
				component.running = true;
			}
		if (actor instanceof Group)
			for (Actor child : ((Group) actor).getChildren().toArray(Actor.class))
				instantiate(child);
	}
}
