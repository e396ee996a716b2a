package game.core.util;

public class StringUtil {
	/**
	 * 999 stays as it is, 1500 gives "1.5K", 3000 gives "3K".
	 */
	public static String formatNumberK(int number) {
		if (number < 1000)
			return String.valueOf(number);
		float k = number / 1000f;
		return (k == (int) k ? String.valueOf((int) k) : String.format(java.util.Locale.ROOT, "%.1f", k)) + "K";
	}

	/**
	 * Seconds as mm:ss.
	 */
	public static String formatTime(int seconds) {
		return String.format(java.util.Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
