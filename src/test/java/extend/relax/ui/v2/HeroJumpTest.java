/*
 * Plays hero-jump. A tap moves the player from the right wall to the left. An enemy placed on the
 * player then ends the climb. After revive the climb goes on with the shield shown and the
 * distance label one metre on, and no star is gained.
 */
package extend.relax.ui.v2;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Align;

import org.junit.jupiter.api.Test;

import editor.util.GUI;
import extend.relax.challenge.ChallengeLose;
import extend.save.UserData;

class HeroJumpTest {
	@Test
	void aTapJumpsToTheOtherWallAnEnemyEndsTheClimbAndReviveShieldsIt() {
		start();
		HeroJump game = open(HeroJump.class);
		int stars = get(() -> UserData.get().chapterData.star);
		Actor touch = find(game, "touch");
		// A positive x means the player stands ready on the right wall, and a negative x below
		// means it has crossed.
		waitFor(() -> game.canJump && game.grPlayer.getX() > 0);
		tap(touch);
		waitFor(() -> game.canJump && game.grPlayer.getX() < 0);
		// an enemy reaches the player standing on the wall
		run(() -> {
			// The enemy is a plain actor sized like the player's body and centred on its stage
			// position, so setEnemyCollide meets the player at once.
			Actor body = game.grPlayer.getChild(0), enemy = new Actor();
			game.grEnemy.addActor(enemy);
			enemy.setSize(body.getWidth(), body.getHeight());
			Vector2 p = game.grEnemy.stageToLocalCoordinates(GUI.actorStagePos(body));
			enemy.setPosition(p.x, p.y, Align.center);
			game.setEnemyCollide(enemy);
		});
		waitFor(() -> shown(ChallengeLose.class) != null);
		click(find(shown(ChallengeLose.class), "btRevive"));
		// The score taken right after revive is the base the next metre is checked against.
		int score = get(() -> game.score);
		waitFor(() -> game.score > score);
		assertTrue(get(() -> game.getShield().isVisible()));
		assertEquals("DIST: " + (score + 1) + " m", get(() -> game.lbScore.getText().toString()));
		assertEquals(stars, (int) get(() -> UserData.get().chapterData.star));
	}

	/**
	 * The tap is at the touch actor's local origin; where it lands does not matter.
	 */
	static void tap(Actor touch) {
		touch(touch, InputEvent.Type.touchDown, new Vector2());
		touch(touch, InputEvent.Type.touchUp, new Vector2());
	}
}
