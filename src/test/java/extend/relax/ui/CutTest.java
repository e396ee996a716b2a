/*
 * Opens the cut game and taps the centre of its touch actor once fewer times than cut.level has
 * children. It then checks that cutId is back to 0 and that the win popup adds three stars.
 */
package extend.relax.ui;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeWin;
import extend.save.UserData;

class CutTest {
	@Test
	void quickTapsCutEverySliceAndWinThreeStars() {
		start();
		Cut cut = open(Cut.class);
		int stars = get(() -> UserData.get().chapterData.star);
		Actor touch = find(cut, "touch");
		Vector2 p = get(() -> centre(touch));
		int slices = get(() -> cut.level.getChildren().size);
		// The count starts at 1, so a level with 5 children gets 4 taps. Each tap is a touchDown
		// followed by a touchUp at the same point.
		for (int i = 1; i < slices; i++) {
			touch(touch, InputEvent.Type.touchDown, p);
			touch(touch, InputEvent.Type.touchUp, p);
		}
		assertEquals(0, (int) get(() -> cut.cutId));
		waitFor(() -> shown(ChallengeWin.class) != null);
		assertEquals(stars + 3, (int) get(() -> UserData.get().chapterData.star));
	}
}
