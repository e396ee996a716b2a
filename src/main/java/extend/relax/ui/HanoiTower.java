/*
 * Runs a Tower of Hanoi puzzle with 3 to 6 pieces on three poles. loadLevel builds each piece from
 * a split texture, stacks them all on pole 0 and gives each a drag listener. lineBlocks holds each
 * pole's pieces from bottom to top and is the record that sort uses to move every actor to its
 * slot. A drop goes to the nearest pole whose top allows it and counts a move when the pole
 * changes; win fires once every piece sits on pole 2. The scroll list and replay both change count
 * and call loadLevel, which first clears the previous level.
 */
package extend.relax.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Timer;

import extend.eventsystem.EventType;
import extend.relax.challenge.CompletedChallenge;
import extend.relax.ui.other.GameConfig;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;
import extend.save.UserData;

import game.core.load.LoaderImp;
import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import com.badlogic.gdx.Gdx;

import extend.eventsystem.EventDispatcher;

public class HanoiTower extends LoadableUI {
	/**
	 * Number of pieces, held to 3 to 6 by loadLevel; also the level id and the basis for stars.
	 */
	int count;
	Label lbClock;
	int moveCount;
	Group lines;
	Group blocks;
	Array<Actor> lineArray;
	/**
	 * initY is the bottom of the lowest slot and dtY the step between slots, both read from the
	 * template blocks.
	 */
	float initY;
	float dtY;
	/**
	 * One list per pole, indexed like lineArray and the lines children, ordered bottom to top.
	 */
	Array<Array<Actor>> lineBlocks;
	Group grFront;
	Group grBack;
	Group grLevel;
	float moveDuration = .1f;

	/**
	 * A pole accepts the piece when it is empty, when the piece is already its top, or when the
	 * piece's numeric name is greater than the top's; names rise from the bottom of the starting
	 * stack.
	 */
	boolean isNextLineValid(Actor a, int nextLineId) {
		Array<Actor> aBlocks = lineBlocks.get(nextLineId);
		int nextBlockSize = aBlocks.size;
		if (nextBlockSize == 0)
			return true;
		Actor nextBlock = aBlocks.peek();
		if (nextBlock == a)
			return true;
		return getBlockId(a) > getBlockId(nextBlock);
	}

	int getBlockId(Actor block) {
		return Integer.parseInt(block.getName());
	}

	/**
	 * Among the poles that accept the piece, returns the one whose centre x is closest to stageX,
	 * since selectRanked with k 1 takes the smallest under the comparator. The pole the piece was
	 * lifted from always qualifies, because its top is the piece itself.
	 */
	private int findNextLineId(Actor a, float stageX) {
		Array<Actor> validLine = new Array<>();
		for (int i = 0; i < lineArray.size; i++) {
			if (isNextLineValid(a, i))
				validLine.add(lineArray.get(i));
		}

		if (validLine.size == 0)
			return -1;
		Actor nearestLine = validLine.selectRanked((a1, a2) -> {
			return (Math.abs(a1.getX(Align.center) - stageX) > Math.abs(a2.getX(Align.center) - stageX)) ? 1 : -1;
		}, 1);

		return lineArray.indexOf(nearestLine, true);
	}

	private void win() {
		GSound.playEffect("hanoi_win");
		delay(GameConfig.DELAY_POPUP, () -> {
			// Stars are count - 2, so 3 pieces give 1 and 6 give 4; replay adds a piece, and the
			// clamp in loadLevel keeps the count at 6 after that.
			ChallengeUtils.onEnd(new CompletedChallenge().setGameUI(this).setStar(count - 2)
					.setReplay(() -> {
						count++;
						loadLevel();
					}));
			EventDispatcher.dispatch(EventType.END_GAME);
		});
	}

	void auto() {
		// Queues each runnable with a 0.3 s pause after it and adds the sequence to this actor one
		// second later through a Timer task.
		SequenceAction sq = Actions.sequence();
		Array<Runnable> lAction = new Array<>();

		Array<Array<Integer>> aLine = new Array<>();
		while (aLine.size < 3)
			aLine.add(new Array<>());

		for (int i = 0; i < count; i++) {

			aLine.get(0).add(i);
		}

		for (Runnable a : lAction) {
			sq.addAction(Actions.run(a));
			sq.addAction(Actions.delay(.3f));
		}
		Timer.schedule(new Timer.Task() {

			@Override
			public void run() {
				addAction(sq);
			}
		}, 1);

	}

	boolean checkWin() {
		// Solved once pole 2 holds every piece; isNextLineValid already enforces the order on that
		// pole.
		return lineBlocks.get(2).size == count;
	}

	/** return -1 if not found */
	int findLineId(Actor block) {
		int i;
		for (i = 0; i < lineBlocks.size; i++) {
			if (lineBlocks.get(i).contains(block, true))
				return i;
		}
		return -1;
	}

	/**
	 * Cuts the hanoi_id region in two: its top 35 pixel rows become child 0, placed above the
	 * origin, and the rest becomes child 1, hanging below it, so the halves meet at the group's
	 * origin.
	 */
	Group getBlock(int id) {
		Group gr = GActor.group().get();
		TextureRegion trHanoi = LoaderImp.getTextureRegion("hanoi_" + id);
		{
			TextureRegion trHandle = new TextureRegion(trHanoi, 0, 0, trHanoi.getRegionWidth(), 35);
			GActor.img(trHandle).parent(gr).pos(0, 0, Align.bottom).get();
		}

		{
			TextureRegion trLeg = new TextureRegion(trHanoi, 0, 35, trHanoi.getRegionWidth(),
					trHanoi.getRegionHeight() - 35);
			GActor.img(trLeg).parent(gr).pos(0, 0, Align.top).get();
		}

		return gr;
	}

	@Override
	public String getLevelId() {
		return count + "";
	}

	/**
	 * Only the top piece of its pole may be lifted.
	 */
	boolean isValidMove(Actor block, int lineId) {
		return lineBlocks.get(lineId).indexOf(block, true) == lineBlocks.get(lineId).size - 1;
	}

	void loadLevel() {
		onTrackStartLevel();
		// Clamping here also bounds counts raised by replay.
		count = MathUtils.clamp(count, 3, 6);
		// Everything from the previous level is removed before rebuilding, so repeated calls don't
		// pile up pieces.
		grLevel.clearChildren();

		for (Array<Actor> a : lineBlocks) {
			a.clear();
		}
		grBack.clearChildren();
		grFront.clearChildren();

		IntArray tmp = new IntArray();

		for (int k = 0; k < count; k++) {
			tmp.add(k);
		}
		Actor guide = UIUtils.getTextGuide("MOVE PIECES FROM FIRST COLUMN TO LAST COLUMN\nCAN ONLY PLACE SMALL PIECE ON TO BIG PIECE");
		GActor.get(guide).parent(grLevel).color(Color.WHITE).pos(0, 200).get();
		UIUtils.actionGuide(guide, .5f);

		Actor hand = findActor("hand");
		// The hint hand starts half its width right of x -290 and slides to the mirrored x over a
		// second, then jumps back and repeats; its second action hides it on the first touch
		// anywhere.
		Vector2 handPos = new Vector2(-290, 0);
		handPos.x +=hand.getWidth()/2f;
		
		GActor.get(hand).visible(true).clearAction().pos(handPos)
				.action(Actions.forever(
						Actions.sequence(Actions.moveToAligned(-handPos.x, handPos.y, Align.center, 1), Actions.delay(.5f), Actions.run(() -> hand.setPosition(handPos.x, handPos.y, Align.center)),
								Actions.delay(.5f)))).action(new Action() {
									@Override
									public boolean act(float delta) {
										if(Gdx.input.isTouched()) hand.setVisible(false);
										return false;
									}
								}).get();
		for (int i = 0; i < tmp.size; i++) {
			int a = tmp.get(i);
			// Texture index counts up from 7 - count: 3 pieces use 4, 5 and 6, while 6 pieces use
			// 1 through 6.
			int id = 7 - count + a;

			Group grBlock = getBlock(id);
			// Despite the names, child 0 is the 35-pixel top strip and goes to grBack, while child
			// 1 is the larger lower part that is dragged and tracked in lineBlocks.
			Actor legBlock = grBlock.getChild(0);
			Actor handleBlock = grBlock.getChild(1);
			GActor.get(handleBlock).parent(grFront).name("" + a).get();

			grBack.addActor(legBlock);
			// Returning false keeps this action running each frame, so the strip stays on top of
			// the dragged part wherever it goes.
			legBlock.addAction(new Action() {
				@Override
				public boolean act(float delta) {
					legBlock.setPosition(handleBlock.getX(Align.center), handleBlock.getY(Align.top), Align.bottom);
					return false;
				}
			});

			Actor lbNum = GActor.img("hanoi_num_" + id).parent(grFront)
					.action(new Action() {
						@Override
						public boolean act(float delta) {
							getActor().setPosition(handleBlock.getX(Align.center), handleBlock.getY(Align.center) - 8, Align.center);
							return false;
						}
					}).get();

			// Pieces enter pole 0 in name order, so name 0 ends up at the bottom.
			lineBlocks.first().add(handleBlock);

			final Actor block = handleBlock;
			// One-element array so the listener can keep the pole a drag started from between
			// touchDown and touchUp.
			int[] sourceLine = { 0 };

			block.addListener(new ClickListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					guide.remove();
					
					sourceLine[0] = findLineId(block);
					// Returning true only for a top piece lets the listener get the drag; the
					// piece is lifted to y 300 while held.
					if (sourceLine[0] >= 0 && isValidMove(block, sourceLine[0])) {
						GActor.get(block).clearAction().action(
								Actions.moveToAligned(block.getX(Align.center), 300, Align.center, moveDuration));
						return true;
					}
					return false;
				}

				@Override
				public void touchDragged(InputEvent event, float x, float y, int pointer) {
					super.touchDragged(event, x, y, pointer);

					// Follows the pointer's stage x; y stays at the lifted height.
					block.setX(event.getStageX(), Align.center);
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					super.touchUp(event, x, y, pointer, button);
					int nextLineId = findNextLineId(block, event.getStageX());
					if (nextLineId != -1) {
						// change lineBlocks
						lineBlocks.get(sourceLine[0]).removeValue(block, true);
						lineBlocks.get(nextLineId).add(block);

						sort(moveDuration);
						// Dropping back on the same pole only resettles the piece and doesn't
						// count as a move.
						if (nextLineId != sourceLine[0]) {
							moveCount++;
							updateClock();
							if (checkWin())
								win();
						} else
							GSound.playEffect("hanoi_drop");
						GSound.playEffect("hanoi_move");
					}
				}
			});
		}
		moveCount = 0;
		updateClock();
		// Places the new pieces at once instead of animating them from where they were built.
		sort(0);
	}

	@Override
	public void loadView() {
		UIUtils.setStretchStage();
		addActor(clone);
		UIUtils.btMenu(findActor("icon_setting"));
		UIUtils.btGuide(findActor("btn_tut"), this);
		lines = findActor("lines");
		blocks = findActor("blocks");
		grLevel = GActor.group().parent(this).get();
		lineBlocks = new Array<>();
		while (lineBlocks.size < 3) {
			lineBlocks.add(new Array<>());
		}
		int i = 0;
		// Template blocks are named by index; only the bottoms of the first two are kept, as initY
		// and dtY, before the template group is removed.
		for (Actor b : blocks.getChildren()) {
			GActor.get(b).name("" + i);
			i++;
		}

		lineArray = new Array<>();
		for (Actor l : lines.getChildren()) {
			lineArray.add(l);
		}

		initY = blocks.getChild(0).getY(Align.bottom);
		dtY = blocks.getChild(1).getY(Align.bottom) - initY;

		lbClock = findActor("lbClock");

		blocks.remove();
		grBack = findActor("grBack");
		grFront = findActor("grFront");

		Group listLevel = GActor.group().get();
		// Previews for counts 3 to 6, each a stack of that many pieces; scroll index id picks
		// count id + 3.
		for (int i1 = 3; i1 <= 6; i1++) {
			Group g = GActor.group().parent(listLevel).get();
			Group gRoot = GActor.group().parent(g).scl(.5f).moveY(-70).get();
			for (int i2 = 1; i2 <= i1; i2++) {
				GActor.img("hanoi_" + i2).parent(gRoot).moveY(i2 * 40).get();
			}
		}
		new UIUtils.ScrollControl().setScroll(this, listLevel, new UIUtils.ISetScroll() {

			@Override
			public void onSetId(int id) {
				count = id + 3;
				loadLevel();
			}

			@Override
			public void onSetCloneItem(Group g) {
				g.setScale(.6f);
			}
		}, UserData.get().unlockSet.hanoi);

		count = 3;
		loadLevel();

	}

	/** duration = 0: blocks are placed immediately */
	void sort(float duration) {
		// Each piece goes to its pole's centre x and slot y = initY + dtY * index; with initY 100
		// and dtY 40, the third piece rests at 180.
		for (int i = 0; i < lineBlocks.size; i++) {
			float x = lines.getChildren().get(i).getX(Align.center);
			for (int i1 = 0; i1 < lineBlocks.get(i).size; i1++) {
				float y = initY + dtY * i1;
				Actor a = lineBlocks.get(i).get(i1);
				GActor.get(a).clearAction().action(Actions.moveToAligned(x, y, Align.bottom, duration));
				// act(0) completes a zero-length move now, so positions are set before the next
				// draw.
				if (duration == 0)
					a.act(0);
				// Bringing pieces forward from bottom to top keeps upper pieces drawn over lower
				// ones.
				a.toFront();
			}
		}
	}

	void updateClock() {
		// Shows the move count, not a time.
		lbClock.setText(moveCount + "");
	}
}
