/*
 * Loads chapter records from a CSV file once, at class initialization, and groups them by
 * chapterId into the static map, where each key holds every record with that id in file order.
 */
package extend.relax.dto;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

import game.core.util.CsvToJson;
import game.core.util.JsonUtil;

public class ChapterDTO {
	public int chapterId;
	public String name;
	public String desc;
	public int order;
	public int star;
	public static IntMap<Array<ChapterDTO>> map;
	public static int FIRST_CHAPTER = 1;
	private static IntMap<Array<ChapterDTO>> load() {
		ChapterDTO[] dtos = JsonUtil
				.fromJson(CsvToJson.parseFromFile("data/chapterData.csv"),
						ChapterDTO[].class);
		IntMap<Array<ChapterDTO>> levels = new IntMap<Array<ChapterDTO>>();
		for (ChapterDTO dto : dtos) {
			// The list is created only on the first record of an id, so later records with the
			// same id are appended instead of replacing it.
			if (!levels.containsKey(dto.chapterId)) {
				levels.put(dto.chapterId, new Array<ChapterDTO>());
			}
			levels.get(dto.chapterId).add(dto);
		}
		return levels;
	}

	static {
		 map = load();
		
	}

}
