/*
 * Sets the tooth game to 9 teeth and a penalty of 2 from its setting panel, then starts it. In
 * each of three rounds it taps every tooth once. The level's "close" actor must then be visible
 * and the value label must read round/3. After the third round the win popup must add three stars.
 */
package extend.relax.ui;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeWin;
import extend.save.UserData;

class ToothTest {
	@Test
	void findingAllMarkedTeethThreeRoundsWinsThreeStars() {
		start();
		Tooth game = open(Tooth.class);
		int stars = get(() -> UserData.get().chapterData.star);
		Group setting = find(game, "setting");
		click(find(setting, "lbTooth1"));
		click(find(setting, "lbPen2"));
		// Clicking lbTooth1 and lbPen2 must set the tooth and penalty labels to 9 and 2.
		assertEquals("9 2", get(() -> ((Label) setting.findActor("lbTooth")).getText() + " " + ((Label) setting.findActor("lbPenalty")).getText()));
		click(find(setting, "bt1"));
		for (int round = 1; round <= 3; round++) {
			Group level = get(() -> (Group) game.grLevel.getChild(0));
			Group teeth = find(level, "tooth");
			// Every round's level must hold 9 teeth, matching the setting.
			assertEquals(9, (int) get(() -> teeth.getChildren().size));
			// Every tooth tapped once finds both marked ones.
			run(() -> {
				// The teeth are copied to an array before tapping, so the loop does not walk the
				// live child list.
				for (Actor t : teeth.getChildren().toArray(Actor.class)) {
					touch(t, InputEvent.Type.touchDown, centre(t));
					touch(t, InputEvent.Type.touchUp, centre(t));
				}
			});
			assertTrue(get(() -> level.findActor("close").isVisible()));
			assertEquals(round + "/3", get(() -> ((Label) game.findActor("lbValue")).getText().toString()));
			// After rounds 1 and 2, the test waits for grLevel's first child to be replaced by the
			// next level. The third round ends the game instead.
			if (round < 3)
				waitFor(() -> game.grLevel.getChild(0) != level);
		}
		waitFor(() -> shown(ChallengeWin.class) != null);
		assertEquals(stars + 3, (int) get(() -> UserData.get().chapterData.star));
	}
}
