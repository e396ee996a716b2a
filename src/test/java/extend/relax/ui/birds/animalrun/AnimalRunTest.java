/*
 * Starts AnimalRun and waits for the first tick to score. It then walks the player under the
 * nearest block still falling and waits for the lose popup, checking that no star is added. Arrow
 * keys reach the game through the LWJGL3 input's own key callback, called by reflection, so they
 * arrive as real key events. The key is pressed once and released inside the wait on the frame
 * where the player is within 10 of the target.
 */
package extend.relax.ui.birds.animalrun;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import extend.relax.challenge.ChallengeLose;
import extend.save.UserData;

class AnimalRunTest {
	@Test
	void eachTickScoresAndTheArrowKeysWalkUnderAFallingBlock() {
		start();
		AnimalRun game = open(AnimalRun.class);
		int stars = get(() -> UserData.get().chapterData.star);
		click(find(game, "btPlay"));
		waitFor(() -> game.score == 1);
		assertEquals("SCORE: 1", get(() -> ((Label) game.findActor("lbScore")).getText().toString()));
		// the blocks of that tick still wait above their columns: walk under the nearest one
		float target = get(() -> {
			// Blocks already in the grid have landed. Any other child of grView, apart from the
			// tile and player groups, is still falling, and the one with the smallest absolute x
			// wins.
			Array<Actor> landed = new Array<>();
			for (Array<Block> column : game.grid)
				for (Block block : column)
					landed.add(block.view);
			Actor nearest = null;
			for (Actor a : game.grView.getChildren())
				if (a != game.grTiles && a != game.grPlayer && !landed.contains(a, true) && (nearest == null || Math.abs(a.getX()) < Math.abs(nearest.getX())))
					nearest = a;
			return nearest.getX();
		});
		int keyCode = target > 0 ? GLFW.GLFW_KEY_RIGHT : GLFW.GLFW_KEY_LEFT;
		run(() -> key(keyCode, GLFW.GLFW_PRESS));
		waitFor(() -> {
			boolean there = Math.abs(game.player.view.getX() - target) < 10;
			if (there)
				key(keyCode, GLFW.GLFW_RELEASE);
			return there;
		});
		waitFor(() -> shown(ChallengeLose.class) != null);
		assertEquals(stars, (int) get(() -> UserData.get().chapterData.star));
	}

	/**
	 * Presses or releases a key as the window's keyboard callback reports it.
	 */
	static void key(int glfwKey, int action) {
		try {
			var callback = DefaultLwjgl3Input.class.getDeclaredMethod("keyCallback", long.class, int.class, int.class, int.class, int.class);
			callback.setAccessible(true);
			callback.invoke(Gdx.input, 0L, glfwKey, 0, action, 0);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
