package q5;

/**
 * Stand-in for the platform's UI mode switch, which this build does not have: it keeps the flag.
 */
public class UiMode {
	public static boolean active;

	public static void setActive(boolean active) {
		UiMode.active = active;
	}
}
