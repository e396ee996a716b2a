package game.core.load;

import com.badlogic.gdx.utils.ObjectMap;

/**
 * A shipped file: path is where it is read from; mapPath indexes every shipped file by path.
 */
public class FileInfo {
	public String path;
	public ObjectMap<String, FileInfo> mapPath = new ObjectMap<>();
}
