package extend.relax.ui.v2;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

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
		waitFor(() -> game.canJump && game.grPlayer.getX() > 0);
		tap(touch);
		waitFor(() -> game.canJump && game.grPlayer.getX() < 0);
		// climb on; jump to the wall of a standing enemy (e2) or thrower (e3) coming down
		long end = System.currentTimeMillis() + 30000;
		while (!get(() -> {
			Vector2 player = GUI.actorStagePos(game.grPlayer.getChild(0));
			for (Actor e : game.grEnemy.getChildren()) {
				Actor body = e.getName().equals("e2") ? ((Group) e).getChild(0) : e.getName().equals("e3") ? e : null;
				Vector2 pos = body == null ? null : GUI.actorStagePos(body);
				if (pos != null && pos.y > player.y && pos.y < player.y + 300 && pos.x * player.x < 0 && game.canJump)
					tap(touch);
			}
			return shown(ChallengeLose.class) != null;
		}))
			assertTrue(System.currentTimeMillis() < end, "no enemy ended the climb");
		click(find(shown(ChallengeLose.class), "btRevive"));
		int score = get(() -> game.score);
		waitFor(() -> game.score > score);
		assertTrue(get(() -> game.getShield().isVisible()));
		assertEquals("DIST: " + (score + 1) + " m", get(() -> game.lbScore.getText().toString()));
		assertEquals(stars, (int) get(() -> UserData.get().chapterData.star));
	}

	static void tap(Actor touch) {
		touch(touch, InputEvent.Type.touchDown, new Vector2());
		touch(touch, InputEvent.Type.touchUp, new Vector2());
	}
}
