/*
 * Runs a tap-to-crush round over the children of the "cans" group. loadLevel gives each can a
 * random intact sprite and stores that sprite's index in the actor's name. Tapping a can swaps in
 * the crushed sprite at the same index, adds a point and disables further taps on it. When no can
 * is left touchable, check ends the timed challenge and dispatches END_GAME, and the challenge's
 * replay callback runs loadLevel again.
 */
package extend.relax.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import extend.eventsystem.EventType;
import extend.relax.challenge.TimeChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import extend.eventsystem.EventDispatcher;

public class Can extends LoadableUI {

	String[] can0s;
	String[] can1s;
	TimeChallenge challenge;
	Group grCans;
	Label lbScore;
	int score = 0;

	/**
	 * Returns as soon as any can is still touchable, so the round ends only after the last can is
	 * crushed.
	 */
	private void check() {
		Array<Actor> cans = grCans.getChildren();
		for (Actor can : cans) {
			if (can.isTouchable()) {
				return;
			}
		}
		challenge.end();
		EventDispatcher.dispatch(EventType.END_GAME);
	}

	private void loadLevel() {
		onTrackStartLevel();
		challenge.start();
		score = 0;
		lbScore.setText(0);
		Array<Actor> cans = grCans.getChildren();
		for (Actor can : cans) {
			// The index goes into the actor name so the tap listener can choose the matching
			// crushed sprite; can0s and can1s are paired by position, both ordered red, orange,
			// green, pink, blue.
			int cid = MathUtils.random(0, can0s.length - 1);
			// Captures the bottom edge (Align.bottom) before the resize and restores it afterwards, so
			// a can of a different size stays on its shelf.
			float y = can.getY(Align.bottom);
			GActor.get(can)
					.touchable(true)
					.drawableResize(can0s[cid])
					.name(cid + "")
					.y(y, Align.bottom);
		}
	}

	@Override
	public void loadView() {
		super.loadView();
		addActor(clone);
		UIUtils.btMenu(findActor("icon_setting"));
		UIUtils.btGuide(findActor("btn_tut"), this);

		can0s = new String[] { "04_Red_Can", "05_Orange_Can", "06_Green_Can",
				"07_Pink_Can", "08_Blue_Can" };
		can1s = new String[] { "10_Red Crushed can", "11_Orange Crushed can",
				"09_Green_Crushed can", "13_Pink_Crushed can",
				"12_Blue_Crushed can" };

		grCans = findActor("cans");
		Array<Actor> cans = grCans.getChildren();
		for (Actor can : cans) {
			GActor.get(can).addListener(() -> {
				float y = can.getY(Align.bottom);
				GActor.get(can).touchable(false)
						.drawableResize(can1s[Integer.parseInt(can.getName())])
						.y(y, Align.bottom);
				// score counts crushed cans while the label shows it times 100, so the third
				// crushed can displays 300.
				lbScore.setText(++score * 100);
				GSound.playEffect("can_" + MathUtils.random(0, 2));
				check();
			});
		}

		// This assignment comes after the listeners are attached, which is fine because they read
		// lbScore only on a tap, and loadLevel, which also writes it, runs later.
		lbScore = findActor("lbScore");

		challenge = (TimeChallenge) new TimeChallenge(this).setMileStone(5, 8, 10)
				.canRevive(false).cbReplay(() -> {
					loadLevel();
				});

		loadLevel();
	}

}
