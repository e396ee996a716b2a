/*
 * Runs a timed pair-matching card game. loadLevel deals a shuffled grid of face-down pairs sized
 * by hards[level], shows every face for three seconds, then covers them and starts a countdown on
 * lbTime. Taps go through choose, which collects two cards and either clears a matching pair
 * through success or flips a wrong pair back. Clearing every pair lets win advance level and
 * redeal. Letting the countdown fall below zero makes updateTime call lose, which ends the round
 * through the ScoreChallenge built in loadView.
 */
package extend.relax.ui.board;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

import extend.relax.challenge.ScoreChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.IChallenable;

import game.core.load.LoaderImp;
import game.core.scene2d.GActor;
import game.core.scene2d.GGroup;
import game.core.scene2d.GParticle;
import game.core.scene2d.GSound;
import game.core.util.StringUtil;

public class MemoryCard extends LoadableUI {
	int level;
	int seconds;
	Label lbTime;
	float time = 0;
	Group grView;
	int countSuccess;

	final int ITEM_COUNT = 15;
	final int SKIN_COUNT = 1;
	int skinId = -1;// skin used for the card images
	/**
	 * Each entry is "columns-rows", and every product is even, so the grid splits into whole
	 * pairs; for example "6-5" gives 30 cards and 15 pairs, the most that ITEM_COUNT allows.
	 */
	String[] hards = new String[] { "4-2", "5-2", "6-2", "4-3", "4-4", "6-3", "5-4", "6-4", "6-5" };

	class CardTile extends GGroup {
		Actor coverImage;
		Group faceGroup;
		int itemId;
		boolean selected = false;

		/**
		 * Fakes a flip: the hidden side shrinks its width to zero over .2s, while the shown side
		 * starts at zero width and widens after a .1s delay.
		 */
		void swapFace(Actor show, Actor hide) {
			show.setScaleX(0);
			show.addAction(Actions.delay(.1f, Actions.scaleTo(1, 1, .2f)));
			hide.setScaleX(1);
			hide.addAction(Actions.scaleTo(0, 1, .2f));
		}

		void cover() {
			swapFace(coverImage, faceGroup);
			selected = false;
		}

		void reveal() {
			swapFace(faceGroup, coverImage);
			selected = true;
		}

		CardTile(int itemId) {
			this.itemId = itemId;
			coverImage = GActor.img("mc_skin_" + skinId + "_0").parent(this).get();
			faceGroup = GActor.group().parent(this).get();
			GActor.img("mc_skin_" + skinId + "_1").parent(faceGroup).get();
			GActor.img("mc_item_" + skinId + "_" + itemId).parent(faceGroup).scl(.7f).get();
		}
	}

	int winCount = 0;

	private void loadLevel() {
		onTrackStartLevel();

		countSuccess = 0;
		choosing.clear();
		grView.clearChildren();
		grView.clearActions();
		skinId = 0;
		String[] hard = hards[level].split("-");
		int col = Integer.parseInt(hard[0]);
		int row = Integer.parseInt(hard[1]);
		// Example: "4-3" gives 12 cards, so winCount is 6, and six distinct item ids are taken
		// from the front of the shuffled 0..14 list, each added twice.
		winCount = row * col / 2;
		IntArray rand = new IntArray();
		for (int i = 0; i < ITEM_COUNT; i++)
			rand.add(i);
		rand.shuffle();

		IntArray cards = new IntArray();
		for (int i = 0; i < winCount; i++) {
			int item = rand.get(i);
			cards.add(item);
			cards.add(item);
		}
		cards.shuffle();
		int idx = 0;
		for (int i = 0; i < col; i++) {
			for (int j = 0; j < row; j++) {
				if (idx >= cards.size)
					break;
				int item = cards.get(idx);
				CardTile tile = new CardTile(item);
				GActor.get(tile).parent(grView).pos(-300, -330) //
						.moveBy(i * 118, j * 168) //
						.get();
				tile.addListener(new ClickListener() {
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						choose(tile);
						return super.touchDown(event, x, y, pointer, button);
					}
				});
				idx++;
			}
		}
		updateTime(seconds);
		center();

		grView.setTouchable(Touchable.disabled);
		for (Actor c : grView.getChildren()) {
			((CardTile) c).reveal();
		}
		grView.addAction(Actions.delay(3f, Actions.run(() -> {
			for (Actor c : grView.getChildren()) {
				((CardTile) c).cover();
			}
			grView.setTouchable(Touchable.enabled);
			time = 60;
			// This action never finishes because act returns false. It subtracts each frame's
			// delta until updateTime or win clears lbTime's actions.
			lbTime.addAction(new Action() {
				@Override
				public boolean act(float delta) {
					updateTime(time - delta);

					return false;
				}
			});
		})));

		GSound.playEffect("plock");
	}

	private void replay() {
		level = 0;
		loadLevel();
	}

	private void success() {
		GSound.playEffect("correct");
		for (Actor card : choosing) {
			// Matched cards fade out after half a second and are then removed from grView. The
			// particle burst is placed at each card's position at .8s, while the fade is still
			// running.
			card.addAction(Actions.sequence(Actions.delay(.5f), Actions.fadeOut(.5f), Actions.removeActor()));
			addAction(Actions.delay(.8f, //
					Actions.run(() -> {
						GActor.get(new GParticle(new ParticleEffect(LoaderImp.getParticle("memory_hide.p")))).parent(this).pos(card);
					})//
			));
		}
		choosing.clear();
		countSuccess++;
		if (countSuccess == winCount)
			win();
	}

	private void win() {
		lbTime.clearActions();
		addAction(Actions.delay(1, Actions.run(() -> {
			level += level >= hards.length - 1 ? 0 : 1;
			loadLevel();
		}))); // next level
	}

	void center() {
		// Children are added column by column, so the first and last are opposite corners, and
		// their midpoint is moved to the group's origin. For "4-2" the corners are (-300,-330) and
		// (54,-162), so every card moves by (123,246).
		float cy = (grView.getChildren().first().getY() + grView.getChildren().peek().getY()) / 2;
		float cx = (grView.getChildren().first().getX() + grView.getChildren().peek().getX()) / 2;
		for (Actor a : grView.getChildren())
			a.moveBy(-cx, -cy);
	}

	Array<CardTile> choosing = new Array<>();

	void choose(CardTile t) {
		// Face-up cards are ignored, and so is any tap beyond the second card of a pair.
		if (t.selected)
			return;
		if (choosing.size >= 2)
			return;
		// --------- Flip the card and add it to the chosen list
		GSound.playEffect("ckick" + (choosing.size + 1));
		t.reveal();
		choosing.add(t);
		// ---- Two cards chosen
		if (choosing.size == 2) {
			// ---- Is the chosen pair right?
			if (choosing.first().itemId == choosing.peek().itemId) {
				success();
			} else {
				GSound.playEffect("wrong");
				// The wrong pair flips back after half a second, but choosing is emptied at once.
				// Those two cards stay selected until they are covered, so they cannot be picked
				// again meanwhile.
				for (Actor a : choosing)
					a.addAction(Actions.delay(.5f, Actions.run(() -> ((CardTile) a).cover())));
				choosing.clear();
			}
		}
	}

	IChallenable challenable;

	@Override
	public void loadView() {
		super.loadView();
		addActor(clone);
		UIUtils.btMenu(findActor("icon_setting"));
		UIUtils.btGuide(findActor("btn_tut"), this);
		lbTime = findActor("lbTime");
		grView = findActor("grView");
		loadLevel();
		
		// The challenge reports level as the score. Reviving redeals the current level, while
		// replaying restarts from level 0.
		challenable = new ScoreChallenge(this)
				.setScore(()->level)
				.cbRevive(()->loadLevel())
				.cbReplay(()->replay())
				.setMileStone(3, 5, 7);
	}

	void lose() {
		ChallengeUtils.onEnd(challenable);
	}

	void updateTime(float time) {
		// A negative time ends the round: lose runs, the countdown action on lbTime is removed so
		// it stops calling back, and the label shows zero.
		if (time < 0) {
			lose();
			lbTime.clearActions();
			time = 0;
		}
		this.time = time;
		lbTime.setText(StringUtil.formatTime((int) time));
	}

	@Override
	public String getLevelId() {
		return level + "";
	}
}
