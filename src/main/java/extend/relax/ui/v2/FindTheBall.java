/*
 * Runs a shell game with paper cups. After a difficulty is picked, loadLevel hides the ball under
 * a random cup, lifts and lowers all cups, then swap chains moves of that cup with random others,
 * scheduling each move when the previous one should arrive. The mode sets both the number of moves
 * and the move speed. Touch stays off until the chain ends; choose then opens the picked cup,
 * reveals the right one on a miss, and after a second ends the round with stars or a failure.
 */
package extend.relax.ui.v2;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

import editor.util.GUI;

import extend.relax.challenge.CompletedChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.GTracker;

import game.core.init.GStage;
import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import actions.ActionFactory;

public class FindTheBall extends LoadableUI{
	Group cup;
	Actor result, ball;
	float cupY;
	int mode = 0;
	Group grMode;
	boolean canPlay = true;
	private void choose(Actor actor) {
		// result is null until the first level loads, so taps before a mode is chosen do nothing.
		if(result == null)
			return; 
		// Touch goes off at once, so only one cup can be picked per round.
		setTouchable(Touchable.disabled);
		open(actor);
		boolean correct = actor == result;
		if (!correct) {
			GSound.playEffect("sfx_die");
			delay(0.3f, () -> {
				open(result);
			});
		} else {
			GSound.playEffect("sfx_correct");
		}

		delay(1, () -> {
			if (correct) {
                // A win gives mode + 1 stars, so 1 to 3.
                ChallengeUtils.onEnd(new CompletedChallenge().setGameUI(this).setReplay(() -> loadLevel()).setStar(mode + 1).setText("WIN"));
            } else {
                ChallengeUtils.onEnd(new CompletedChallenge().setGameUI(this).setReplay(() -> loadLevel()).setStar(0).setText("FAILED"));
            }
		});
	}

	@Override
	public void loadView() {
		UIUtils.rotateGame();
		super.loadView();
		addActor(clone.findActor("ui"));

		initMode();
		UIUtils.btMenu(findActor("icon_setting"));
		UIUtils.btGuide(findActor("btn_tut"), this);
		GActor.get(findActor("btMode")).effBtn().addListener(() -> showMode()).get();

		Group grView = findActor("grView");
		cup = grView.findActor("cup");
		ball = grView.findActor("ball");

		UIUtils.setBackgroundRotate(findActor("bg"));
		Actor ground = findActor("ground");
		// The game is rotated, so the ground's width uses the stage height and its bottom goes to
		// minus half the stage width; if the bottom sat higher, the height grows so the top edge
		// stays in place.
		ground.setWidth(GStage.get().stageH);
		if (ground.getY(Align.bottom) > -GStage.get().halfStageW)
			ground.setHeight(Math.abs(-GStage.get().halfStageW - ground.getY(Align.top)));
		ground.setY(-GStage.get().halfStageW, Align.bottom);
		ground.setX(0, Align.bottom);
		// All cups rest at the first cup's centre height, and open lifts them 200 above it.
		cupY = cup.getChildren().first().getY(Align.center);

		for (Actor a : cup.getChildren()) {
			GActor.get(a).addListener(() -> {
				choose(a);
			});
		}

		showMode();
	}

	@Override
	public String getDifficulty() {
		// The difficulty is the mode 0, 1 or 2 as text.
		return mode+"";
	}
	
	private void initMode() {
		grMode = clone.findActor("mode");
		String[] names = { "btEasy", "btNormal", "btHard" };
		for (int i = 0; i < 3; i++) {
			final int j = i;
			GActor.get(grMode.findActor(names[i])).effBtn().addListener(() -> {
				chooseMode(j);

				GTracker.trackSelectContent(getGameName() + "_difficult", "btn_stats");
			});
		}
	}

	private void showMode() {
		UIUtils.showPopup(grMode, this);
	}

	void chooseMode(int m) {
		mode = m;
		UIUtils.hidePopup(grMode);
		loadLevel();
	}

	private void loadLevel() {
		onTrackStartLevel();
		clearActions();
		cup.clearActions();
		cup.setY(0);
		ball.setVisible(true);
		// This needs at least two cups, since swapRandom loops until it draws a cup other than
		// result.
		result = cup.getChildren().random();
		ball.setX(result.getX(Align.center), Align.center);
		for (Actor a : cup.getChildren()) {
			close(a);
			
		}
		// Touch stays off from the start, while the ball is in view, until the shuffle ends.
		setTouchable(Touchable.disabled);
		cup.addAction(Actions.delay(0.5f, Actions.run(() -> {
			for (Actor a : cup.getChildren()) {
				open(a);
			}
			cup.addAction(Actions.delay(1, Actions.run(() -> {
				for (Actor a : cup.getChildren()) {
					close(a);
				}
				delay(0.5f, () -> {
					swap();
				});

			})));
		})));

	}

	void open(Actor a) {
		GActor.get(a).drawableResize("05_Paper cup_Up")
		.action(Actions.moveToAligned(a.getX(Align.center), cupY + 200, Align.center, 0.3f));
	}

	void close(Actor a) {
		GActor.get(a).drawableResize("04_Paper cup_Down").action(
				Actions.moveToAligned(a.getX(Align.center), cupY, Align.center, 0.3f));
	}

	void swap() {
		ball.setVisible(false);
		// Easy gives 4 to 8, normal 9 to 13 and hard 14 to 18; since i counts from 0 up to number,
		// number + 1 swaps are played. time is a speed of 2500, 4000 or 5500 units per second.
		int number = mode * 5 + MathUtils.random(4, 8);
		float time = mode * 1500 + 2500;
		swapRandom(0, number, time);
	}

	private void swapRandom(int i, int number, float time) {
		// Every swap moves the cup hiding the ball.
		Actor a1 = result;
		Actor a2;
		do {
			a2 = cup.getChildren().random();
		} while (a2 == a1);
		swap(i, number, a1, a2, time);
	}

	void swap(int i, int number, Actor a1, Actor a2, float timeMove) {
		// The ball's cup is drawn above the other while they cross.
		a1.toFront();
		a2.toBack();
		Vector2 oldPos1 = GUI.actorPos(a1);
		Vector2 oldPos2 = GUI.actorPos(a2);
		GActor.get(a1).action(ActionFactory.moveToWithSpeed(a1, oldPos2, timeMove));
		GActor.get(a2).action(ActionFactory.moveToWithSpeed(a2, oldPos1, timeMove));
		playSound("sfx_findball_swap");

		// The next swap waits for the travel time plus 0.1 s, e.g. cups 300 apart at speed 2500
		// wait 0.22 s.
		delay(oldPos1.dst(oldPos2) / timeMove + 0.1f, () -> {
			if (i < number) {
				swapRandom(i + 1, number, timeMove);
			} else {
				setTouchable(Touchable.enabled);
				// The ball is moved under the result cup's new position before it shows.
				ball.setX(result.getX(Align.center), Align.center);
				ball.setVisible(true);
			}
		});
	}

	void playSound(String sound) {
		// At most one sound plays per 0.2 s, so fast swaps don't stack the effect.
		if (!canPlay)
			return;
		canPlay = false;
		GSound.playEffect(sound);
		delay(0.2f, () -> {
			canPlay = true;
		});
	}
}
