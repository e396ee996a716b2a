package editor.util;

import com.badlogic.gdx.Application;

import platform.GuideState;

public class AppType {
	/**
	 * Evaluated once when the class loads, so GuideState.app and GuideState.files must already be
	 * set by then.
	 */
	public static boolean isDevMode = isDevMode();

	public static boolean isAndroid(){
		return GuideState.app.getType() == Application.ApplicationType.Android;
	}
	public static boolean isDesktop(){
		return GuideState.app.getType() == Application.ApplicationType.Desktop;
	}
	private static boolean isDevMode(){
		return isDesktop() && ! isJar();
	}
	public static boolean isIOS(){
		return GuideState.app.getType() == Application.ApplicationType.iOS;
	}
	/**
	 * An empty listing of the external root is taken as running from a packaged jar.
	 */
	public static boolean isJar(){
		return GuideState.files.external("").list().length == 0;
	}
	public static boolean isWebGL(){
		return GuideState.app.getType() == Application.ApplicationType.WebGL;
	}
}
