/*
 * Rating prompt: quit and later only hide it, while rate asks the ad handler to open rating and
 * saves the rated flag, leaving the popup open.
 */
package extend.relax.ui.popup;

import ads.AdManager;

import extend.save.UserData;

import game.core.scene2d.GActor;

public class RatePopup extends GPopup {


	@Override
	public void load() {
		super.load();
		GActor.get(findActor("btn_quit")).effBtn().addListener(() -> hide());
		GActor.get(findActor("btLater")).effBtn().addListener(() -> hide());
		GActor.get(findActor("btRate")).effBtn().addListener(() -> {
			AdManager.getInstance().getHandler().rate();
			UserData.get().rated = true;
			UserData.get().save();
		});
	}
}
