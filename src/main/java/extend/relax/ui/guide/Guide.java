package extend.relax.ui.guide;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * One page of a game's guide. The pages of every game are read from data/guide.json the first time
 * this class is used.
 */
public class Guide {

	/** The page's English text. */
	public String en = "";

	/** A game's pages, keyed by its lowercased simple class name, e.g. "popit". */
	public static ObjectMap<String, Array<Guide>> map = new ObjectMap<>();

	static {
		Json json = new Json();
		// Each top-level key is a game, holding an array of pages such as { en: "..." }.
		for (JsonValue game : new JsonReader().parse(Gdx.files.internal("data/guide.json"))) {
			map.put(game.name, json.readValue(Array.class, Guide.class, game));
		}
	}
}
