/*
 * Lose screen for a challenge. set records the stop with reason lose, fills the result and star
 * labels, and wires the quit, next, replay and revive buttons. Every button except revive shows a
 * full-screen ad through showFullScreen before acting. Each button reports its choice through
 * trackContent, under the game name plus _lose.
 */
package extend.relax.challenge;

import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.GTracker;
import extend.relax.utils.IChallenable;
import extend.relax.utils.UIByName;
import extend.save.UserData;

import game.core.scene2d.GActor;

public class ChallengeLose extends UIByName {
	IChallenable challenable;

	/**
	 * Must run before any button is pressed, because trackContent reads the challenable field
	 * assigned here.
	 */
	public ChallengeLose set(IChallenable q) {
		if (UIUtils.rotate) {
			setScale(0.8f);
		}
		challenable = q;
		LoadableUI game = challenable.getGame();
		game.onTrackStopGame(LoadableUI.StopReason.lose);

		GActor.get(findActor("btn_quit")).effBtn().addListener(() -> {
			showFullScreen(q);
			UIUtils.showMenu();
			trackContent("btn_quit_lose");
		});
		GActor.get(findActor("lbResultValue")).setText(q.getResultText());
		GActor.get(findActor("btNext"))
				.effBtn()
				.addListener(
						() -> {
							showFullScreen(q);
							ChallengeUtils.nextChallenge();
							hide();
							trackContent("btn_next");
						});

		GActor.get(findActor("btReplay"))
				.effBtn()
				.addListener(
						() -> {
							showFullScreen(q);
							q.onReplay();
							hide();
							trackContent("replay");
						});
		// Shown only when the challenge allows revival. The second callback given to the video
		// reward hides this screen and calls onRevive; the first does nothing.
		GActor.get(findActor("btRevive"))
				.effBtn()
				.addListener(
						() -> {
							GTracker.showVideoRewardAndTrack(
									q.getGame().getGameName(),
									"revive",
									() -> {},
									() -> {
										hide();
										q.onRevive();
									});
							trackContent("revive_video");
						})
				.visible(q.canRevive());

		update();
		return this;
	}

	void showFullScreen(IChallenable q) {
		GTracker.showFullScreenAndTrack(q.getGame().getGameName(), "lose");
	}

	void trackContent(String content) {
		GTracker.trackSelectContent(challenable.getGame().getGameName() + "_lose", content);
	}

	/**
	 * Shows the saved star total from UserData, not a value from the challenge.
	 */
	void update() {
		GActor.get(findActor("lbMyStar")).setText("" + UserData.get().chapterData.star);
	}
}
