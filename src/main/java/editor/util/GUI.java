package editor.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

/**
 * Small scene2d helpers. Every Vector2 returned is a new instance.
 */
public class GUI {
	private static TextureRegion defaultRegion;

	/**
	 * The actor's centre in its parent's coordinates.
	 */
	public static Vector2 actorPos(Actor actor) {
		return new Vector2(actor.getX(Align.center), actor.getY(Align.center));
	}

	/**
	 * The actor's centre in stage coordinates.
	 */
	public static Vector2 actorStagePos(Actor actor) {
		return actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
	}

	/**
	 * A plain white region to tint or resize.
	 */
	public static TextureRegion getDefaultRegion() {
		if (defaultRegion == null) {
			Pixmap pixmap = new Pixmap(4, 4, Pixmap.Format.RGBA8888);
			pixmap.setColor(Color.WHITE);
			pixmap.fill();
			defaultRegion = new TextureRegion(new Texture(pixmap));
			pixmap.dispose();
		}
		return defaultRegion;
	}

	public static Color newColor(String hex) {
		Color color = Color.valueOf(hex);
		color.a = 1;
		return color;
	}

	/**
	 * Sets a fill bar's width to the given part of its full width.
	 */
	public static void setProgress(Image bar, float percent, float fullWidth) {
		bar.setWidth(fullWidth * MathUtils.clamp(percent, 0, 1));
	}
}
