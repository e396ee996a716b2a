package extend.relax.challenge;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import game.core.scene2d.GActor;

import extend.relax.dto.ChapterDTO;
import extend.relax.utils.UIByName;
import extend.save.UserData;

import actions.ActionFactory;

public class PopupNewChapter extends UIByName{
	ChapterUI chapterUI;
	public int id;
	
	public PopupNewChapter set(ChapterUI chapterUI, int id) {
		this.chapterUI = chapterUI;
		this.id = id;
		
		Image demo = findActor("demo");
		
		ChapterUtils.setDemo(demo, id);

		// The id must have an entry in ChapterDTO.map; its first DTO supplies the number and name.
		ChapterDTO dto = ChapterDTO.map.get(id).first();

		GActor.get(findActor("lbChapterId")).setText("Chapter " + dto.chapterId);
		GActor.get(findActor("lbChapterName")).setText(dto.name);

		Actor btUnlock = findActor("btUnlock");
		
		GActor.get(findActor("btn_quit")).effBtn().addListener(() -> hide());
		
		GActor.get(btUnlock).effBtn().addListener(() -> {
			// The new current chapter is saved before chapterUI refreshes from it.
			UserData.get().chapterData.currentChapter = id;
			UserData.get().save();
			
			chapterUI.setChapter();
			
			hide();
		}).action(ActionFactory.highlight());
		
		return this;
	}
	
}
