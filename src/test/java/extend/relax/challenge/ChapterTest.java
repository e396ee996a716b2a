/*
 * Tests the menu's chapter view against preset save progress. menuWith writes a star count and
 * chapter one's completed orders into the saved chapter data, opens the menu and clicks its second
 * button to reach the chapter view. The tests then buy an order through a confirmation popup,
 * complete a chapter to unlock the next, and read each row's state in the chapter list. The
 * program starts once for the whole class, so every test rewrites the shared save state before it
 * opens the menu.
 */
package extend.relax.challenge;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.IntSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import extend.relax.ui.MenuUI;
import extend.save.ChapterData;
import extend.save.UserData;

class ChapterTest {
	@BeforeAll
	static void startProgram() {
		start();
	}

	/**
	 * Sets the saved chapter progress and opens the menu on its chapter tab.
	 */
	static ChapterUI menuWith(int stars, int... chapterOneOrders) {
		// The save is written before the menu opens, so the chapter view is built from these
		// values. Clearing the map drops progress left behind by earlier tests.
		run(() -> {
			ChapterData data = UserData.get().chapterData;
			data.star = stars;
			data.currentChapter = 1;
			data.map.clear();
			data.map.put(1, IntSet.with(chapterOneOrders));
		});
		MenuUI menu = open(MenuUI.class);
		// The second child of the "btns" group is the button these tests use to switch to the
		// chapter tab.
		click(get(() -> ((Group) menu.findActor("btns")).getChild(1)));
		return shown(ChapterUI.class);
	}

	@Test
	void buyingAnOrderSpendsItsStarsAndShowsItsPart() {
		// With 10 stars and no completed orders, part "1" starts hidden.
		ChapterUI chapter = menuWith(10);
		Actor part = get(() -> ((Group) chapter.findActor("chapters")).findActor("1"));
		assertFalse(get(part::isVisible));
		click(find(chapter, "btBuy"));
		waitFor(() -> shown(PopupDoChapter.class) != null);
		click(find(shown(PopupDoChapter.class), "btDo"));
		// The star count goes from 10 to 8, so buying order 1 spends 2 stars.
		assertEquals(8, (int) get(() -> UserData.get().chapterData.star));
		// The part is only checked after 1.5 s, which gives its reveal time to run.
		seconds(1.5f);
		assertTrue(get(part::isVisible));
		assertTrue(get(() -> UserData.get().chapterData.isOrderComplete(1, 1)));
	}

	@Test
	void aCompletedChapterUnlocksTheNext() {
		// With orders 1, 2 and 3 of chapter one done, the complete button is visible.
		ChapterUI chapter = menuWith(0, 1, 2, 3);
		Actor complete = find(chapter, "btComplete");
		assertTrue(get(complete::isVisible));
		click(complete);
		waitFor(() -> shown(PopupNewChapter.class) != null);
		click(find(shown(PopupNewChapter.class), "btUnlock"));
		assertEquals(2, (int) get(() -> UserData.get().chapterData.currentChapter));
		// Both the saved current chapter and the open view must move to chapter 2.
		assertEquals(2, (int) get(() -> chapter.chapterId));
	}

	@Test
	void theChapterListShowsLockedInProgressAndComplete() {
		// One done order gives "bar lock", meaning the first row is in progress and the second is
		// locked. Three done orders give "complete bar".
		assertEquals("bar lock", rows(menuWith(0, 1)));
		assertEquals("complete bar", rows(menuWith(0, 1, 2, 3)));
	}

	/**
	 * The state each row of the chapter list shows.
	 */
	static String rows(ChapterUI chapter) {
		click(find(chapter, "btChapter"));
		waitFor(() -> shown(SelectChapterUI.class) != null);
		SelectChapterUI list = shown(SelectChapterUI.class);
		String rows = get(() -> {
			StringBuilder states = new StringBuilder();
			// Each row in the scroll pane's content is checked for the three state children in a
			// fixed order. The visible state names are joined with single spaces, so a row that
			// shows none of them adds nothing.
			for (Actor row : ((Group) ((ScrollPane) list.findActor("Scroll")).getActor()).getChildren())
				for (String state : new String[] {"lock", "bar", "complete"})
					if (((Group) row).findActor(state).isVisible())
						states.append(states.length() > 0 ? " " : "").append(state);
			return states.toString();
		});
		// Hiding the list leaves the chapter view ready for the next call.
		run(list::hide);
		return rows;
	}
}
