package extend.relax.ui.v2.friendrope;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeLose;
import extend.relax.ui.other.SceneAssetLoader;
import extend.world.box2d.BodyComponent;

class FriendRopeTest {
	/**
	 * Presses when the friend allowed to jump stands higher than the other, so the hold pushes it,
	 * and lets go once it has swung past the other and reached x or the far end of its swing; a
	 * second finger pressed just before leaves the held jump alone, so letting go stops its rise.
	 */
	static void swing(FriendRope game, Actor touch, float x) {
		BodyComponent[] pair = new BodyComponent[2];
		waitFor(() -> (pair[0] = game.getCanJumpCharacter()) != null
				&& pair[0].body.getPosition().y > (pair[1] = game.getFriend(pair[0])).body.getPosition().y);
		touch(touch, InputEvent.Type.touchDown, centre(touch));
		waitFor(() -> pair[0].getX() > pair[1].getX() && (pair[0].getX() >= x || pair[0].velocity().x <= 0));
		Vector2 s = get(() -> touch.getStage().stageToScreenCoordinates(centre(touch)));
		run(() -> Gdx.input.getInputProcessor().touchDown((int) s.x, (int) s.y, 1, 0));
		assertEquals(0, get(() -> {
			touch(touch, InputEvent.Type.touchUp, centre(touch));
			return pair[0].body.getLinearVelocity().y;
		}));
		run(() -> Gdx.input.getInputProcessor().touchUp((int) s.x, (int) s.y, 1, 0));
		seconds(2);
	}

	@Test
	void holdsSwingTheRearFriendOverTheOtherAndCarryThePairOnAndBothInTheWaterLose() {
		start();
		// The grounds after the first (x -0.8 to 2.2) are laid at random: this seed lays a plain one
		// after the first gap (x 5.2 to 8.2).
		run(() -> {
			MathUtils.random.setSeed(1);
			SceneAssetLoader.showUI(FriendRope.class);
		});
		FriendRope game = current(FriendRope.class);
		Actor touch = find(game, "touch");
		assertEquals("DISTANCE: 0m", get(() -> game.lbScore.getText().toString()));
		// The friends drop onto the first ground.
		seconds(1);
		// The rear friend lands at the end of the first ground; from there the other swings as far
		// as it goes and hangs in the gap; the standing one then swings over it onto the next ground.
		for (float x : new float[] {1.7f, Float.MAX_VALUE, Float.MAX_VALUE}) {
			float distance = get(() -> game.score);
			swing(game, touch, x);
			assertTrue(get(() -> game.score) > distance + 0.5f);
		}
		assertFalse(get(() -> game.end));
		assertEquals("DISTANCE: " + (int) game.score + "m", get(() -> game.lbScore.getText().toString()));
		// The fall is set up: both friends are dropped into the water.
		run(() -> {
			game.body1.pos(game.camera.position.x, -5.5f);
			game.body2.pos(game.camera.position.x + 0.5f, -5.5f);
		});
		waitFor(() -> shown(ChallengeLose.class) != null);
	}
}
