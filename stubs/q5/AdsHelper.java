package q5;

/**
 * Stand-in for the platform's interstitial and rewarded video ads, which this build does not
 * have: no ad is shown and the callbacks run at once.
 */
public class AdsHelper {
	public static void showInterstitial(Runnable onShown) {
		onShown.run();
	}

	public static void showRewarded(Runnable onFinish, Runnable onReward) {
		onReward.run();
		onFinish.run();
	}
}
