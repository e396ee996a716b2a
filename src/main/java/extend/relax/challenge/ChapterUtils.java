/*
 * Helpers for chapter scenes: they build a chapter's actor tree from its saved UI data, name theme
 * previews, and reveal the piece for one order with an optional pop-in.
 */
package extend.relax.challenge;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.esotericsoftware.spine.utils.SkeletonActor;

import editor.object.ActorParser;

import extend.relax.ui.other.SceneAssetLoader;

import game.core.scene2d.GActor;

public class ChapterUtils{
	public static Group getChapterGroup(int chapterId){
		// chapterId 2 looks up UI data named Chapter2; when there is no data, an empty group is
		// returned.
		String chapterName = "Chapter" + chapterId;
		String json = SceneAssetLoader.getUIData(chapterName);
		if(json != null){
			return ActorParser.jsonToActor(json);
		}
		return GActor.group().get();
	}
	public static String getDemoName(int themeId){
		return "Theme" + themeId;
	}
	public static void setDemo(Image image, int themeId){
		GActor.get(image).drawable(getDemoName(themeId));
	}
	public static void spawnInChapter(Group chapters, int order, boolean action, float delay){
		// Pieces are found by a name equal to the order number, so order 3 finds the child named
		// "3".
		final Actor child = chapters.findActor(order + "");
		if(child instanceof SkeletonActor){
			SkeletonActor spineActor = (SkeletonActor)child;
			// keep the skeleton's scale in sync with the actor's scale
			child.addAction(new Action(){
				@Override
				public boolean act(float delta){
					spineActor.getSkeleton().setScale(child.getScaleX(), child.getScaleY());
					return false;
				}
			});
		}
		// Only hidden pieces are revealed. With action set, they start transparent at scale 0,
		// wait for delay, then fade in and bounce to scale 1 over 0.5 s.
		if(child != null && !child.isVisible()){
			child.setVisible(true);
			GActor.get(child).visible(true);
			if(action)
				GActor.get(child).opacity(0f).scl(0f).action(
						Actions.sequence(
						Actions.delay(delay), Actions.parallel(
						Actions.fadeIn(0.5f),
						Actions.scaleTo(1f, 1f, 0.5f, Interpolation.bounceOut))));
		}
	}
}
