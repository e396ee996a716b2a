package editor.object;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class ActorUtils {
	/**
	 * The asset name of the region the image shows now, or null for an unnamed region.
	 */
	public static String getTextureName(Image image) {
		TextureRegion region = ((TextureRegionDrawable) image.getDrawable()).getRegion();
		return region instanceof TextureAtlas.AtlasRegion ? ((TextureAtlas.AtlasRegion) region).name : null;
	}
}
