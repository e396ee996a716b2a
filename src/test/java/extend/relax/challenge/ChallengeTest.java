/*
 * Drives challenge endings through the running program. A won challenge shows ChallengeWin, adds
 * its stars to the saved user data and replays through its callback. A lost one shows
 * ChallengeLose, whose revive button calls back. The star counts of score and time challenges are
 * checked against their milestones.
 */
package extend.relax.challenge;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import extend.relax.ui.Can;
import extend.relax.utils.ChallengeUtils;
import extend.save.DataSave;
import extend.save.UserData;

class ChallengeTest {
	@BeforeAll
	static void startProgram() {
		start();
	}

	@Test
	void aWonChallengeAddsAndSavesItsStarsAndReplayStartsAgain() {
		Can can = open(Can.class);
		int stars = get(() -> UserData.get().chapterData.star);
		run(() -> ChallengeUtils.onEnd(new CompletedChallenge().setGameUI(can).setStar(2).setReplay(() -> can.setName("replayed"))));
		ChallengeWin win = shown(ChallengeWin.class);
		assertEquals("2", get(() -> ((Label) win.findActor("lbStarValue")).getText().toString()));
		// Read back through DataSave, so the stored copy, not just the one in memory, must hold
		// the two extra stars.
		assertEquals(stars + 2, (int) get(() -> DataSave.get("userData", UserData.class).chapterData.star));
		click(find(win, "btReplay"));
		assertEquals("replayed", get(can::getName));
	}

	@Test
	void aLostChallengeShowsLoseAndReviveContinues() {
		Can can = open(Can.class);
		boolean[] revived = {false};
		run(() -> ChallengeUtils.onEnd(new ScoreChallenge(can).cbRevive(() -> revived[0] = true)));
		ChallengeLose lose = shown(ChallengeLose.class);
		Actor revive = find(lose, "btRevive");
		assertTrue(get(revive::isVisible));
		click(revive);
		assertTrue(revived[0]);
		waitFor(() -> lose.getStage() == null);
		run(() -> ChallengeUtils.onEnd(new CompletedChallenge().setGameUI(can).setStar(0)));
		// A zero-star ending with no revive callback shows the lose screen with revive hidden.
		assertFalse(get(() -> shown(ChallengeLose.class).findActor("btRevive").isVisible()));
	}

	@Test
	void starsFollowTheMilestones() {
		Can can = open(Can.class);
		int[] score = {0};
		ScoreChallenge scores = get(() -> new ScoreChallenge(can).setMileStone(5, 10, 15).setScore(() -> score[0]));
		// With milestones 5, 10 and 15, scores 0 and 4 give 0 stars, 5 and 9 give 1, 10 gives 2,
		// 15 gives 3 and 16 gives 4.
		int[] expected = {0, 0, 1, 1, 2, 3, 4};
		int[] at = {0, 4, 5, 9, 10, 15, 16};
		for (int i = 0; i < at.length; i++) {
			score[0] = at[i];
			assertEquals(expected[i], scores.getStar(), "score " + at[i]);
		}
		TimeChallenge time = get(() -> (TimeChallenge) new TimeChallenge(can).setMileStone(5, 10, 15));
		// Time milestones count down: 1 s passed gives 3 stars, 6 s gives 2, 11 s gives 1.
		float[] passed = {1, 6, 11};
		int[] timeStars = {3, 2, 1};
		for (int i = 0; i < passed.length; i++) {
			time.passTime = passed[i];
			assertEquals(timeStars[i], time.getStar(), passed[i] + "s");
		}
		// A lost time challenge gives 0 stars whatever the time.
		time.lose = true;
		assertEquals(0, time.getStar());
	}
}
