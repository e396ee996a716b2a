/*
 * Tests the main menu. It checks 41 game tiles, each named as a key of mapGame and carrying at
 * least two listeners, and a star label that matches the save. It checks that a tile opens its
 * game and the settings popup leads back, and that the challenge button opens a game from mapGame.
 * It checks that the sound and music toggles are saved under "gameSetting", and that the rate
 * popup appears after five END_GAME events. The program starts once for the class, and each test
 * opens the menu again.
 */
package extend.relax.ui;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import extend.eventsystem.EventDispatcher;
import extend.eventsystem.EventType;
import extend.relax.ui.other.GlobalVar;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.RateController;
import extend.relax.ui.popup.PopupWithSetting;
import extend.relax.ui.popup.SettingPopup;
import extend.save.DataSave;
import extend.save.GameSetting;
import extend.save.UserData;

class MenuUITest {
	@BeforeAll
	static void startProgram() {
		start();
	}

	@Test
	void theMenuHasEveryTileWiredAndTheStarCount() {
		MenuUI menu = open(MenuUI.class);
		Group tiles = find(menu, "grGames");
		// The tile count is fixed at 41, so adding or removing a tile means changing this number.
		assertEquals(41, (int) get(() -> tiles.getChildren().size));
		for (Actor tile : get(() -> tiles.getChildren().toArray(Actor.class))) {
			assertTrue(MenuUI.mapGame.containsKey(tile.getName()), tile.getName());
			// The tile's name is the assertion message, so a failure says which tile broke.
			assertTrue(get(() -> tile.getListeners().size) >= 2, tile.getName());
		}
		Label stars = find(menu, "lbStar");
		assertEquals("" + get(() -> UserData.get().chapterData.star), get(() -> stars.getText().toString()));
	}

	@Test
	void aTileOpensItsGameAndGoOutComesBack() {
		MenuUI menu = open(MenuUI.class);
		click(find(menu, "Can"));
		Can can = current(Can.class);
		click(find(can, "icon_setting"));
		waitFor(() -> shown(PopupWithSetting.class) != null);
		// "bt2" leads back out of the game, and current(MenuUI.class) checks that the menu is the
		// current screen again.
		click(find(shown(PopupWithSetting.class), "bt2"));
		current(MenuUI.class);
	}

	@Test
	void theChallengeButtonOpensSomeGame() {
		MenuUI menu = open(MenuUI.class);
		click(find(menu, "btChallenge"));
		// Waits until currentGame is something other than the menu and is on a stage, because the
		// switch is not seen at once.
		waitFor(() -> LoadableUI.currentGame != menu && LoadableUI.currentGame.getStage() != null);
		// Passing true makes containsValue compare by identity, which works for Class objects.
		assertTrue(get(() -> MenuUI.mapGame.containsValue(LoadableUI.currentGame.getClass(), true)));
	}

	@Test
	void settingsTurnSoundAndMusicOffAndOnAndSaveIt() {
		MenuUI menu = open(MenuUI.class);
		click(find(menu, "btSettings"));
		SettingPopup popup = GlobalVar.settingPopup;
		waitFor(() -> popup.getStage() != null);
		click(find(popup, "sound_tick"));
		click(find(popup, "music_tick"));
		assertFalse(get(() -> DataSave.get("gameSetting", GameSetting.class).isSound));
		assertFalse(get(() -> DataSave.get("gameSetting", GameSetting.class).isMusic));
		// With music off, the music tick's alpha is 0.
		assertEquals(0, get(() -> find(popup, "music_tick").getColor().a));
		click(find(popup, "sound_tick"));
		click(find(popup, "music_tick"));
		// A second click on each tick turns it back on. isMusic is read here through
		// GameSetting.get() rather than the saved copy.
		assertTrue(get(() -> DataSave.get("gameSetting", GameSetting.class).isSound && GameSetting.get().isMusic));
	}

	@Test
	void theRatePopupShowsAtTheMenuAfterFiveEndedGames() {
		open(MenuUI.class);
		run(() -> {
			// Resetting count means the five dispatches that follow are counted from zero.
			RateController.count = 0;
			for (int i = 0; i < 5; i++)
				EventDispatcher.dispatch(EventType.END_GAME);
		});
		// The popup is expected only once the menu is opened again.
		open(MenuUI.class);
		waitFor(() -> GlobalVar.ratePopup.getStage() != null);
	}
}
