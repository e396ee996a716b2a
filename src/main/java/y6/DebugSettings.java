package y6;

/**
 * The program's own debug switches, all off.
 */
public class DebugSettings {
	private static final DebugSettings instance = new DebugSettings();
	public boolean bonusStars = false;
	public boolean hideChallenge = false;

	public static DebugSettings get() {
		return instance;
	}
}
