/*
 * Routes log messages to Gdx.app's logger, or to stdout before it exists, and joins varargs with "
 * | " separators.
 */
package editor.util;

import com.badlogic.gdx.Application;

import com.badlogic.gdx.Gdx;

public class Debug {
	public static void Log(Object object){
		Log("log", object);
	}

	public static void LogError(Object... os){
		// Wraps the joined text in ANSI red colour codes. It still goes out under the log tag,
		// through the single-Object overload.
		Log("\u001B[31mERROR: " + getLogString(os) + "\u001B[0m");
	}

	static String getLogString(Object... os){
		StringBuilder sb = new StringBuilder();
		for(Object object : os)
			sb.append(object.toString() + " | ");
		return sb.toString();
	}

	/**
	 * Before Gdx.app exists, this falls back to stdout so early messages still appear.
	 */
	public static void Log(String logType, Object object){
		String text = object == null ? "null" : object.toString();

		Application app = Gdx.app;
		if(app != null)
			app.log(logType, text);
		else System.out.println(logType + ": " + object);
	}

	public static void Log(Object... os){
		Log(getLogString(os));
	}
}
