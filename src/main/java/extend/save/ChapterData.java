/*
 * Saved chapter progress: a star total, the completed order numbers for each chapter, and the
 * current chapter. Completion checks compare these saved numbers with the chapter definitions in
 * ChapterDTO.map. A chapter unlocks once the chapter before it is complete.
 */
package extend.save;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntSet;

import extend.relax.dto.ChapterDTO;

public class ChapterData {
	public int star = 0;
	/**
	 * Each set holds the order numbers finished in that chapter.
	 */
	public IntMap<IntSet> map = new IntMap<>();// chapterId, orderId
	public int currentChapter = ChapterDTO.FIRST_CHAPTER;

	public boolean chapterUnlocked(int chapterId) {
		// FIRST_CHAPTER, and any lower id, is unlocked without any check.
		if (chapterId <= ChapterDTO.FIRST_CHAPTER)
			return true;
		return isChapterComplete(chapterId - 1);
	}

	public Array<ChapterDTO> getOrdersCompleted(int chapterId) {
		try {
			Array<ChapterDTO> array = new Array<ChapterDTO>();
			Array<ChapterDTO> orders = ChapterDTO.map.get(chapterId);
			if (orders == null)
				return array;
			for (ChapterDTO order : orders) {
				if (isOrderComplete(order.chapterId, order.order)) {
					array.add(order);
				}
			}
			return array;
		} catch (Exception e) {
			// Any exception during the lookup yields an empty list instead of propagating.
			return new Array<>();
		}
	}

	public Array<ChapterDTO> getOrdersRemaining(int chapterId) {
		try {
			Array<ChapterDTO> array = new Array<ChapterDTO>();
			Array<ChapterDTO> orders = ChapterDTO.map.get(chapterId);
			if (orders != null) {
				array.addAll(orders);
				// The true flag compares by identity, so the exact DTO objects found complete are
				// removed.
				array.removeAll(getOrdersCompleted(chapterId), true);
			}
			return array;
		} catch (Exception e) {
			return new Array<>();
		}
	}

	public float getPercentProgress(int chapterId) {
		// Example: 3 of 4 orders complete gives 3 / 4.0 = 0.75.
		return getOrdersCompleted(chapterId).size / (float) ChapterDTO.map.get(chapterId).size;
	}

	public boolean isChapterComplete(int chapterId) {
		try {
			int orderCount = ChapterDTO.map.get(chapterId).size;
			IntSet set = map.get(chapterId);
			// This counts the saved numbers rather than matching them to defined orders, so 4
			// saved numbers in a 4-order chapter means the chapter is complete.
			if (set != null && set.size >= orderCount) {
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isOrderComplete(int chapterId, int order) {
		try {
			IntSet set = map.get(chapterId);
			if (set == null)
				return false;
			return set.contains(order);
		} catch (Exception e) {
			return false;
		}
	}
}
