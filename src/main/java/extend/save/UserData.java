/*
 * Singleton of the saved user profile, loaded once under the "userData" key. It holds unlocks, the
 * rated flag, favourites and chapter progress.
 */
package extend.save;

import y6.DebugSettings;

public class UserData extends DataSave {
	private static UserData instance;
	public UnlockSet unlockSet = new UnlockSet();
	public boolean rated = false;
	public FavoriteGame favoriteGame = new FavoriteGame();
	public ChapterData chapterData = new ChapterData();

	public static UserData get() {
		if (instance == null) {
			instance = get("userData", UserData.class);
			// On first load only, a debug flag overwrites the loaded star total with 2000.
			if (DebugSettings.get().bonusStars)
				instance.chapterData.star = 2000;
		}
		return instance;
	}
}
