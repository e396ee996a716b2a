/*
 * Keeps favourite game ids, the simple class names of game screens, with the most recently added
 * one last.
 */
package extend.save;

import com.badlogic.gdx.utils.Array;

import extend.relax.ui.other.LoadableUI;

public class FavoriteGame {
	public Array<String> games = new Array<>();
	
	public void addGame(LoadableUI ui) {
		String gameId = ui.getClass().getSimpleName();
		// Removing an existing entry first moves it to the end instead of adding a duplicate.
		if (games.contains(gameId, false)) {
			games.removeValue(gameId, false);
		}
		games.add(gameId);
	}
}
