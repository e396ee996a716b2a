/*
 * Opens the can game and clicks every can in the "cans" group once. It then checks that the score
 * label reads 500 and that the win popup adds three stars to the saved count.
 */
package extend.relax.ui;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeWin;
import extend.save.UserData;

class CanTest {
	@Test
	void crushingEveryCanScoresAndWinsThreeStars() {
		start();
		Can can = open(Can.class);
		int stars = get(() -> UserData.get().chapterData.star);
		Group cans = find(can, "cans");
		// The children are copied to an array before clicking, so the loop does not walk the live
		// child list while the clicks act on it.
		for (Actor c : get(() -> cans.getChildren().toArray(Actor.class)))
			click(c);
		assertEquals("500", get(() -> ((Label) can.findActor("lbScore")).getText().toString()));
		waitFor(() -> shown(ChallengeWin.class) != null);
		assertEquals(stars + 3, (int) get(() -> UserData.get().chapterData.star));
	}
}
