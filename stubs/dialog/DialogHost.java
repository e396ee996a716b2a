package dialog;

/**
 * Stand-in for the platform's asset-download dialog. Every asset ships with this build, so show()
 * reports the download complete at once. assetRoot is the classpath folder the assets would be
 * read from when they are not beside the program.
 */
public class DialogHost {
	public static DialogHost instance = new DialogHost();
	public static String assetRoot = "assets";
	private Runnable onComplete;

	public DialogHost setOnComplete(Runnable onComplete) {
		this.onComplete = onComplete;
		return this;
	}

	public void show() {
		onComplete.run();
	}
}
