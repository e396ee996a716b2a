/*
 * Shows a paged tutorial text. setData picks a guide list from Guide.map by UI, class or name, and
 * setComingSoon uses a one-page placeholder. The index id marks the current page: next and prev
 * change it, then update clamps it and refreshes the text and arrow buttons. update reads the
 * actors found in load, so load must have run before any data is set. The bt1 button closes the
 * popup and unpauses the linked game UI if there is one.
 */
package extend.relax.ui.popup;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import extend.relax.ui.guide.Guide;
import extend.relax.ui.other.LoadableUI;

import game.core.init.GStage;
import game.core.scene2d.GActor;

public class GuidePopup extends GPopup {

	/**
	 * The returned instance can then be given data and a title by the caller.
	 */
	public static GuidePopup showPopup() {
		GuidePopup p1 = new GuidePopup();
		GStage.get().getStage().getRoot().addActor(p1);
		p1.show();
		return p1;
	}

	Actor btNext, btPrev;

	LoadableUI gameUI;

	@Override
	public Action animationHide() { return Actions.scaleTo(0, 0, .3f, Interpolation.bounceOut); }

	@Override
	public Action animationShow() { return Actions.sequence(Actions.scaleTo(0, 0), Actions.scaleTo(1, 1, .3f, Interpolation.bounceOut)); }

	public GuidePopup desc(String s) {
		GActor.get(lbDesc)
			.visible(true)
			.setText(s)
			.fitWrap(.5f, .1f);
		return this;
	}

	public Actor lbDesc;

	Actor lbTitle;

	@Override
	public void load() {
		super.load();
		GActor.get(overlay).size(2000, 2000).pos(0, 0);

		lbDesc = findActor("lbDesc");
		lbTitle = findActor("lbTitle");
		btNext = GActor.get(findActor("btNext")).effBtn().addListener(this::next).get();
		btPrev = GActor.get(findActor("btPrev")).effBtn().addListener(this::prev).get();

		GActor.get(findActor("bt1")).effBtn().addListener(() -> {
			hide();
			// gameUI is set only through setData(LoadableUI); popups given data by class or name
			// close without changing pause state.
			if (gameUI != null) { gameUI.setPause(false); }
		});

	}

	int id = 0;
	void next() {
		id++;
		update();
	}

	void prev() {
		id--;
		update();
	}

	Array<Guide> guides;
	
	public void setComingSoon() {
		guides = new Array<Guide>();
		Guide g = new Guide();
		g.en = "TUTORIAL WILL UPDATE SOON...";
		guides.add(g);
		update();
	}

	public GuidePopup setData(LoadableUI gameUI) {
		// Looks up guides by the UI's class and keeps the UI so bt1 can unpause it on close.
		setData(gameUI.getClass());
		this.gameUI = gameUI;
		return this;
	}

	public GuidePopup title(String t) {
		GActor.get(lbTitle).setText(t);
		lbTitle.getParent().setVisible(true);
		return this;
	}

	void update() {
		// Clamping stops paging past either end: with 3 guides, prev at id 0 gives -1, which
		// becomes 0. At least one guide is needed for get to find a page.
		id = MathUtils.clamp(id, 0, guides.size - 1);
		desc(guides.get(id).en);
		GActor.get(lbDesc).clearAction().action(Actions.sequence(Actions.fadeOut(.1f), Actions.fadeIn(.1f)));
		// Prev shows only after the first page and next only before the last, so a single guide
		// hides both.
		btPrev.setVisible(id > 0);
		btNext.setVisible(id < guides.size - 1);
	}

	public void setData(Class c) {
		// The key is the lower-cased simple class name, e.g. a class GameUI looks up "gameui".
		setData(c.getSimpleName().toLowerCase());
	}

	public void setData(String name) {
		guides = Guide.map.get(name);
		// A name with no entry falls back to one default Guide, so update still has a page to
		// show.
		if (guides == null) {
			guides = new Array<>();
			guides.add(new Guide());
		}
		update();
	}
}
