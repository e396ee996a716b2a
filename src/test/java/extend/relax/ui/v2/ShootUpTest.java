package extend.relax.ui.v2;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import org.junit.jupiter.api.Test;

import editor.object.ActorUtils;
import editor.util.GUI;
import extend.relax.challenge.ChallengeWin;

class ShootUpTest {
	@Test
	void aShotSpendsABulletAndTimedShotsClimbToTheStarsUntilTheFallWins() {
		start();
		ShootUp game = open(ShootUp.class);
		pauseAndGuide(game);
		Actor touch = find(game, "touch");
		click(touch);
		assertFalse(get(() -> game.grGuide.isVisible()));
		Actor lastSlot = get(() -> game.grBullets.getChildren().peek());
		assertEquals("shootup_bullet_grey", get(() -> ActorUtils.getTextureName((Image) lastSlot)));
		long[] lastShot = {0};
		for (int i = 1; i <= 10; i++) {
			int stars = i;
			waitFor(() -> {
				// as a player times it: when the spin points the muzzle away from the star, not
				// in the same turn as the last shot
				if (Gdx.graphics.getFrameId() - lastShot[0] > 18 && aimed(game)) {
					lastShot[0] = Gdx.graphics.getFrameId();
					touch(touch, InputEvent.Type.touchDown, centre(touch));
					touch(touch, InputEvent.Type.touchUp, centre(touch));
				}
				return game.starCount >= stars;
			});
		}
		waitFor(() -> shown(ChallengeWin.class) != null);
	}

	/**
	 * True when a shot now would push the gun toward the lowest star above it, or as near to it as
	 * 30 degrees off straight up, where a shot still lifts the gun.
	 */
	static boolean aimed(ShootUp game) {
		Vector2 gun = GUI.actorStagePos(game.gun), to = new Vector2(0, 1);
		float lowest = Float.MAX_VALUE;
		for (Actor item : game.grItem.getChildren()) {
			Vector2 p = GUI.actorStagePos(item);
			if ("star".equals(item.getName()) && p.y > gun.y + 50 && p.y < lowest) {
				lowest = p.y;
				to.set(p).sub(gun);
			}
		}
		to.setAngleDeg(MathUtils.clamp(to.angleDeg(), 60, 120));
		Vector2 push = new Vector2(1, 0).rotateDeg(game.gun.getRotation() + 180);
		// falling fast, any shot that lifts the gun will do
		if (game.gun.physics.velocity.y < -600 && push.y > 0.6f)
			return true;
		return Math.abs(push.angleDeg(to)) < 10 || Math.abs(push.angleDeg(to)) > 350;
	}
}
