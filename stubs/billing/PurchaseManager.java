package billing;

/**
 * Stand-in for the app store's billing service, which this build does not have: nothing is
 * bought, so premium stays false.
 */
public class PurchaseManager {
	private static final PurchaseManager instance = new PurchaseManager();
	public boolean premium = false;

	public static PurchaseManager get() {
		return instance;
	}
}
