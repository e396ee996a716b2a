package extend.relax.ui.v2.friendrope;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeLose;
import extend.world.box2d.BodyComponent;

class FriendRopeTest {
	@Test
	void swingingTheRearFriendOverCarriesThePairOnAndBothInTheWaterLose() {
		start();
		FriendRope game = open(FriendRope.class);
		Actor touch = find(game, "touch");
		BodyComponent[] pair = new BodyComponent[2];
		assertEquals("DISTANCE: 0m", get(() -> game.lbScore.getText().toString()));
		for (int i = 0; i < 5 && get(() -> game.score < 1 && !game.end); i++) {
			// Presses when the friend allowed to jump stands higher than the other, so the hold
			// pushes it, and lets go once it has swung past the other.
			waitFor(() -> game.end || (pair[0] = game.getCanJumpCharacter()) != null
					&& pair[0].body.getPosition().y > (pair[1] = game.getFriend(pair[0])).body.getPosition().y);
			if (get(() -> game.end))
				break;
			touch(touch, InputEvent.Type.touchDown, centre(touch));
			for (int f = 0; f < 150 && get(() -> pair[0].body.getPosition().x < pair[1].body.getPosition().x + 0.3f); f++)
				frames(1);
			touch(touch, InputEvent.Type.touchUp, centre(touch));
			seconds(1.5f);
		}
		assertTrue(game.score >= 1);
		assertEquals("DISTANCE: " + (int) game.score + "m", get(() -> game.lbScore.getText().toString()));
		// The swing is chaotic, so the fall is set up: both friends are dropped into the water.
		run(() -> {
			game.body1.pos(game.camera.position.x, -5.5f);
			game.body2.pos(game.camera.position.x + 0.5f, -5.5f);
		});
		waitFor(() -> shown(ChallengeLose.class) != null);
	}
}
