package extend.relax.ui;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.jupiter.api.Test;

import editor.util.GUI;
import extend.relax.challenge.ChallengeLose;
import extend.relax.ui.other.StretchStage;
import extend.save.UserData;

class SliceTest {
	@Test
	void holdingTheKnifeScoresUntilATrapBreaksIt() {
		start();
		Slice slice = open(Slice.class);
		int stars = get(() -> UserData.get().chapterData.star);
		// hold the knife down, letting go while a trap passes, until some pieces are cut
		boolean down = false;
		for (int i = 0; i < 1200 && get(() -> slice.score) < 10; i++) {
			boolean trap = get(() -> trapBottom(slice) < 150);
			if (down == trap)
				press(down = !trap);
			frames(1);
		}
		press(false);
		assertTrue(get(() -> slice.score) >= 10);
		assertTrue(get(() -> ((Label) slice.findActor("lbScore")).getText().toString().equals(slice.score + "")));
		// press as a trap reaches the knife
		for (int i = 0; i < 3600 && get(() -> trapBottom(slice) < -25 || trapBottom(slice) > 5); i++)
			;
		press(true);
		waitFor(() -> slice.stop);
		waitFor(() -> shown(ChallengeLose.class) != null);
		assertEquals(stars, (int) get(() -> UserData.get().chapterData.star));
	}

	/**
	 * How far the lower edge of the lowest trap not yet past the knife's hit line is above that
	 * line (a large number when there is none).
	 */
	private static float trapBottom(Slice slice) {
		float knifeY = GUI.actorPos(slice.knife).y - 100;
		float lowest = Float.MAX_VALUE;
		for (Actor group : slice.grClone.getChildren()) {
			Group pieces = (Group) group;
			if (!"trap".equals(pieces.getChild(0).getName()))
				continue;
			float top = GUI.actorStagePos(pieces.getChild(0)).y + 20;
			float bottom = GUI.actorStagePos(pieces.getChildren().peek()).y - 20;
			if (top > knifeY - 30)
				lowest = Math.min(lowest, bottom - knifeY);
		}
		return lowest;
	}

	/**
	 * Presses or releases through the stage's input, left of the conveyor.
	 */
	private static void press(boolean down) {
		run(() -> {
			Vector2 p = StretchStage.get().stageToScreenCoordinates(new Vector2(-250, 0));
			if (down)
				StretchStage.get().touchDown((int) p.x, (int) p.y, 0, 0);
			else
				StretchStage.get().touchUp((int) p.x, (int) p.y, 0, 0);
		});
	}
}
