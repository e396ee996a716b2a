/*
 * Shows the next unfinished order of a chapter in a popup and lets the player spend saved stars to
 * complete it. load() wires the close button, adds a clone of the menu's star counter, and stores
 * the "item" template as JSON; setChapter then builds one OrderItem row from that JSON. barAction
 * reads bar and barW, which setChapter sets, so it has to run after setChapter. A successful
 * unlock subtracts stars, records the order in the saved chapter data, animates stars and the
 * counter, then after one second refreshes the chapter UI and hides the popup.
 */
package extend.relax.challenge;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.FloatAction;
import com.badlogic.gdx.scenes.scene2d.actions.IntAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;

import editor.object.ActorParser;
import editor.util.GUI;

import extend.eventsystem.EventType;
import extend.relax.dto.ChapterDTO;
import extend.relax.ui.MenuUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.ui.popup.Popup;
import extend.relax.utils.UIByName;
import extend.save.ChapterData;
import extend.save.UserData;

import game.core.scene2d.GActor;

import extend.eventsystem.EventDispatcher;

public class PopupDoChapter extends UIByName {
	ChapterUI chapter;
	
	Image bar;
	
	Label lbStar;
	
	/**
	 * Full width of the progress bar, read in setChapter before the first setProgress call so that
	 * later progress values scale against the original width.
	 */
	float barW;
	
	/**
	 * JSON of the "item" template that load() removes from the popup; each OrderItem rebuilds a
	 * fresh row from it.
	 */
	String itemData;

	/**
	 * One order row: an actor tree rebuilt from itemData plus the DTO that bind attaches; its
	 * button does nothing useful until bind has run.
	 */
	class OrderItem{
		Group item;
		ChapterDTO dto;
		
		public OrderItem() {
			item = ActorParser.jsonToActor(itemData);
		}
		
		/**
		 * With enough stars, pays for the order and saves, e.g. 10 stars and a cost of 3 leaves 7;
		 * otherwise it shows a popup whose PLAY button opens the menu.
		 */
		private void unlockOrder() {
			ChapterData data = UserData.get().chapterData;
			
			if(data.star >= dto.star) {
				//sub star
				data.star -= dto.star;
				
				// The set for a chapter is created on its first completed order, so the add below
				// always has a target.
				if(!data.map.containsKey(dto.chapterId))
					data.map.put(dto.chapterId, new IntSet());
				
				data.map.get(dto.chapterId).add(dto.order);
				
				UserData.get().save();
				
				EventDispatcher.dispatch(EventType.STAR_UPDATE);
				
				Vector2 sPos = GUI.actorStagePos(lbStar.getParent().findActor("ic_star"));
				Vector2 dPos = GUI.actorStagePos(item.findActor("ic_star_small"));
				
				// Four small stars fly from the counter's icon to this row's star icon, started
				// 0.2s apart; each moves for 0.5s, fades and removes itself.
				for(int i = 0; i < 4; i++) {
					GActor.img("ic_star_small").parent(groupUI).pos(sPos).action(
							sequence(delay(i * 0.2f), moveToAligned(dPos.x, dPos.y, Align.center, 0.5f), fadeOut(0.2f), Actions.removeActor())
					);
				}
				
				// The counter runs from the number it shows to the new saved total over one
				// second, so the label must hold a plain integer here.
				int iVal = Integer.parseInt(lbStar.getText().toString());
				int fVal = UserData.get().chapterData.star;
				
				lbStar.addAction(new IntAction(iVal, fVal, 1) {
					protected void update(float percent) {
						super.update(percent);
						
						lbStar.setText(getValue());
					};
				});
				
				btDo.addAction(forever(sequence(scaleTo(1.2f, 1f, 0.2f), scaleTo(1, 1, 0.2f))));
				// Input to the popup stays off during the one-second delay, so the order cannot be
				// paid twice before finishOrder hides it.
				groupUI.setTouchable(Touchable.disabled);
				item.addAction(delay(1f, run(() -> finishOrder())));
			}else {
				Popup popup = Popup.showPopup().title("KEEP PLAYING!").desc("Play more games to earn Stars!").btClose();
				
				popup.autoHide(true).bt1("PLAY", () -> goMenu()).centerBtn(popup.bt1);
			}
		}
		
		private void finishOrder() {
			chapter.updateAfterDo();
			hide();
		}
		
		private void goMenu() {
			UIUtils.showMenu();
		}

		Actor btDo;
		private void onDoClick() {
				unlockOrder();
		}
		
		public void bind(ChapterDTO dto) {
			this.dto = dto;
			
			try {
				Actor ic = item.findActor("icon");
				float x = ic.getX(Align.left);
				
				// The icon name uses a zero-based order index, e.g. chapter 2, order 3 gives
				// "chapter2_2"; width follows height and the left edge is put back at x. Any
				// exception leaves the template icon as it is.
				GActor.get(item.findActor("icon")).drawable("chapter" + dto.chapterId + "_" + (dto.order - 1)).widthByHeight().x(x, Align.left);
		        
			}catch ( Exception e) {
			}

			GActor.get(item.findActor("lbDesc")).setText(dto.desc);
			
			GActor.get(item.findActor("lbStar")).setText("x" + dto.star);
			
			// btDo is kept so unlockOrder can make it pulse after a purchase.
			btDo = GActor.get(item.findActor("btDo")).effBtn().addListener(() -> onDoClick()).get();
		}
	}

	@Override
	public void load() {
		super.load();
		
		GActor.get(findActor("btX")).effBtn().addListener(() -> hide());
		
		// lbStar is taken from this clone, so the counter animated in unlockOrder is the popup's
		// own copy and not the menu's.
		Group grStars = GActor.get(ActorParser.cloneActor(MenuUI.instance.grStars)).parent(this).get();
		
		Actor item = findActor("item");
		itemData = ActorParser.actorToJson(item);
		item.remove();
		
		lbStar = grStars.findActor("lbStar");
	}
	
	/**
	 * Draws the bar one order short, then after 0.5s grows it to the real value over 0.3s; e.g. 3
	 * of 5 done goes from 0.4 to 0.6.
	 */
	public PopupDoChapter barAction() {
		final int completed = UserData.get().chapterData.getOrdersCompleted(chapter.chapterId).size;
		final float total = ChapterDTO.map.get(chapter.chapterId).size;
		
		float defPro = (completed - 1) * 1f / total;
		
		GUI.setProgress(bar, defPro, barW);
		
		bar.addAction(sequence(delay(0.5f, new FloatAction(defPro, completed * 1f / total, 0.3f) {
			protected void update(float percent) {
				super.update(percent);
				
				GUI.setProgress(bar, getValue(), barW);
			};
		})));
		
		
		return this;
	}
	
	public PopupDoChapter setChapter(ChapterUI chapter) {
		this.chapter = chapter;
		
		ScrollPane scroll = findActor("Scroll");
		
		Table t = GActor.table().get();
		scroll.setActor(t);
		
		scroll.setScrollingDisabled(true, false);
		
		Array<ChapterDTO> remaining = UserData.get().chapterData.getOrdersRemaining(chapter.chapterId);
		
		// With more than one order left, only the first one is listed; with one or none the list
		// is used as is, so a finished chapter shows no rows.
		Array<ChapterDTO> onScroll = remaining.size > 1 ? Array.with(remaining.get(0)) : remaining;
		
		String name = ChapterDTO.map.get(chapter.chapterId).first().name;
		
		GActor.get(findActor("lbTitle")).setText(name);
		
		for(ChapterDTO d : onScroll) {
			OrderItem orderItem = new OrderItem();
			t.add(orderItem.item).pad(10).row();
			orderItem.bind(d);
		}
		
		int completed = UserData.get().chapterData.getOrdersCompleted(chapter.chapterId).size;
		int total = ChapterDTO.map.get(chapter.chapterId).size;
		
		GActor.get(findActor("lbProgressVal")).setText(completed + "/" + total);
		
		bar = findActor("bar_progress_green");
		barW = bar.getWidth();
		
		GUI.setProgress(bar, completed * 1f / total, bar.getWidth());
		
		return this;
	}
}
