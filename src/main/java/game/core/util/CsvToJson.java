package game.core.util;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import editor.util.FileUtil;

/**
 * Reads a CSV file whose first row names the fields into a JSON array of objects, one a row.
 * A field in double quotes may hold commas; "" inside it stands for one quote.
 */
public class CsvToJson {
	public static String parseFromFile(String path) {
		String[] lines = FileUtil.readString(path).split("\r?\n");
		Array<String> header = split(lines[0]);
		JsonValue rows = new JsonValue(JsonValue.ValueType.array);
		for (int i = 1; i < lines.length; i++) {
			if (lines[i].trim().isEmpty())
				continue;
			Array<String> cells = split(lines[i]);
			JsonValue row = new JsonValue(JsonValue.ValueType.object);
			for (int c = 0; c < header.size && c < cells.size; c++)
				row.addChild(header.get(c), new JsonValue(cells.get(c)));
			rows.addChild(row);
		}
		return rows.toJson(JsonWriter.OutputType.json);
	}

	private static Array<String> split(String line) {
		Array<String> cells = new Array<>();
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char ch = line.charAt(i);
			if (ch == '"' && quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
				cell.append('"');
				i++;
			} else if (ch == '"')
				quoted = !quoted;
			else if (ch == ',' && !quoted) {
				cells.add(cell.toString().trim());
				cell.setLength(0);
			} else
				cell.append(ch);
		}
		cells.add(cell.toString().trim());
		return cells;
	}
}
