package game.core.load;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.attachments.AtlasAttachmentLoader;

import game.core.load.serialize.AssetNode;

import java.io.File;

/**
 * Loads the assets of the folder the program runs from. Every shipped file is indexed at start;
 * a region, particle, skeleton or font that has no file is handed out as a blank placeholder.
 */
public class LoaderImp {
	private static LoaderImp instance;
	public Assets assetManager = new Assets();
	public ObjectMap<String, AssetNode> mapNodes = new ObjectMap<>();
	public FileInfo fileInfo = new FileInfo();
	private final ObjectMap<String, TextureRegion> regions = new ObjectMap<>();
	private final ObjectMap<String, SkeletonData> skeletons = new ObjectMap<>();
	private Texture blank;
	private BitmapFont defaultFont;

	/**
	 * The asset manager; waitAll blocks until every queued load and unload is done.
	 */
	public static class Assets extends AssetManager {
		public void waitAll() {
			finishLoading();
		}
	}

	public static LoaderImp get() {
		if (instance == null)
			instance = new LoaderImp();
		return instance;
	}

	private LoaderImp() {
		for (String name : new File("").getAbsoluteFile().list())
			index(Gdx.files.internal(name));
	}

	private void index(FileHandle file) {
		if (file.isDirectory()) {
			for (FileHandle child : file.list())
				index(child);
			return;
		}
		FileInfo info = new FileInfo();
		info.path = file.path();
		fileInfo.mapPath.put(file.path(), info);
		for (AssetNode node : LoadAssetByFolder.getAssetNodes(file)) {
			mapNodes.put(node.name, node);
			mapNodes.put(file.name(), node);
		}
	}

	public void loadAssetNode(AssetNode node) {
		if (node.type == SkeletonData.class || assetManager.isLoaded(node.url))
			return;
		if (node.type == ParticleEffect.class) {
			ParticleEffectLoader.ParticleEffectParameter parameter = new ParticleEffectLoader.ParticleEffectParameter();
			parameter.imagesDir = node.fileHandle.parent();
			assetManager.load(node.url, ParticleEffect.class, parameter);
		} else
			assetManager.load(node.url, node.type);
	}

	public void unloadAssetNode(AssetNode node) {
		if (assetManager.isLoaded(node.url))
			assetManager.unload(node.url);
		regions.clear();
	}

	public boolean update() {
		return assetManager.update();
	}

	public void finishLoading() {
		assetManager.finishLoading();
	}

	/**
	 * The loaded asset of that name and type, or null.
	 */
	public <T> T getAsset(String name, Class<T> type) {
		AssetNode node = mapNodes.get(name);
		if (node == null || node.type != type || !assetManager.isLoaded(node.url))
			return null;
		return assetManager.get(node.url, type);
	}

	/**
	 * A named region: a loaded texture, a region of a loaded atlas, or a blank placeholder (not
	 * kept, so the art shows once it is loaded).
	 */
	public static TextureRegion getTextureRegion(String name) {
		LoaderImp loader = get();
		TextureRegion region = loader.regions.get(name);
		if (region != null)
			return region;
		Texture texture = loader.getAsset(name, Texture.class);
		if (texture != null)
			region = named(new TextureAtlas.AtlasRegion(texture, 0, 0, texture.getWidth(), texture.getHeight()), name);
		for (TextureAtlas atlas : loader.assetManager.getAll(TextureAtlas.class, new Array<>()))
			if (region == null)
				region = atlas.findRegion(name);
		if (region == null)
			return named(new TextureAtlas.AtlasRegion(loader.blank(), 0, 0, 32, 32), name);
		loader.regions.put(name, region);
		return region;
	}

	private static TextureAtlas.AtlasRegion named(TextureAtlas.AtlasRegion region, String name) {
		region.name = name;
		return region;
	}

	/**
	 * The loaded effect (the name includes ".p"), or an effect that draws nothing.
	 */
	public static ParticleEffect getParticle(String fileName) {
		ParticleEffect effect = get().getAsset(fileName, ParticleEffect.class);
		return effect != null ? effect : new ParticleEffect();
	}

	/**
	 * The loaded font, or libGDX's built-in one.
	 */
	public BitmapFont getFont(String name) {
		BitmapFont font = getAsset(name, BitmapFont.class);
		if (font != null)
			return font;
		if (defaultFont == null)
			defaultFont = new BitmapFont();
		return defaultFont;
	}

	/**
	 * The skeleton read from its .skel or .json file, or an empty one with a root bone. Its
	 * attachments show the named regions, blank placeholders where the art is missing.
	 */
	public SkeletonData getSkeletonData(String name) {
		SkeletonData data = skeletons.get(name);
		if (data != null)
			return data;
		AssetNode node = mapNodes.get(name);
		AtlasAttachmentLoader attachments = new AtlasAttachmentLoader(new TextureAtlas() {
			@Override
			public AtlasRegion findRegion(String name) {
				return (AtlasRegion) getTextureRegion(name);
			}
		});
		if (node == null) {
			data = new SkeletonData();
			data.getBones().add(new BoneData(0, "root", null));
		} else if (node.fileHandle.extension().equals("skel"))
			data = new SkeletonBinary(attachments).readSkeletonData(node.fileHandle);
		else
			data = new SkeletonJson(attachments).readSkeletonData(node.fileHandle);
		skeletons.put(name, data);
		return data;
	}

	/**
	 * One small translucent square that stands for missing art.
	 */
	private Texture blank() {
		if (blank == null) {
			Pixmap pixmap = new Pixmap(32, 32, Pixmap.Format.RGBA8888);
			pixmap.setColor(1, 1, 1, 0.35f);
			pixmap.fill();
			blank = new Texture(pixmap);
			pixmap.dispose();
		}
		return blank;
	}
}
