/*
 * Shows a chapter's scene with each piece revealed in turn; the quit button hides it.
 */
package extend.relax.challenge;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import extend.relax.utils.UIByName;

import game.core.scene2d.GActor;

public class ChapterView extends UIByName {
	public ChapterView set(int chapterId){
		GActor.get(findActor("btn_quit")).effBtn().addListener(() -> hide());
		Group group = findActor("gr");
		Group group2 = ChapterUtils.getChapterGroup(chapterId);
		GActor.get(group2).parent(group);
		Group chapters = group2.findActor("chapters");
		for (Actor a : chapters.getChildren()) a.setVisible(false);
		// Pieces are expected to be named 1 to n. With four children they pop in at 0, 0.1, 0.2
		// and 0.3 s. The scene must contain a chapters group.
		for (int i = 0; i < chapters.getChildren().size; ++i)
			ChapterUtils.spawnInChapter(chapters, i + 1, true, i * 0.1f);
		return this;
	}

}
