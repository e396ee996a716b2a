/*
 * Drives Carrom by dragging the striker with finger on the world stage and, while a shot rolls,
 * moving pieces into the pockets so the game's contact listeners pot them. In one test, a shot
 * that pots nothing passes the turn to player 1, who then pots the nine black pieces and the red
 * and wins two stars. In the other, the striker lands in a pocket with the nine black pieces: the
 * turn goes to 1, the second score reads 9, and no win shows.
 */
package extend.relax.ui.carrom;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeWin;
import extend.save.UserData;
import extend.world.util.WorldController;
import extend.world.util.WorldCreator;

class CarromTest {
	/**
	 * Drags from the striker by (dx, dy) metres and lets go: the shot goes the other way.
	 */
	static void shoot(Carrom game, float dx, float dy) {
		Vector2 p = get(() -> centre(game.chessPlayer));
		finger(WorldController.get().worldStage, p, new Vector2(p.x + dx, p.y + dy), new Vector2(p.x + dx, p.y + dy));
	}

	/**
	 * While the striker rolls, every black piece and then the given actor are set into the pockets
	 * (a pocket's centre, then 0.52 from it towards the board), and the game's contact listeners
	 * pot them.
	 */
	static void potBlackAnd(Carrom game, Actor last) {
		run(() -> {
			Array<Actor> actors = new Array<>();
			for (Actor piece : game.grChessClone.getChildren())
				if (game.getType(piece) == Carrom.Type.BLACK)
					actors.add(piece);
			actors.add(last);
			for (int spot = 0; spot < actors.size; spot++) {
				// Spots cycle through the four pockets with signs (+,+), (-,+), (+,-), (-,-), and
				// each later ring of four moves inward. For example, spot 5 is in ring 1 with sx
				// -1, so it lands at (-3.8 + 0.52, 3.8) = (-3.28, 3.8).
				float sx = spot % 2 == 0 ? 1 : -1, sy = spot % 4 < 2 ? 1 : -1;
				int ring = spot / 4;
				Vector2 pos = new Vector2(3.8f * sx, 3.8f * sy);
				if (ring == 1)
					pos.add(-0.52f * sx, 0);
				if (ring == 2)
					pos.add(-0.26f * sx, -0.45f * sy);
				Body body = WorldCreator.getBodyComponent(actors.get(spot)).body;
				body.setTransform(pos, 0);
				body.setAwake(true);
			}
		});
	}

	@Test
	void aQuietShotPassesTheTurnAndPottingRedWithAllNineBlackWinsTwoStars() {
		start();
		Carrom game = open(Carrom.class);
		int stars = get(() -> UserData.get().chapterData.star);
		// A scale of 1.2 on turn0 marks player 0 as the one to move.
		assertEquals(1.2f, get(() -> game.findActor("turn0").getScaleX()));
		shoot(game, -0.6f, 0);
		waitFor(() -> game.chessPlayer.getTouchable() == Touchable.enabled);
		assertEquals(1, game.turn);
		assertEquals(1.2f, get(() -> game.findActor("turn1").getScaleX()));
		// Once the turn passes, the striker is placed above y 0.
		assertTrue(get(() -> game.chessPlayer.getY() > 0));

		shoot(game, 0.6f, 0);
		potBlackAnd(game, get(() -> game.grChessClone.findActor("red")));
		waitFor(() -> shown(ChallengeWin.class) != null);
		assertEquals("9", get(() -> game.lbScores[1].getText().toString()));
		assertEquals(stars + 2, (int) get(() -> UserData.get().chapterData.star));
	}

	@Test
	void theStrikerInAPocketWithAllNineBlackIsAFoulAndNoRed() {
		start();
		Carrom game = open(Carrom.class);
		shoot(game, -0.6f, 0);
		potBlackAnd(game, game.chessPlayer);
		waitFor(() -> game.chessPlayer.getTouchable() == Touchable.enabled);
		assertEquals(1, game.turn);
		assertEquals("9", get(() -> game.lbScores[1].getText().toString()));
		assertNull(shown(ChallengeWin.class));
	}
}
