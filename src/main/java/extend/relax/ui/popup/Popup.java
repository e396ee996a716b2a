/*
 * General dialog assembled by chaining calls. load finds the description, the title, three buttons
 * and an optional close button, and hides them all. Each builder call then reveals one element and
 * sets its text or action. The static showPopup methods add the popup to the stage root and show
 * it, with showPopupWithSetting creating the PopupWithSetting variant.
 */
package extend.relax.ui.popup;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import editor.object.ActorParser;

import extend.relax.ui.other.SceneAssetLoader;

import game.core.init.GStage;
import game.core.scene2d.GActor;

public class Popup extends GPopup {
	public static Popup showPopup() {
		Popup p1 = new Popup();
		showPopup(p1);
		return p1;
	}

	public static Popup showPopupWithSetting() {
		Popup p1 = new PopupWithSetting();
		showPopup(p1);
		return p1;
	}

	@Override
	public Action animationHide() { return Actions.scaleTo(0, 0, .3f, Interpolation.bounceOut); }

	@Override
	public Action animationShow() { return Actions.sequence(Actions.scaleTo(0, 0), Actions.scaleTo(1, 1, .3f, Interpolation.bounceOut)); }

	boolean autoHide = true;
	public Popup autoHide(boolean b) { this.autoHide = b; return this; }

	/**
	 * autoHide is read when the button is clicked, not when the listener is added, so
	 * autoHide(false) set later still keeps the popup open.
	 */
	public Popup bt(Actor bt, String value, Runnable r) {
		GActor.get(bt).visible(true).effBtn().addListener(() -> {
			if (autoHide) { hide(); }
			r.run();
		});
		// The button is treated as a Group whose child at index 1 holds its label text.
		GActor.get(((Group) bt).getChild(1)).setText(value);
		return this;
	}

	public Popup bt1(String value, Runnable r) {
		return bt(bt1, value, r);
	}

	public Popup bt2(String value, Runnable r) {
		return bt(bt2, value, () -> r.run());
	}

	public Popup bt3(String value, Runnable r) {
		return bt(bt3, value, () -> r.run());
	}

	public Actor bt1, bt2, bt3;

	Actor btClose;

	public Popup btClose() {
		// btClose is null when the layout has no "btn_quit", and the call then does nothing.
		if (btClose == null) { return this; }
		GActor.get(btClose).visible(true).effBtn().addListener(() -> hide());
		return this;
	}

	public Popup centerBtn(Actor bt) {
		bt.setX(0);
		return this;
	}

	public Popup desc(String s) {
		GActor.get(lbDesc).visible(true).setText(s);
		return this;
	}

	public Actor getClone() {
		// Builds a fresh actor tree from UI data keyed by the runtime class name, not the shared
		// "popup" data that load uses.
		return ActorParser.jsonToActor(SceneAssetLoader.getUIData(getClass().getSimpleName()));
	}

	public Actor lbDesc;

	Actor lbTitle;

	@Override
	public void load() {
		super.load();
		GActor.get(overlay).size(2000, 2000).pos(0, 0);
		lbDesc = findActor("lbDesc");
		bt1 = findActor("bt1");
		bt2 = findActor("bt2");
		bt3 = findActor("bt3");

		btClose = findActor("btn_quit");

		lbTitle = findActor("lbTitle");

		// Everything starts hidden, so only the parts a caller asks for appear.
		lbDesc.setVisible(false);
		bt1.setVisible(false);
		bt2.setVisible(false);
		bt3.setVisible(false);
		if (btClose != null) { btClose.setVisible(false); }
		// The title is hidden through its parent, which title() makes visible again.
		lbTitle.getParent().setVisible(false);
	}

	public Popup lose() {
		return this;
	}

	public Popup title(String s) {
		GActor.get(lbTitle).setText(s);
		lbTitle.getParent().setVisible(true);
		return this;
	}

	public Popup win() {
		return this;
	}

	public static void showPopup(Popup p1) {
		GStage.get().getStage().getRoot().addActor(p1);
		p1.show();
	}
}
