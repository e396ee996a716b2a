package extend.relax.ui;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeWin;
import extend.save.UserData;

class HanoiTowerTest {
	@Test
	void threePiecesMovedInSevenStepsWinOneStar() {
		start();
		HanoiTower game = open(HanoiTower.class);
		int stars = get(() -> UserData.get().chapterData.star);
		Group lines = find(game, "lines");
		// Each pair is {from line, to line}. Three pieces need 2^3 - 1 = 7 moves.
		int[][] moves = { { 0, 2 }, { 0, 1 }, { 2, 1 }, { 0, 2 }, { 1, 0 }, { 1, 2 }, { 0, 2 } };
		for (int[] m : moves) {
			// peek returns the last block in the line's list, which the test treats as the top
			// piece.
			Actor top = get(() -> game.lineBlocks.get(m[0]).peek());
			touch(top, InputEvent.Type.touchDown, get(() -> centre(top)));
			touch(top, InputEvent.Type.touchUp, new Vector2(get(() -> lines.getChild(m[1]).getX(Align.center)), 300));
		}
		assertEquals("7", get(() -> ((Label) game.findActor("lbClock")).getText().toString()));
		waitFor(() -> shown(ChallengeWin.class) != null);
		assertEquals(stars + 1, (int) get(() -> UserData.get().chapterData.star));
	}
}
