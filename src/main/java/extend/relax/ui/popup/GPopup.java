/*
 * Base for the popups here: on load each instance copies its own layout out of the shared "popup"
 * scene data. It enters by scaling from zero to full size and leaves by scaling back to zero, both
 * in 0.3 seconds with a bounce.
 */
package extend.relax.ui.popup;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import editor.object.ActorParser;

import extend.relax.ui.other.SceneAssetLoader;

import game.core.scene2d.UI;

public class GPopup extends UI {

	@Override
	public Action animationHide() {
		return Actions.scaleTo(0, 0, .3f, Interpolation.bounceOut);
	}

	@Override
	public Action animationShow() {
		return Actions.sequence(Actions.scaleTo(0, 0), Actions.scaleTo(1, 1, .3f, Interpolation.bounceOut));
	}

	@Override
	public void load() {
		super.load();
		// the shared popup layout holds one child per popup class, named after it
		Group group = ActorParser.jsonToActor(SceneAssetLoader.getUIData("popup"));
		// getClass() is the runtime subclass, so a RatePopup looks up the child named "RatePopup";
		// the layout must hold that name for the next line to have a group to show.
		group = group.findActor(getClass().getSimpleName());
		group.setVisible(true);
		addActor(group);
	}
}
