/*
 * Holds one empty set of unlocked ids per game, each a public field read and filled directly by
 * callers.
 */
package extend.save;

import com.badlogic.gdx.utils.IntSet;

/**
 * The skins and levels unlocked in each game.
 */
public class UnlockSet {
	/**
	 * An IntSet keeps each id once, however often it is added.
	 */
	public IntSet animalRun = new IntSet(), bottleFlip = new IntSet(), carrom = new IntSet(), catchGame = new IntSet(),
			cut = new IntSet(), fidget = new IntSet(), flappyBird = new IntSet(), hammer = new IntSet(), hanoi = new IntSet(),
			shootUp = new IntSet(), slice = new IntSet(), spikeDodge = new IntSet(), stickHero = new IntSet(), tooth = new IntSet();
}
