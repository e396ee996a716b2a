/*
 * Returns a random element, any index equally likely; an empty array throws.
 */
package game.core.util;

import com.badlogic.gdx.math.MathUtils;

public class CollectionUtil {
	public static int randomFromArray(int[] array) {
		return array[MathUtils.random(array.length - 1)];
	}

	public static <T> T randomFromArray(T[] array) {
		return array[MathUtils.random(array.length - 1)];
	}
}
