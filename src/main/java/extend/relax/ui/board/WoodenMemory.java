/*
 * Runs a two-player memory game with colored pieces. loadLevel puts a face-down piece on each
 * hole, briefly lifts them all to show their colors, then lowers them and starts the first turn.
 * In each turn, onTurn highlights the current player and animDice rolls a target color into curId
 * before enabling taps. A tapped piece rises; if it matches curId it scores and vanishes and the
 * same player goes again, otherwise it sinks and the turn passes. When colors runs empty, end
 * compares the scores and showWin reports the result.
 */
package extend.relax.ui.board;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

import extend.eventsystem.EventType;
import extend.relax.challenge.CompletedChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import java.util.concurrent.atomic.AtomicInteger;

import extend.eventsystem.EventDispatcher;

public class WoodenMemory extends LoadableUI {
	Group holes;
	Group grPieces;
	Array<Piece> pieces = new Array<>();

	String[] chessTextures = { //
			"03_Green chess", //
			"04_Blue chess", //
			"05_Red chess", //
			"06_Purple chess", //
			"07_Yellow chess", //
			"08_Pink chess" //
	};
	/**
	 * Color rolled for the current turn; select compares each tapped piece's colorId against it.
	 */
	int curId = -1;

	class Piece {
		String faceTexture = "", backTexture;
		Actor image;
		/**
		 * Pieces on holes with positive y rise 150 instead of 100.
		 */
		float liftOffset = 100;
		float moveDuration = .1f;
		int colorId;

		Piece(int colorId, Actor hole) {
			this.colorId = colorId;
			faceTexture = chessTextures[colorId];
			backTexture = "02_Basic chess";
			this.image = GActor.img(backTexture).parent(grPieces).name(colorId + "").pos(hole).moveY(40).get();
			if (hole.getY() > 0)
				liftOffset += 50;
			image.addListener(new ClickListener() {
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					GSound.playEffect("ui_button_click");
					// Disabling grPieces at once blocks further taps until animDice enables them
					// after the next roll.
					grPieces.setTouchable(Touchable.disabled);
					rise();
					select();
					return super.touchDown(event, x, y, pointer, button);
				}
			});
		}

		private void startTurn() {
			onTurn();
		}

		private void onMatched() {
			vanish();
			delayPiece(1, () -> startTurn());
			GSound.playEffect("CorrectAnswer-1");
		}

		private void passTurn() {
			nextTurn();
			onTurn();
		}

		private void onMismatched() {
			sink();
			delayPiece(1, () -> {
				passTurn();
			});
			GSound.playEffect("IncorrectAnswer-1");
		}

		/**
		 * Swapping the drawable resizes the image, so the top edge is recorded first and restored,
		 * keeping the piece anchored at its top.
		 */
		private void showBack() {
			float top = image.getY(Align.top);
			GActor.get(image).drawableResize(backTexture).y(top, Align.top);
		}

		private void showFace() {
			float top = image.getY(Align.top);
			GActor.get(image).drawableResize(faceTexture).y(top, Align.top);
		}

		void select() {
			int id = colorId;
			// A match removes one copy of the color from colors, which counts the unmatched
			// pieces. The same player then rolls again through startTurn.
			if (id == curId) {
				colors.removeValue(id);
				score[turn]++;
				updateScore();
				delayPiece(1, () -> {
					onMatched();
				});
			} else {
				delayPiece(1, () -> {
					onMismatched();
				});
			}
		}

		void vanish() {
			image.toFront();
			GActor.get(image).action(Actions.sequence(//
					Actions.moveToAligned(0, 200, Align.center, .5f), //
					Actions.scaleTo(2, 2, .5f, Interpolation.bounceOut), //
					Actions.fadeOut(.5f), //
					Actions.removeActor()//
			));
		}

		void sink() {
			// The move and the texture swap run side by side; the back appears halfway through the
			// .1s move.
			GActor.get(image).action(Actions.sequence(Actions.moveBy(0, -liftOffset, moveDuration)))//
					.action(Actions.delay(moveDuration / 2, Actions.run(() -> {
						showBack();
					})));
		}

		void rise() {
			GActor.get(image).action(Actions.sequence(Actions.moveBy(0, liftOffset, moveDuration)))//
					.action(Actions.delay(moveDuration / 2, Actions.run(() -> {
						showFace();
					})));
		}
	}

	void delayPiece(float duration, Runnable onComplete) {
		grPieces.addAction(Actions.delay(duration, Actions.run(onComplete)));
	}

	int turn;
	int[] score;
	Label[] lbScore;

	private void end() {
		if (score[0] == score[1])
			showWin(-1);
		else
			showWin(score[0] > score[1] ? 0 : 1);
	}

	IntArray colors;
	IntArray diceColors;
	Actor dice;

	private void loadLevel() {
		onTrackStartLevel();

		pieces.clear();
		grPieces.clearChildren();
		score[1] = score[0] = 0;
		updateScore();
		turn = 0;

		colors = new IntArray();
		diceColors = new IntArray();
		for (int i = 0; i < chessTextures.length; i++) {
			// IntArray.add with two arguments appends both, so colors holds each color id twice,
			// one pair per color. Each hole then takes the next id from the shuffled list.
			colors.add(i, i);
			diceColors.add(i);
		}
		colors.shuffle();
		int idx = 0;

		for (Actor hole : holes.getChildren()) {
			int colorId = colors.get(idx);
			Piece piece = new Piece(colorId, hole);
			pieces.add(piece);
			idx++;
		}
		colors.shuffle();
		grPieces.setTouchable(Touchable.disabled);
		GSound.playEffect("Move_2");
		// Intro timeline: pieces rise at 1s, the sound plays again at 2s, pieces sink at 3s and
		// the first turn starts at 4s. Each nested delay counts from when its outer run fires.
		delayPiece(1, () -> {
			for (Piece piece : pieces)
				piece.rise();
			delayPiece(1, () -> {
				GSound.playEffect("Move_2");
			});
			delayPiece(2, () -> {
				for (Piece piece : pieces)
					piece.sink();
				delayPiece(1, () -> {
					onTurn();
				});
			});
		});
	}

	Group grTurn;

	private void nextTurn() {
		turn = turn == 0 ? 1 : 0;
	}

	private void updateScore() {
		lbScore[0].setText(score[0] + "");
		lbScore[1].setText(score[1] + "");
	}

	@Override
	public void loadView() {
		super.loadView();
		addActor(clone);
		UIUtils.btMenu(findActor("icon_setting"));
		UIUtils.btGuide(findActor("btn_tut"), this);
		holes = findActor("holes");
		grTurn = findActor("grTurn");
		grPieces = findActor("grPieces");
		// Orders holes from highest y to lowest, so pieces are dealt top row first.
		holes.getChildren().sort((b, a) -> a.getY() - b.getY() > 0 ? 1 : -1);
		lbScore = new Label[2];
		score = new int[2];
		lbScore[0] = findActor("lbScore0");
		lbScore[1] = findActor("lbScore1");
		dice = findActor("dice");

		loadLevel();
	}

	void onTurn() {
		if (colors.size == 0) {
			end();
			return;
		}

		for (Actor a : grTurn.getChildren()) {
			GActor.get(a).clearAction().scl(1);
		}
		// The child of grTurn at index turn marks the active player. It hops three times and then
		// pulses until the next onTurn resets it.
		GActor.get(grTurn.getChild(turn)).origin(Align.bottom)//
				.action(Actions.repeat(3, Actions.sequence(//
						Actions.moveBy(0, 20, .1f), Actions.moveBy(0, -20, .1f)//
				)))//
				.action(Actions.forever(Actions.sequence(//
						Actions.scaleTo(1.1f, 1.1f, .5f), //
						Actions.scaleTo(1f, 1f, .5f)//
				)));

		curId = diceColors.random();
		animDice();
	}

	void animDice() {
		// The dice cycles through 5 to 10 frames, dice_6 to dice_11, wrapping back to 6, before
		// settling on the face for curId. The counter is an AtomicInteger so the lambda can change
		// it.
		int count = MathUtils.random(5, 10);

		AtomicInteger counter = new AtomicInteger(6);

		GActor.get(dice).action(//
				Actions.sequence(//
						Actions.delay(.5f), //
						Actions.run(() -> {
							GSound.playEffect("Roll_Dice");
						}), //
						Actions.repeat(count, Actions.sequence( //
								Actions.run(() -> {
									GActor.get(dice).drawable("dice_" + counter);
									counter.getAndIncrement();
									if (counter.get() > 11)
										counter.set(6);
								}), //
								Actions.delay(.02f) //
						)), //
						Actions.run(() -> {
							GActor.get(dice).drawable("dice_" + curId);
							grPieces.setTouchable(Touchable.enabled);
						}) //
				)//
		);
	}

	void showWin(int turn) {
		GSound.playEffect("WinningSound");
		// A negative turn means a draw; otherwise 0 is the left player and 1 the right.
		String txWin = turn < 0 ? "DRAW" : (turn == 0 ? "LEFT" : "RIGHT") + " PLAYER WIN";
		EventDispatcher.dispatch(EventType.END_GAME);
		CompletedChallenge challenge = new CompletedChallenge().setGameUI(this)//
				.setReplay(() -> loadLevel()).setText(txWin);
		ChallengeUtils.onEnd(challenge);
	}
}
