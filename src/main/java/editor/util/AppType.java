package editor.util;

import com.badlogic.gdx.Application;

import com.badlogic.gdx.Gdx;

public class AppType {
	/**
	 * Evaluated once when the class loads, so Gdx.app and Gdx.files must already be
	 * set by then.
	 */
	public static boolean isDevMode = isDevMode();

	public static boolean isAndroid(){
		return Gdx.app.getType() == Application.ApplicationType.Android;
	}
	public static boolean isDesktop(){
		return Gdx.app.getType() == Application.ApplicationType.Desktop;
	}
	private static boolean isDevMode(){
		return isDesktop() && ! isJar();
	}
	public static boolean isIOS(){
		return Gdx.app.getType() == Application.ApplicationType.iOS;
	}
	/**
	 * An empty listing of the external root is taken as running from a packaged jar.
	 */
	public static boolean isJar(){
		return Gdx.files.external("").list().length == 0;
	}
	public static boolean isWebGL(){
		return Gdx.app.getType() == Application.ApplicationType.WebGL;
	}
}
