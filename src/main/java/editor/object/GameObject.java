/*
 * Holds a scene node's saved components and a transient link to the actor they belong to.
 */
package editor.object;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import editor.object.component.Component;

/**
 * The components of one scene node, in scene order.
 */
public class GameObject {
	public Array<Component> components = new Array<>();
	public transient Actor actor;

	@SuppressWarnings("unchecked")
	public <T extends Component> T getComponent(Class<T> type) {
		// The first match in list order wins, subclasses included.
		for (Component component : components)
			if (type.isInstance(component))
				return (T) component;
		return null;
	}
}
