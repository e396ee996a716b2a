package game.core.scene2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import editor.util.GUI;

/**
 * A screen or popup. The constructor makes the overlay and then calls load(); show() puts a
 * parentless UI into uiGroup and animates it in, hide() animates it out and detaches it.
 */
public class UI extends GGroup {
	/**
	 * Holds the shown screens; the start puts it on the main stage.
	 */
	public static Group uiGroup = new GGroup();
	public Actor overlay;
	/**
	 * This UI's own stage-aligned group, for effects that fly over it.
	 */
	public Group groupUI = this;
	private Action hideAction;

	public UI() {
		overlay = getOverlay();
		addActor(overlay);
		load();
	}

	/**
	 * A full-screen dimming actor that also takes the touches meant for what lies below.
	 */
	public static Actor getOverlay() {
		return GActor.img(GUI.getDefaultRegion()).color(new Color(0, 0, 0, 0.6f)).stretch().pos(0, 0).get();
	}

	public void load() {
	}

	public void reload() {
		clearChildren();
		addActor(overlay);
		load();
	}

	public void show() {
		if (hideAction != null)
			removeAction(hideAction);
		hideAction = null;
		if (getParent() == null)
			uiGroup.addActor(this);
		addAction(animationShow());
	}

	public void hide() {
		hideAction = Actions.sequence(animationHide(), Actions.removeActor());
		addAction(hideAction);
	}

	public Action animationShow() {
		return Actions.fadeIn(0);
	}

	public Action animationHide() {
		return Actions.fadeOut(0);
	}
}
