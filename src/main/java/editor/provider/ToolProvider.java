package editor.provider;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import game.core.load.LoaderImp;

/**
 * Hands out the loaded assets that the editor-side code asks for by name.
 */
public class ToolProvider {
	private static final ToolProvider instance = new ToolProvider();

	public static ToolProvider get() {
		return instance;
	}

	public BitmapFont getFont(String name) {
		return LoaderImp.get().getFont(name);
	}
}
