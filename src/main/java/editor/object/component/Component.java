package editor.object.component;

import com.badlogic.gdx.scenes.scene2d.Actor;

import editor.object.GameObject;

/**
 * A part attached to a scene node. Scenes name components by class, so every subclass needs a
 * public no-arg constructor; its non-transient fields are saved with the scene.
 */
public class Component {
	public transient Actor actor;
	public transient GameObject gameObject;
	/**
	 * Set once Scene.instantiate has started the component.
	 */
	public transient boolean running;
	public transient boolean active = true;

	/**
	 * Called when the scene is parsed, before the component is started.
	 */
	public void set(GameObject gameObject) {
		this.gameObject = gameObject;
		this.actor = gameObject.actor;
	}

	/**
	 * Called once when the node is instantiated into a running scene.
	 */
	public void start() {
	}

	/**
	 * Called every frame for started, active components.
	 */
	public void update(float dt) {
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
