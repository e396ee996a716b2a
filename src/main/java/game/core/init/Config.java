package game.core.init;

/**
 * The 720 x 1280 portrait design that every scene is laid out in.
 */
public class Config {
	public static final float WIDTH = 720;
	public static final float HEIGHT = 1280;
}
