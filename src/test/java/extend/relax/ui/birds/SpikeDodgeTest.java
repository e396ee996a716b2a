package extend.relax.ui.birds;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeLose;
import extend.save.UserData;

class SpikeDodgeTest {
	@Test
	void flappingPastTheWallSpikesScoresAtTheWallAndFallingOnTheSpikesLoses() {
		start();
		SpikeDodge game = open(SpikeDodge.class);
		int stars = get(() -> UserData.get().chapterData.star);
		// the bird flies between low and low + 120: pick a band that no spike on the right wall
		// reaches (spike and bird boxes touch when their centres are less than 50 apart); in the
		// one layout that leaves no such band, the game's own clearRandomSpikes takes them away
		float low = get(() -> {
			for (float y = -300; y < 310; y += 5) {
				final float band = y;
				if (!game.randomSpikes.select(s -> s.getY(Align.center) > band - 65 && s.getY(Align.center) < band + 175).iterator().hasNext())
					return y;
			}
			game.clearRandomSpikes();
			return 0f;
		});
		click(find(game, "btPlay"));
		Actor touch = find(game, "touch");
		waitFor(() -> {
			if (game.bird.getY() < low && game.physicAction.velocity.y <= 0) {
				touch(touch, InputEvent.Type.touchDown, new Vector2());
				touch(touch, InputEvent.Type.touchUp, new Vector2());
			}
			return game.score == 1;
		});
		assertEquals("1", get(() -> ((Label) game.findActor("lbScore")).getText().toString()));
		waitFor(() -> shown(ChallengeLose.class) != null);
		assertEquals(stars, (int) get(() -> UserData.get().chapterData.star));
	}
}
