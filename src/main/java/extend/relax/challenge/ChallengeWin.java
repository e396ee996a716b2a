/*
 * Win screen for a challenge. set records the stop with reason win, fills the labels, and wires
 * quit, next, replay and a video-reward x2 button, then plays the star reward animation.
 * effectStars counts the star label up to the saved total and flies small star images to the
 * counter icon. load must run before set, because effectStars uses lbMyStar.
 */
package extend.relax.challenge;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.IntAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import editor.util.GUI;

import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.GTracker;
import extend.relax.utils.IChallenable;
import extend.relax.utils.UIByName;
import extend.save.UserData;

import game.core.scene2d.GActor;

public class ChallengeWin extends UIByName {
	IChallenable challenable;
	Label lbMyStar;

	/**
	 * Assumes the saved total already includes value. With 20 saved stars and value 3, the label
	 * first shows 17, then after 0.5 s plus 0.2 s counts from 17 to 20 over 0.7 s.
	 */
	private void effectStars(Actor srcStar, int value) {
		int userStars = UserData.get().chapterData.star;
		int from = userStars - value;
		lbMyStar.setText(from + "");
		overlay.addAction(
				Actions.delay(
						0.5f,
						Actions.run(
								() -> {
									lbMyStar.addAction(
											Actions.delay(
													0.2f,
													new IntAction(from, userStars, 0.7f) {
														protected void update(float percent) {
															super.update(percent);
															lbMyStar.setText(getValue() + "");
														}
													}));
									Vector2 p = GUI.actorStagePos(srcStar);
									Vector2 des = GUI.actorStagePos(
											lbMyStar.getParent().findActor("ic_star"));
									// Five copies start at the source star's stage position,
									// staggered 0.1 s apart. Each moves its centre to the counter
									// icon in 0.3 s, fades for 0.1 s and removes itself, so the
									// last copy leaves 0.4 s after the first.
									for (int i = 0; i < 5; i++) {
										GActor.img("ic_star_small").parent(groupUI)
												.pos(p)
												.action(
														Actions.sequence(
																Actions.delay(i * 0.1f),
																Actions.moveToAligned(
																		des.x, des.y, Align.center,
																		0.3f),
																Actions.fadeOut(0.1f),
																Actions.removeActor()));
									}
								})));
	}

	public void load() {
		super.load();
		lbMyStar = findActor("lbMyStar");
	}

	public ChallengeWin set(IChallenable q) {
		if (UIUtils.rotate) {
			setScale(0.8f);
		}
		challenable = q;
		LoadableUI game = challenable.getGame();
		game.onTrackStopGame(LoadableUI.StopReason.win);

		// Captured once so that the x2 reward adds the same amount the label shows.
		final int stars = q.getStar();

		GActor.get(findActor("btn_quit")).effBtn().addListener(() -> {
			showFullScreen(q);
			UIUtils.showMenu();
			trackContent("btn_quit_win");
		});
		GActor.get(findActor("lbResultValue")).setText(q.getResultText());
		GActor.get(findActor("lbStarValue")).setText(stars + "");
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
							trackContent("btn_replay_win");
						});

		Actor btX2 =
				GActor.get(findActor("btX2"))
						.effBtn()
						.get();
		GActor.get(btX2)
				.addListener(
						() -> {
							GTracker.showVideoRewardAndTrack(
									q.getGame().getGameName(),
									"booster",
									() -> {},
									() -> {
										// Adds the stars a second time and saves before replaying
										// effectStars, which then counts from the old total to the
										// new one: 23 saved plus 3 stars counts from 23 to 26.
										// Hiding the button stops a second claim from this screen.
										UserData.get().chapterData.star += stars;
										UserData.get().save();
										btX2.setVisible(false);
										effectStars(findActor("ic_star_small"), stars);
									});
							trackContent("use_booster");
						})
				.get();

		effectStars(findActor("ic_star_small"), stars);
		return this;
	}

	void showFullScreen(IChallenable q) {
		GTracker.showFullScreenAndTrack(q.getGame().getGameName(), "win");
	}

	void trackContent(String content) {
		GTracker.trackSelectContent(challenable.getGame().getGameName() + "_win", content);
	}
}
