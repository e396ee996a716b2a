/*
 * Plays hero-fly. A drag from the cannon tail aims and pulls a shot that lands mid-way on the next
 * ground and scores. A downward tap then fires into the water, which loses without adding a star.
 */
package extend.relax.ui.v2;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;

import org.junit.jupiter.api.Test;

import extend.relax.challenge.ChallengeLose;
import extend.save.UserData;

class HeroFlyTest {
	@Test
	void aShotLandingOnTheNextGroundScoresAndAShotIntoTheWaterLoses() {
		start();
		HeroFly game = open(HeroFly.class);
		int stars = get(() -> UserData.get().chapterData.star);
		seconds(1);
		// aim up-right at 45 degrees, then pull as far as the shot needs to land mid-ground
		Vector2 tail = get(() -> game.cannonTailPoint.localToStageCoordinates(new Vector2(5, 5)));
		// The press starts up and to the right of the tail, so the drag below keeps a 45-degree
		// aim.
		touch(game.touch, InputEvent.Type.touchDown, tail.cpy().add(100, 100));
		Vector2 aim = get(() -> {
			Rectangle ground = game.getGroundRectangle((StickHero.Ground) game.grGround.getChildren().peek());
			float dx = ground.x + ground.width / 2 - game.player.getX(Align.center);
			float dy = ground.y + ground.height + game.player.getHeight() / 2 - game.player.getY(Align.center);
			// At 45 degrees a shot of speed v rises dx - 500dx²/v² over dx, so v² = 500dx²/(dx -
			// dy). For example, dx 200 and dy 0 give v ≈ 316, a pull of about 158 on each axis.
			float v = (float) Math.sqrt(500 * dx * dx / (dx - dy));
			return tail.cpy().add(v / 2, v / 2);
		});
		touch(game.touch, InputEvent.Type.touchDragged, aim);
		touch(game.touch, InputEvent.Type.touchUp, aim);
		// The wait also needs touch enabled again, meaning the landing has finished.
		waitFor(() -> game.score > 0 && game.touch.getTouchable() == Touchable.enabled);
		assertEquals("" + get(() -> game.score), get(() -> game.lbScore.getText().toString()));
		seconds(1);
		// Aiming down-left from the tail sends the shot into the water.
		Vector2 down = get(() -> game.cannonTailPoint.localToStageCoordinates(new Vector2(5, 5))).add(-50, -50);
		touch(game.touch, InputEvent.Type.touchDown, down);
		touch(game.touch, InputEvent.Type.touchUp, down);
		waitFor(() -> shown(ChallengeLose.class) != null);
		assertEquals(stars, (int) get(() -> UserData.get().chapterData.star));
	}
}
