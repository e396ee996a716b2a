package editor.actor;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.utils.SkeletonActor;

import game.core.load.LoaderImp;

/**
 * Builds a SkeletonActor with its own skeleton and animation state for a named skeleton.
 */
public class GSpine {
	private final SkeletonActor actor;

	public GSpine(String name) {
		actor = newActor(LoaderImp.get().getSkeletonData(name));
	}

	public static SkeletonActor newActor(SkeletonData data) {
		return new SkeletonActor(new SkeletonRenderer(), new Skeleton(data), new AnimationState(new AnimationStateData(data)));
	}

	/**
	 * Plays the first animation in a loop, if the skeleton has one.
	 */
	public GSpine defAnim() {
		if (actor.getSkeleton().getData().getAnimations().notEmpty())
			actor.getAnimationState().setAnimation(0, actor.getSkeleton().getData().getAnimations().first(), true);
		return this;
	}

	public Actor getSkelActor() {
		return actor;
	}
}
