/*
 * Collects asset names for a scene or pack and passes each one to an ITraverseAsset callback.
 * getAssetToLoad parses the scene JSON and walks it recursively with traverseJson. It reports
 * every leaf whose key is one of the asset types, plus every entry of any folder named by an
 * assetPath key, and then every entry of the pack folder under games/. Folder listings go through
 * LoadAssetByFolder, and files are looked up in internal storage first, with a classpath fallback.
 */
package editor.sceneloader;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import editor.util.FileUtil;

import game.core.load.LoadAssetByFolder;
import game.core.load.serialize.AssetNode;

import java.util.Iterator;

import dialog.DialogHost;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.files.FileHandle;

public class SceneUtils {
	/**
	 * Falls back to the classpath under DialogHost.assetRoot only when the internal file does not
	 * exist; the fallback handle is returned without checking that it exists either.
	 */
	public static FileHandle getAssetFile(String path) {
		FileHandle file = Gdx.files.internal(path);
		if(!file.exists())
			file = Gdx.files.classpath(DialogHost.assetRoot + "/" + path);
		return file;
	}

	public static Array<AssetNode> getAssetNodeFromPath(String path) {
		FileHandle file = getAssetFile(path);
		return LoadAssetByFolder.getAssetNodes(file);
	}

	public static String getAssetPathFromPackName(String packName) {
		return "games/" + packName.toLowerCase();
	}

	/**
	 * A null json returns before anything is reported, so the pack folder is not listed in that
	 * case either. Pack entries are reported with an empty type.
	 */
	public static void getAssetToLoad(String packName, String json, ITraverseAsset assets) {
		if(json == null)
			return;
		JsonValue value = new JsonReader().parse(json);
		traverseJson(value, assets);

		String packPath = getAssetPathFromPackName(packName);
		Array<AssetNode> nodes = getAssetNodeFromPath(packPath);
		for(AssetNode a:nodes)
			assets.onTraverseAsset("", a.name);
	}

	/**
	 * Matches the five asset keys exactly and case-sensitively; null is checked here because the
	 * is* helpers call equals on their argument.
	 */
	public static boolean isAsset(String type) {
		if(type == null)
			return false;
		if(isTexture(type))
			return true;
		if(isFont(type))
			return true;
		if(isParticle(type))
			return true;
		if(isSpine(type))
			return true;
		if(isAtlas(type))
			return true;
		return false;
	}

	public static boolean isAtlas(String type) {
		return type.equals("atlas");
	}

	public static boolean isFont(String type) {
		return type.equals("font");
	}

	public static boolean isParticle(String type) {
		return type.equals("particleName");
	}

	public static boolean isSpine(String type) {
		return type.equals("spine");
	}

	public static boolean isTexture(String type) {
		return type.equals("texture");
	}

	/** load asset in json */
	private static void traverseJson(JsonValue jsonValue, ITraverseAsset assets) {
		// Objects and arrays are handled alike: every child is visited, so asset keys are found at
		// any depth. For example, {"a":[{"texture":"bg"}]} reports ("texture", "bg").
		if(jsonValue.isObject()) {
			Iterator<JsonValue> it = jsonValue.iterator();
			while (it.hasNext()) {
				JsonValue value = it.next();
				traverseJson(value, assets);
			}
		}else if(jsonValue.isArray()) {
			Iterator<JsonValue> it = jsonValue.iterator();
			while (it.hasNext()) {
				JsonValue value = it.next();
				traverseJson(value, assets);
			}
		}else {
			String name = jsonValue.name;

			if(isAsset(name)) {
				// Null or empty values are skipped, so {"font":""} reports nothing.
				String assetName = jsonValue.asString();
				if(assetName != null && !assetName.equals(""))
					assets.onTraverseAsset(name, assetName);
			}else if(name != null && name.equals("assetPath")){
				// Resolved through FileUtil's provider rather than getAssetFile, so no classpath
				// fallback applies here. Each folder entry is reported with type assetPath.
				FileHandle  file = FileUtil.getFile(jsonValue.asString());
				Array<AssetNode> assetNodes = LoadAssetByFolder.getAssetNodes(file);
				for(AssetNode a:assetNodes)
					assets.onTraverseAsset(name, a.name);
			}
		}
	}
	/**
	 * Receives the matched key as type (empty for pack entries) and the asset name.
	 */
	public static interface ITraverseAsset {
		public void onTraverseAsset(String type, String assetName);
	}
	
}
