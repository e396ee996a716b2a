/*
 * Turns JSON text into an object of the given class through one shared Json, which skips fields
 * the class does not have.
 */
package game.core.util;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;

public class JsonUtil {
	public static JsonReader jsonReader = new JsonReader();
	private static final Json json = new Json();

	static {
		json.setIgnoreUnknownFields(true);
	}

	public static <T> T fromJson(String text, Class<T> type) {
		return json.fromJson(type, text);
	}
}
