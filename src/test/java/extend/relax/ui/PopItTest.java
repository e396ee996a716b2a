/*
 * Opens PopIt from its menu tile. It drags the front piece of the tray onto each slot of the
 * level's "pieces" group in turn and checks that every slot becomes fully opaque and that the tray
 * ends empty. It then pops every bubble with an enter event, and the win popup must add three
 * stars.
 */
package extend.relax.ui;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import org.junit.jupiter.api.Test;

import editor.util.GUI;
import extend.relax.challenge.ChallengeWin;
import extend.save.UserData;

class PopItTest {
	@Test
	void fromItsTilePlacingEveryPieceAndPoppingEveryBubbleWinsThreeStars() {
		start();
		click(find(open(MenuUI.class), "PopIt"));
		PopIt popIt = current(PopIt.class);
		int stars = get(() -> UserData.get().chapterData.star);
		pauseAndGuide(popIt);

		// The first child of grLevel is the level and the second is the tray.
		Group level = get(() -> (Group) popIt.grLevel.getChild(0));
		Group tray = get(() -> (Group) popIt.grLevel.getChild(1));
		Group slots = find(level, "pieces");
		for (Actor slot : get(() -> slots.getChildren().toArray(Actor.class))) {
			// The loop always takes the tray's child 0, since placed pieces leave the tray; the
			// empty-tray check after the loop confirms this.
			Actor piece = get(() -> tray.getChild(0));
			touch(piece, InputEvent.Type.touchDown, get(() -> centre(piece)));
			touch(piece, InputEvent.Type.touchDragged, get(() -> GUI.actorStagePos(slot)));
			assertEquals(1, get(() -> slot.getColor().a));
		}
		assertEquals(0, (int) get(() -> tray.getChildren().size));
		Group bubbles = find(level, "bubbles");
		for (Actor bubble : get(() -> bubbles.getChildren().toArray(Actor.class)))
			touch(bubble, InputEvent.Type.enter, get(() -> centre(bubble)));
		waitFor(() -> shown(ChallengeWin.class) != null);
		assertEquals(stars + 3, (int) get(() -> UserData.get().chapterData.star));
	}
}
