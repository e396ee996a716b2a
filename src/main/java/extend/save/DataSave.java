package extend.save;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.reflect.ClassReflection;

/**
 * Saved data: kept as JSON in the program's preferences under a key, read back on the next start.
 */
public abstract class DataSave {
	private static final Json json = new Json();
	protected transient String key;

	static {
		json.setIgnoreUnknownFields(true);
	}

	static Preferences preferences() {
		return Gdx.app.getPreferences("relax");
	}

	/**
	 * The object saved under key, or a new one with its defaults when nothing is saved or the
	 * saved text cannot be read.
	 */
	public static <T extends DataSave> T get(String key, Class<T> type) {
		T data;
		try {
			data = json.fromJson(type, preferences().getString(key));
		} catch (Exception e) {
			data = null;
		}
		try {
			if (data == null)
				data = ClassReflection.newInstance(type);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		data.key = key;
		return data;
	}

	public void save() {
		preferences().putString(key, json.toJson(this)).flush();
	}
}
