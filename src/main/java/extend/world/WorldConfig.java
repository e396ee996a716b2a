package extend.world;

import game.core.init.Config;

/**
 * World units: bodies and the world stage are in metres, scenes are laid out in pixels.
 */
public class WorldConfig {
	/**
	 * Metres per pixel.
	 */
	public static final float MPP = 0.0125f;
	/**
	 * The 720 x 1280 design in metres: 9 x 16.
	 */
	public static final float WIDTH = Config.WIDTH * MPP;
	public static final float HEIGHT = Config.HEIGHT * MPP;
}
