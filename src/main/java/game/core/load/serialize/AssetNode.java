package game.core.load.serialize;

import com.badlogic.gdx.files.FileHandle;

/**
 * One shipped asset file: the name scenes and code use for it, its path and the type it loads as.
 */
public class AssetNode {
	public String name;
	public String url;
	public FileHandle fileHandle;
	public Class<?> type;

	public AssetNode(FileHandle fileHandle, Class<?> type) {
		this.fileHandle = fileHandle;
		this.url = fileHandle.path();
		this.type = type;
		this.name = fileHandle.extension().equals("p") ? fileHandle.name() : fileHandle.nameWithoutExtension();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AssetNode && ((AssetNode) o).url.equals(url);
	}

	@Override
	public int hashCode() {
		return url.hashCode();
	}
}
