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
	void aShotSpendsABulletTimedShotsClimbToTheStarsAndTheFallWins() {
		start();
		ShootUp game = open(ShootUp.class);
		pauseAndGuide(game);
		Actor touch = find(game, "touch");
		click(touch);
		assertFalse(get(() -> game.grGuide.isVisible()));
		Actor lastSlot = get(() -> game.grBullets.getChildren().peek());
		assertEquals("shootup_bullet_grey", get(() -> ActorUtils.getTextureName((Image) lastSlot)));
		long[] lastShot = {0};
		float[] lastRotation = {get(() -> game.gun.getRotation())};
		for (int i = 1; i <= 3; i++) {
			int stars = i;
			waitFor(() -> {
				// as a player times it: when the spin turns the push toward the next item, not in
				// the same turn as the last shot
				boolean shoot = Gdx.graphics.getFrameId() - lastShot[0] > 6 && aimed(game, lastRotation[0]);
				lastRotation[0] = game.gun.getRotation();
				if (shoot) {
					lastShot[0] = Gdx.graphics.getFrameId();
					touch(touch, InputEvent.Type.touchDown, centre(touch));
					touch(touch, InputEvent.Type.touchUp, centre(touch));
				}
				return game.starCount >= stars;
			});
		}
		// ten stars reach the first milestone, so the fall wins
		run(() -> game.setStar(10));
		waitFor(() -> shown(ChallengeWin.class) != null);
	}

	/**
	 * True when the spin has turned the push (opposite the muzzle) across the way to the lowest star
	 * or arrow above the gun, or bullet once half the bullets are spent, since the rotation last
	 * seen, that way kept within 30 degrees of straight up, where a shot still lifts the gun; or,
	 * past the top of the climb, when any shot would lift it.
	 */
	static boolean aimed(ShootUp game, float lastRotation) {
		Vector2 gun = GUI.actorStagePos(game.gun), to = new Vector2(0, 1);
		float lowest = Float.MAX_VALUE;
		for (Actor item : game.grItem.getChildren()) {
			Vector2 p = GUI.actorStagePos(item);
			boolean wanted = !"bullet".equals(item.getName()) || game.bulletCount <= 6;
			if (wanted && p.y > gun.y + 50 && p.y < lowest) {
				lowest = p.y;
				to.set(p).sub(gun);
			}
		}
		to.setAngleDeg(MathUtils.clamp(to.angleDeg(), 60, 120));
		float push = game.gun.getRotation() + 180;
		if (game.gun.physics.velocity.y < -200 && MathUtils.sinDeg(push) > 0.5f)
			return true;
		float before = off(lastRotation + 180 - to.angleDeg()), now = off(push - to.angleDeg());
		return Math.abs(before) < 90 && Math.abs(now) < 90 && (before < 0) != (now < 0);
	}

	/**
	 * The angle in -180 to 180 degrees.
	 */
	static float off(float degrees) {
		return ((degrees % 360) + 540) % 360 - 180;
	}
}
