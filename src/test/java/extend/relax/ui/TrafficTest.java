package extend.relax.ui;

import static extend.relax.Harness.*;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.esotericsoftware.spine.Animation.MixBlend;
import com.esotericsoftware.spine.Animation.MixDirection;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.utils.SkeletonActor;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeLose;

class TrafficTest {
	@Test
	void aCarSentThroughAGapScoresAndOneSentIntoASpringLoses() {
		start();
		click(find(open(MenuUI.class), "Traffic"));
		Traffic game = current(Traffic.class);
		send(game, false);
		waitFor(() -> "SCORE: 1".equals(game.lbScore.getText().toString()));
		send(game, true);
		waitFor(() -> shown(ChallengeLose.class) != null);
	}

	/**
	 * Waits until the car stands ready and its drive up would (or would not) run into a spring's
	 * move2 bone, then taps.
	 */
	private void send(Traffic game, boolean crash) {
		waitFor(() -> {
			if (game.car.hasActions() || game.touch.getTouchable() != Touchable.enabled || hits(game, crash ? -5 : 30) != crash)
				return false;
			touch(game.touch, InputEvent.Type.touchDown, centre(game.touch));
			touch(game.touch, InputEvent.Type.touchUp, centre(game.touch));
			return true;
		});
	}

	/**
	 * Whether, over the next second, the car driving up at 1500 a second meets the box (20 x 120,
	 * widened by margin) round a move2 bone, each spring played ahead on a copy of its skeleton.
	 */
	private boolean hits(Traffic game, float margin) {
		Rectangle car = new Rectangle(), spring = new Rectangle();
		for (Traffic.Spring pair : game.springs)
			for (SkeletonActor part : pair.parts) {
				AnimationState state = part.getAnimationState();
				AnimationState.TrackEntry entry = state.getCurrent(0);
				Skeleton skeleton = new Skeleton(part.getSkeleton().getData());
				skeleton.getRootBone().setScaleX(part.getSkeleton().getRootBone().getScaleX());
				skeleton.setPosition(part.getX(), part.getY());
				for (float t = 0; t < 1; t += 1 / 120f) {
					float time = entry.getTrackTime() + t * entry.getTimeScale() * state.getTimeScale();
					entry.getAnimation().apply(skeleton, time, time, true, null, 1, MixBlend.setup, MixDirection.in);
					skeleton.updateWorldTransform();
					Bone bone = skeleton.findBone("move2");
					spring.set(bone.getWorldX() - 10 - margin, bone.getWorldY() - 60 - margin, 20 + 2 * margin, 120 + 2 * margin);
					car.set(game.car.getX(), game.car.getY() + 1500 * t, game.car.getWidth(), game.car.getHeight());
					if (spring.overlaps(car))
						return true;
				}
			}
		return false;
	}
}
