/*
 * Popup variant with extra buttons. The settings button opens the shared settings popup from
 * GlobalVar, and the menu button calls showFullScreenCurrentQuitGame and then showMenu.
 */
package extend.relax.ui.popup;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import extend.relax.ui.other.GlobalVar;
import extend.relax.ui.other.UIUtils;

import game.core.scene2d.GActor;

public class PopupWithSetting extends Popup {
	Actor btMusic, btSound;

	@Override
	public void load() {
		super.load();
		btSound = findActor("btSound");
		btMusic = findActor("btMusic");

		GActor.get(findActor("btSetting")).effBtn().addListener(() -> GlobalVar.settingPopup.show());
		GActor.get(findActor("btMenu")).effBtn().addListener(() -> {
			UIUtils.showFullScreenCurrentQuitGame();
			UIUtils.showMenu();
		});
		updateSetting();
	}

	void setTexture(Actor bt, String key) {
		// Replaces the icon in child 1 of a button group with the drawable named by key.
		GActor.get(((Group) bt).getChild(1)).drawableResize(key);
	}

	void updateSetting() {}
}
