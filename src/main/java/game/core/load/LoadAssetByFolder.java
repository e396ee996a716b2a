/*
 * Walks a file, or a folder tree depth first, and turns each file whose lowercased extension maps
 * to a libGDX or Spine type into an AssetNode. Missing paths are skipped, as are images that an
 * atlas or font beside them loads as its page.
 */
package game.core.load;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;

import game.core.load.serialize.AssetNode;

/**
 * Lists the loadable assets of a file or, recursively, of a folder.
 */
public class LoadAssetByFolder {
	public static Array<AssetNode> getAssetNodes(FileHandle file) {
		Array<AssetNode> nodes = new Array<>();
		add(file, nodes);
		return nodes;
	}

	private static void add(FileHandle file, Array<AssetNode> nodes) {
		// A missing path adds nothing, so getAssetNodes returns an empty array instead of failing.
		if (!file.exists())
			return;
		if (file.isDirectory()) {
			for (FileHandle child : file.list())
				add(child, nodes);
			return;
		}
		Class<?> type = typeOf(file.extension().toLowerCase());
		// For example, hero.png next to hero.atlas is left out because the atlas loads it;
		// extensions that map to null are skipped.
		if (type != null && !(type == Texture.class && isAtlasPage(file)))
			nodes.add(new AssetNode(file, type));
	}

	static Class<?> typeOf(String extension) {
		switch (extension) {
			case "png":
			case "jpg":
				return Texture.class;
			case "atlas":
				return TextureAtlas.class;
			case "fnt":
				return BitmapFont.class;
			case "p":
				return ParticleEffect.class;
			case "mp3":
			case "ogg":
			case "wav":
				return Sound.class;
			case "skel":
			// Every .json file is listed as a skeleton, whatever it contains.
			case "json":
				return SkeletonData.class;
		}
		return null;
	}

	/**
	 * An image that an atlas or a font beside it loads as its page.
	 */
	private static boolean isAtlasPage(FileHandle file) {
		FileHandle parent = file.parent();
		String name = file.nameWithoutExtension();
		return parent.child(name + ".atlas").exists() || parent.child(name + ".fnt").exists();
	}
}
