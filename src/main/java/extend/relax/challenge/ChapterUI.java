/*
 * Main chapter panel. load wires the buy, chapter-select and complete buttons, then setChapter
 * loads the current chapter's scene and reveals its completed orders. updateChapters keeps the
 * revealed pieces, chapter label, progress bar and buy/complete buttons in step with saved
 * progress. updateAfterDo reruns it with animation and then reopens the order popup if orders
 * remain. setMenuUI must be called before any animated update, which calls back into the menu.
 */
package extend.relax.challenge;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

import editor.util.GUI;

import extend.relax.dto.ChapterDTO;
import extend.relax.ui.MenuUI;
import extend.relax.utils.GTracker;
import extend.relax.utils.UIByName;
import extend.save.UserData;

import game.core.scene2d.GActor;
import game.core.util.Util;

import actions.ActionFactory;

public class ChapterUI extends UIByName {
	Group grChapters;

	public int chapterId;
	public Group btns;
	Group btBuy;
	Actor btChapter;
	Actor btComplete;
	MenuUI menuUI;
	float orgBarWidth;

	@Override
	public void load(){
		super.load();
		overlay.remove();
		btns = findActor("btns");
		btBuy =
				GActor.get(btns.findActor("btBuy"))
				.effBtn()
				.addListener(
						() -> {
							new PopupDoChapter().setChapter(this).show();
							GTracker.trackSelectContent("chapter", "btn_buy");
						})
				.action(ActionFactory.highlight())
				.get();
		btChapter =
				GActor.get(btns.findActor("btChapter"))
				.effBtn()
				.addListener(
						() -> {
							new SelectChapterUI(this).show();
							GTracker.trackSelectContent("chapter", "btn_story");
						})
				.get();

		btComplete =
				GActor.get(btns.findActor("btComplete"))
				.effBtn()
				.addListener(
						() -> {
							// Offers the next chapter only when ChapterDTO.map has an entry for
							// currentChapter + 1; otherwise it shows a notice and nothing changes.
							int currentChapter = UserData.get().chapterData.currentChapter;
							int nextChapter = currentChapter + 1;
							if (ChapterDTO.map.containsKey(nextChapter)) {
								new PopupNewChapter().set(this, nextChapter).show();
							}
							else Util.showNotify("NEW CHAPTER COMING SOON...");
						})
				.action(ActionFactory.highlight())
				.get();
		// The bar's full width is read once here, before setChapter first applies progress, so
		// every setProgress call receives the original width.
		orgBarWidth = btBuy.findActor("bar").getWidth();
		setChapter();
	}

	void loadChapter(){
		Group gr = findActor("gr");
		gr.clearChildren();
		Group group = ChapterUtils.getChapterGroup(chapterId);
		gr.addActor(group);
		grChapters = group.findActor("chapters");
		// Without a chapters child, an empty group stands in, so later spawns find nothing to
		// reveal.
		if (grChapters == null) grChapters = GActor.group().get();
		// Every piece starts hidden; updateChapters(false) then shows the completed orders without
		// animation.
		for (Actor a : grChapters.getChildren()) a.setVisible(false);
		updateChapters(false);
	}

	public void setChapter(){
		// A saved chapter id with no data is reset to ChapterDTO.FIRST_CHAPTER and saved, so the
		// id used below has map data as long as FIRST_CHAPTER does.
		if(!ChapterDTO.map.containsKey(UserData.get().chapterData.currentChapter)){
			UserData.get().chapterData.currentChapter = ChapterDTO.FIRST_CHAPTER;
			UserData.get().save();
		}
		this.chapterId = UserData.get().chapterData.currentChapter;
		loadChapter();
	}

	public ChapterUI setMenuUI(MenuUI menuUI){
		this.menuUI = menuUI;
		return this;
	}

	public void updateAfterDo(){
		updateChapters(true);
		Array<ChapterDTO> array = UserData.get().chapterData.getOrdersRemaining(chapterId);
		// When orders remain, input is blocked for 3.5 s so the reveal animation can play. The
		// order popup then reopens with its bar action, and input is restored.
		if(array.size > 0){
			setTouchable(Touchable.disabled);
			addAction(Actions.delay(3.5f, Actions.run(() -> {
				new PopupDoChapter().setChapter(this).barAction().show();
				setTouchable(Touchable.enabled);
			})));
		}
	}

	public void updateChapters(boolean action){
		Array<ChapterDTO> completed = UserData.get().chapterData.getOrdersCompleted(chapterId);
		Array<ChapterDTO> all = ChapterDTO.map.get(chapterId);
		for (ChapterDTO dto : completed) {
			// spawnInChapter only acts on hidden children, so orders already shown stay as they
			// are and only newly completed ones animate.
			ChapterUtils.spawnInChapter(grChapters, dto.order, action, 1f);
		}
		ChapterDTO dto = ChapterDTO.map.get(chapterId).first();
		GActor.get(btBuy.findActor("lbChapter")).setText("Chapter " + dto.chapterId);
		float percent = UserData.get().chapterData.getPercentProgress(chapterId);
		Image bar = btBuy.findActor("bar");
		GUI.setProgress(bar, percent, orgBarWidth);
		if(action)
			menuUI.hideUIAndShow();
		// Complete when both arrays have the same size. For example, 4 of 4 hides the buy button
		// and shows the complete button.
		boolean isComplete = completed.size == all.size;
		btBuy.setVisible(!isComplete);
		btComplete.setVisible(isComplete);
	}
}
