package orientation;

/**
 * Stand-in for the device's rotation lock, which a desktop window does not have: it keeps the
 * flag.
 */
public class OrientationHelper {
	public static boolean autoRotate = true;

	public static void setAutoRotate(boolean autoRotate) {
		OrientationHelper.autoRotate = autoRotate;
	}
}
