/*
 * Fills a vertical scroll list with one row per chapter, each cloned from the "item" template. A
 * row shows a completed badge with a view button, a progress bar when the chapter is unlocked, or
 * a lock, and every row except the current chapter gets an overlay.
 */
package extend.relax.challenge;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import editor.object.ActorParser;
import editor.util.GUI;

import extend.relax.dto.ChapterDTO;
import extend.relax.utils.UIByName;
import extend.save.ChapterData;
import extend.save.UserData;

import game.core.scene2d.GActor;

public class SelectChapterUI extends UIByName {
	
	ChapterUI chapterUI;
	
	public SelectChapterUI(ChapterUI chapterUI) {
		this.chapterUI = chapterUI;
	}
	
	@Override
	public void load() {
		super.load();
		
		GActor.get(findActor("btn_home")).effBtn().addListener(() -> hide());
		
		ScrollPane scroll = findActor("Scroll");
		
		Table t = GActor.table().get();
		scroll.setActor(t);

        Actor item = findActor("item");
        String str = ActorParser.actorToJson(item);
        item.remove();
		
		scroll.setScrollingDisabled(true, false);
		
		ChapterData chapterData = UserData.get().chapterData;
		
		// Ids are looked up from 1 to the map's size, so chapter ids must run without gaps from 1.
		for(int id = 1; id <= ChapterDTO.map.size; id++) {
			Array<ChapterDTO> orders = ChapterDTO.map.get(id);
			
			Group gr = ActorParser.jsonToActor(str);
			t.add(gr).pad(10).row();
			
			boolean unlock = chapterData.chapterUnlocked(id);
			
			int completed = chapterData.getOrdersCompleted(id).size;
			int total = orders.size;
			
			Actor grLock = gr.findActor("lock");
			Group bar = gr.findActor("bar");
			Group complete = gr.findActor("complete");
			
			Label lbBarVal = GActor.get(gr.findActor("lbBarVal")).setText(completed + "/" + total).get();
			
			Image proGreen = bar.findActor("barVal");
			GUI.setProgress(proGreen, completed * 1f / total, proGreen.getWidth());

	        ChapterUtils.setDemo(gr.findActor("demo"), id);
	        
	        GActor.get(gr.findActor("lbDesc")).setText("Chapter " + orders.first().chapterId);
	        
	        // All three states are hidden first so that exactly one is shown by the branch below.
	        bar.setVisible(false);
	        grLock.setVisible(false);
	        complete.setVisible(false);
	        
	        // A finished chapter shows its completed badge even if it is reported as locked, since
	        // this check comes first.
	        boolean done = completed >= total;
	        if(done) {
	        	complete.setVisible(true);
	        	
	        	// A final copy of the loop id, so each view button opens its own chapter.
	        	final int chapterId = id;
	        	GActor.get(complete.findActor("btView")).effBtn().addListener(() -> new ChapterView().set(chapterId).show());
	        }else if(unlock){
	        	bar.setVisible(true);
	        	lbBarVal.setText(completed + "/" + total);
	        }else {
	        	grLock.setVisible(true);
	        }
	        
	        gr.findActor("overlay").setVisible(id != UserData.get().chapterData.currentChapter);
		}
	}
}
