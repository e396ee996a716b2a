/*
 * Plays the candy game by dragging the needle's touch actor along the first segment of each path
 * in the level. Once all paths are traced, four pieces must be cut. Tracing the first two paths
 * again and then dragging to the stage origin must leave the count at four. The win popup must add
 * three stars.
 */
package extend.relax.ui;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import org.junit.jupiter.api.Test;

import editor.util.GUI;
import extend.relax.challenge.ChallengeWin;
import extend.save.UserData;

class CandyTest {
	@Test
	void tracingTheOutlineCutsEveryPieceAndWinsThreeStarsAndDraggingOnChangesNothing() {
		start();
		Candy candy = open(Candy.class);
		int stars = get(() -> UserData.get().chapterData.star);
		Actor touch = find(candy.needle, "touch");
		// A touchDown at the touch actor's centre comes first, so the drags that follow form one
		// continuous stroke.
		touch(touch, InputEvent.Type.touchDown, get(() -> centre(touch)));
		Group paths = find(candy.grLevel, "paths");
		Actor[] all = get(() -> paths.getChildren().toArray(Actor.class));
		trace(touch, all);
		assertEquals(4, (int) get(() -> candy.cuttedPieces.size));
		// on into the next path, then off the track: neither cuts again nor loses
		trace(touch, all[0], all[1]);
		touch(touch, InputEvent.Type.touchDragged, new Vector2(0, 0));
		waitFor(() -> shown(ChallengeWin.class) != null);
		// The count is read again 1.5 s after the win popup appears, so any cut that came late
		// would still show up.
		seconds(1.5f);
		assertEquals(4, (int) get(() -> candy.cuttedPieces.size));
		assertEquals(stars + 3, (int) get(() -> UserData.get().chapterData.star));
	}

	/** Drags the needle along the first segment of each path, 10 units a step. */
	private static void trace(Actor touch, Actor... paths) {
		for (Actor path : paths) {
			Vector2 from = get(() -> GUI.actorStagePos(((Group) path).getChild(0)));
			Vector2 to = get(() -> GUI.actorStagePos(((Group) path).getChild(1)));
			// The loop steps from the first child's stage position toward the second in 10-unit
			// lengths, stopping at the segment's length. For example, a 35-unit segment gets
			// points at 0, 10, 20 and 30, so the end point itself is reached only when the length
			// is a multiple of 10.
			for (float d = 0; d <= from.dst(to); d += 10)
				touch(touch, InputEvent.Type.touchDragged, new Vector2(to).sub(from).setLength(d).add(from));
		}
	}
}
