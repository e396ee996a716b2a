/*
 * Runs a stick-bridging game screen: a press grows a stick from the player's right edge, and the
 * release lays it flat toward the next ground. The player then walks to the stick tip and either
 * goes on to the ground's stand point or falls. Control passes from start() on touch down to end()
 * on touch up, then to movePlayer(), whose callback runs checkGround(); rebalancePos() follows
 * every walk, scrolling the view and trimming old sticks and grounds. The frame animation's paused
 * state doubles as the walking flag that blocks presses, and the touch actor's touchability gates
 * input between turns.
 */
package extend.relax.ui.v2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.badlogic.gdx.utils.Align;

import editor.object.ActorParser;
import editor.provider.ToolProvider;

import extend.relax.challenge.ScoreChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.IChallenable;
import extend.save.UserData;

import game.core.scene2d.GActor;
import game.core.scene2d.GGroup;
import game.core.scene2d.GSound;

import animation.FrameAnimation;

import actions.ActionFactory;

public class StickHero extends LoadableUI {
	IChallenable	challenable;
	Group			grGround, grSticks;
	Group			grStickView;
	/**
	 * Template groups from the layout; newGround() builds from groundOddDemo through
	 * getRandomGroundDemo().
	 */
	Group			groundDemo, groundOddDemo;
	Group			grView;
	Group			grItem;
	Label			lbScore;
	/**
	 * groundLeft is the ground the player stands on or, once end() has called nextGround(), the
	 * ground being bridged to; groundRight is the one beyond it.
	 */
	Ground			groundLeft, groundRight;
	Actor			player;
	FrameAnimation	fbfAction;
	Stick			curStick;
	int				stickId;
	int				score;
	Actor			imHighScore;
	Actor			bg;
	int				characterSkinId;
	/**
	 * Skin ids run from 0 to SKIN_COUNT inclusive; scroll ids above that select sticks.
	 */
	public static int	SKIN_COUNT	= 8;
	Actor			touch;
	/**
	 * Landing x of the laid stick's tip, set in end() and read by the walk and by isHighScore().
	 */
	float			newX;
	float			stickSpeed	= 400;
	float			playerSpeed	= 400;
	float			playerY		= -300;

	/**
	 * Runs when the walk to the stick tip ends, with groundLeft already the target, so a tip that
	 * missed leaves the player off it and the turn is lost. On success input is reopened only
	 * after the second walk to the stand point.
	 */
	private void checkGround() {
		if (!isPlayerOnGround(groundLeft)) {
			lose();
		} else {
			movePlayer(getRightXGround(groundLeft), () -> {
				touch.setTouchable(Touchable.enabled);
				idle();
				// Checked before the score update; a landing near the marker shows PERFECT but
				// adds no extra point here.
				var highScore = isHighScore();
				setScore(score + 1);
				if (highScore) {
					GActor.get(textFly("PERFECT")).pos(player);
				}
				GSound.playEffect("sfx_point");
			});
		}
	}

	private void loadLevel() {
		onTrackStartLevel();
		grView.setX(0);
		grStickView.clearChildren();
		imHighScore.setX(-1000);
		grItem.clearChildren();
		player.setPosition(0, playerY, Align.bottom);
		// Clearing actions drops any fall or stick action left from a lost run before the frame
		// animation is re-added.
		player.clearActions();
		player.addAction(fbfAction);
		initGround();
		// Idle before the walk, which unpauses the walk animation that moving() reads.
		idle();
		movePlayer(getRightXGround(groundLeft), () -> {
			idle();
			touch.setTouchable(Touchable.enabled);
		});
		setScore(0);
	}

	/**
	 * The last child of grStickView is the stick just laid, so rotating it another 90 degrees
	 * drops it while the player falls 1000 units; after one second the run's end goes to
	 * ChallengeUtils.
	 */
	private void lose() {
		GSound.playEffect("sfx_die");
		grStickView.getChildren().peek().addAction(Actions.rotateBy(-90, 0.5f));
		player.addAction(Actions.moveBy(0, -1000, 1));
		delay(1, () -> ChallengeUtils.onEnd(challenable));

	}

	/**
	 * Shifts the pair one step and places the new ground 300 to 500 units past the old right
	 * ground; e.g. a right edge at 900 and a random gap of 400 put it at x 1300.
	 */
	private void nextGround() {
		groundLeft = groundRight;
		groundRight = newGround();
		groundRight.setX(groundLeft.getRightX() + MathUtils.random(300, 500));
		setItem();
	}

	/**
	 * Scrolls grView so the player's centre sits 300 units left of the parent origin; e.g. a
	 * centre at 1000 gives offset -1300. The background moves by 5 percent of the scroll change,
	 * so it trails the world.
	 */
	private void rebalancePos() {
		var offset = -player.getX(Align.center) - 300;
		var curOffset = offset - grView.getX();
		bg.addAction(Actions.moveBy(curOffset * 0.05f, 0, 0.5f));
		grView.addAction(Actions.sequence(Actions.moveTo(offset, 0, 0.5f), Actions.run(() -> {
			setHighPoint();
			touch.setX(-offset, Align.center);
			// One stick and one ground are added per turn, and the oldest of each is dropped once
			// four are present, so the counts stay bounded.
			if (grStickView.getChildren().size >= 4) {
				grStickView.getChildren().first().remove();
			}
			if (grGround.getChildren().size >= 4) {
				grGround.getChildren().first().remove();
			}
		})));
	}

	/**
	 * Puts the player at the stand point of groundLeft, which after end() is the ground that was
	 * missed, and reopens input.
	 */
	private void revive() {
		idle();
		player.setPosition(getRightXGround(groundLeft), playerY, Align.bottom);
		touch.setTouchable(Touchable.enabled);
		rebalancePos();
	}

	/**
	 * Walk frames use the prefix skin_<id>_ with indices 0 and 1, while idleAnim() shows the still
	 * image skin_<id>.
	 */
	private void setCharacter(int id) {
		characterSkinId = id;
		fbfAction.setFrames("skin_" + id + "_", 0, 1);
		idleAnim();
	}

	private void setScore(int score) {
		this.score = score;
		lbScore.setText(this.score + "");
	}

	private void setStick(int id) {
		stickId = id;
	}

	/**
	 * Advances the grounds first so groundLeft is the target. A tip inside it is clamped by half
	 * the player width: a target from 1000 to 1200, a width of 60 and a tip at 1195 give newX
	 * 1170. A tip outside is kept, and the walk ends off the ground.
	 */
	void end() {
		GSound.playEffect("sfx_extand");
		nextGround();
		// tipX is refreshed only when the stick draws, so this uses the length from the last
		// rendered frame, measured along the unrotated stick.
		newX = curStick.getX() + curStick.tipX;
		if (newX >= groundLeft.getLeftX() && newX <= groundLeft.getRightX()) {
			newX = MathUtils.clamp(
					newX,
					groundLeft.getLeftX() + player.getWidth() / 2,
					groundLeft.getRightX() - player.getWidth() / 2);
		}
		// Stops the growth action from start() before laying the stick flat.
		curStick.clearActions();
		curStick.addAction(Actions.sequence(
				Actions.rotateTo(0, 0.5f),
				Actions.run(() -> {
					movePlayer(newX, () -> checkGround());
				})));
		curStick = null;
	}

	Group getRandomGroundDemo() {
		return groundOddDemo;
	}

	/**
	 * Stand point 50 units inside a ground's right edge, where the player waits for the next
	 * press.
	 */
	float getRightXGround(Ground ground) {
		return ground.getRightX() - 50;
	}

	/**
	 * Pausing is what makes moving() false, so idle() is the step that lets touchDown start a
	 * stick.
	 */
	void idle() {
		idleAnim();
		fbfAction.setPaused(true);
	}

	void idleAnim() {
		GActor.get(player).drawableResize("skin_" + characterSkinId);
	}

	/**
	 * The first ground starts at x 0 as groundRight, and nextGround() turns it into groundLeft and
	 * adds the first target.
	 */
	void initGround() {
		grGround.clearChildren();
		groundRight = newGround();
		groundRight.setX(0);
		nextGround();

	}

	boolean isHighScore() {
		return Math.abs(newX - imHighScore.getX(Align.center)) < 20;
	}

	/**
	 * Allows 20 units of overhang each side: on a ground from 1000 to 1200, a player spanning 985
	 * to 1045 still counts.
	 */
	boolean isPlayerOnGround(Ground ground) {
		return player.getX(Align.left) + 20 >= ground.getLeftX()
				&& player.getX(Align.right)
						- 20 <= ground.getRightX();
	}

	@Override
	public void loadView() {
		super.loadView();
		addActor(clone.findActor("ui"));
		UIUtils.btMenu(findActor("icon_setting"));
		UIUtils.btGuide(findActor("btn_tut"), this);
		grSticks = clone.findActor("sticks");
		groundDemo = clone.findActor("ground");
		groundOddDemo = clone.findActor("ground_odd");
		lbScore = findActor("lbScore");
		grView = findActor("grView");
		imHighScore = findActor("imHighScore");
		grItem = grView.findActor("grItem");
		player = grView.findActor("player");
		// Frames loop at 0.1 s each and start unpaused; loadLevel() pauses them through idle().
		fbfAction = new FrameAnimation()
				.setFrames("skin_" + 0 + "_", 0, 1)
				.setPlayMode(Animation.PlayMode.LOOP)
				.setFrameDuration(0.1f)
				.setAlign(Align.bottom)
				.setPaused(false);
		grGround = grView.findActor("grGround");
		grStickView = grView.findActor("grStick");
		// Invisible 720 by 1280 actor inside grView that receives presses; start() and the walk
		// callbacks toggle its touchability as the turn gate.
		touch = GActor
				.get(new Actor())
				.size(720, 1280)
				.parent(grView)
				.pos(0, 0)
				.addListener(new ClickListener() {

					@Override
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						if (moving() || !super.touchDown(event, x, y, pointer, button)) {
							return false;
						}
						start();
						// Returning false while the player walks, or for a press the listener
						// refuses (another button), means touchUp is never delivered for it, so
						// it starts no stick that end() would never lay.
						return true;
					}

					@Override
					public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
						super.touchUp(event, x, y, pointer, button);
						end();
					}

				})
				.get();
		var grSetting = (Group) GActor.group().get();
		// Builds SKIN_COUNT + 1 skin entries followed by ten stick entries at 0.3 scale, in the
		// order onSetId counts ids.
		for (int i = 0; i <= SKIN_COUNT; i++) {
			var grItem = (Group) GActor.group().parent(grSetting).get();
			GActor.img("skin_" + i).parent(grItem).get();
		}

		for (int i = 1; i <= 10; i++) {
			var grItem = (Group) GActor.group().parent(grSetting).get();
			GActor.img("s" + i + "_mid").parent(grItem).scl(0.3f);
		}
		new UIUtils.ScrollControl().setScroll(this, grSetting, new UIUtils.ISetScroll() {

			@Override
			public void onSetCloneItem(Group item) {
			}

			@Override
			public void onSetId(int id) {
				if (id <= SKIN_COUNT) {
					setCharacter(id);
				} else {
					// With SKIN_COUNT 8, id 9 gives stick 0 and id 18 gives stick 9, both indices
					// into grSticks.
					setStick(id - SKIN_COUNT - 1);
				}
			}
		}, UserData.get().unlockSet.stickHero);
		characterSkinId = 0;
		stickId = 0;
		// The water drifts left at 200 units per second for good, since act never returns true.
		UIUtils.scrollBackground(grView.findActor("water")).addAction(new Action() {

			@Override
			public boolean act(float delta) {
				getActor().moveBy(-200 * delta, 0);
				return false;
			}
		});
		bg = UIUtils.scrollBackground(findActor("bg"));
		loadLevel();
		// The score is read through a supplier so the challenge sees the live value; the revive
		// and replay hooks resume play through revive() and loadLevel().
		challenable = new ScoreChallenge(this).setScore(() -> score).cbRevive(() -> this.revive())
				.cbReplay(() -> this.loadLevel()).setMileStone(10, 20, 30);
	}

	/**
	 * Walks horizontally at playerSpeed, keeping the vertical centre, then runs the callback
	 * before rebalancePos() queues the scroll.
	 */
	void movePlayer(float x, Runnable runnable) {
		fbfAction.setPaused(false);
		player.addAction(Actions.sequence(
				ActionFactory.moveToWithSpeed(player, new Vector2(x, player.getY(Align.center)), playerSpeed),
				Actions.run(() -> {
					runnable.run();
					rebalancePos();
				})));
	}

	boolean moving() {
		return !fbfAction.paused;
	}

	/**
	 * Width is one or two repeated middle pieces; the top sits 20 units below the player's bottom,
	 * so grounds line up while the player is at playerY.
	 */
	Ground newGround() {
		var ground = new Ground()
				.set(getRandomGroundDemo())
				.setWidth(MathUtils.random(1, 2));
		grGround.addActor(ground);
		ground.setY(player.getY() - 20);
		return ground;
	}

	Stick newStick(int id) {
		return new Stick().setLength(50).bindParts((Group) grSticks.getChild(id));
	}

	/**
	 * Puts the perfect marker at the horizontal middle of groundRight, 5 units above the player's
	 * feet.
	 */
	void setHighPoint() {
		GActor
				.get(imHighScore)
				.pos((groundRight.getLeftX() + groundRight.getRightX()) / 2,
						player.getY(Align.bottom) + 5);
	}

	/**
	 * Called after the pair shifts, so the strawberry sits in the gap beyond the target, to be met
	 * on a later walk. Each frame its action checks whether the player's centre is within 10
	 * units, then removes it and adds a point.
	 */
	void setItem() {
		GActor
				.img("strawberry")
				.parent(grItem)
				.action(new Action() {

					@Override
					public boolean act(float delta) {
						if (Math.abs(player.getX(Align.center) - getActor().getX(Align.center)) < 10) {
							getActor().remove();
							setScore(score + 1);
							GActor.get(textFly("+1")).pos(player);
							return true;
						}
						return false;
					}
				})
				.scl(0.5f)
				.pos((groundLeft.getRightX() + groundRight.getLeftX()) / 2, player.getY(Align.center));
	}

	/**
	 * Disables the touch actor so no second press arrives, then stands a stick upright at the
	 * player's right edge. It grows by stickSpeed per second, e.g. 50 plus 400 × 1.5 = 650 after a
	 * 1.5 s press. The growth never ends by itself; end() clears it.
	 */
	void start() {
		touch.setTouchable(Touchable.disabled);
		var stick = newStick(stickId);
		curStick = stick;
		grStickView.addActor(stick);
		stick.setRotation(90);
		stick.setPosition(player.getX(Align.right), player.getY() - 20);
		stick.addAction(new Action() {

			@Override
			public boolean act(float delta) {
				stick.setLength(stick.length + delta * stickSpeed);
				return false;
			}
		});
	}

	Actor textFly(String text) {
		return GActor
				.label(text)
				.font(ToolProvider.get().getFont("font_button"))
				.parent(grView)
				.fontScl(1)
				.color(Color.WHITE)
				.action(Actions.sequence(Actions.moveBy(0, 100, 0.5f), Actions.removeActor()))
				.get();
	}

	/**
	 * Ground made of cloned part groups laid left to right; the first actor of the first and last
	 * part gives the edges.
	 */
	public static class Ground extends Group {
		Group	left, mid1, mid2, right;
		int		repeatCount;
		int		stackCount;

		float getLeftX() {
			var actor = ((Group) getChild(0)).getChild(0);
			return getX() + actor.getParent().getX() + actor.getX(Align.left);
		}

		float getRightX() {
			var actor = ((Group) getChild(getChildren().size - 1)).getChild(0);
			return getX() + actor.getParent().getX() + actor.getX(Align.right);
		}

		/**
		 * Rebuilds from the bound templates: a left cap, then repeatCount middles alternating mid1
		 * and mid2, spaced by the template gap from left to mid1, then a right cap. With a gap of
		 * 100 and repeatCount 2, the middles land 100 and 200 past the left clone. Without a left
		 * template only one mid1 clone is added.
		 */
		Ground set() {
			clearChildren();
			if (left != null) {
				var leftClone = (Group) ActorParser.cloneActor(left);
				addActor(leftClone);
				var midDistance = mid1.getX() - left.getX();
				var rightDistance = right.getX() - mid2.getX();
				for (int i = 0; i < repeatCount; i++) {
					var clone = ActorParser.cloneActor(i % 2 == 0 ? mid1 : mid2);
					addActor(clone);
					clone.setX(leftClone.getX() + (i + 1) * midDistance);
				}
				var rightClone = (Group) ActorParser.cloneActor(right);
				// With repeatCount 0 the last child is the left clone, so the right cap follows it
				// directly.
				rightClone.setX(getChild(getChildren().size - 1).getX() + rightDistance);
				addActor(rightClone);
			} else {
				addActor(ActorParser.cloneActor(mid1));
			}
			return this;
		}

		/**
		 * Stacks copies of each part's last child below it, each shifted down one more copy
		 * height.
		 */
		public Ground setHeight(int stack) {
			this.stackCount = stack;
			for (var ele : getChildren()) {
				var group = (Group) ele;
				var drawable = group.getChildren().peek();
				for (int i = 0; i < stack; i++) {
					var cloneActor = ActorParser.cloneActor(drawable);
					GActor.get(cloneActor).parent(group).moveBy(0, -(i + 1) * cloneActor.getHeight());
				}
			}
			return this;
		}

		/**
		 * set(Group) must bind the templates first, since this rebuilds the children at once.
		 */
		public Ground setWidth(int count) {
			repeatCount = count;
			set();
			return this;
		}

		Ground set(Group demo) {
			left = demo.findActor("left");
			mid1 = demo.findActor("mid1");
			mid2 = demo.findActor("mid2");
			right = demo.findActor("right");
			return this;
		}
	}

	static class Stick extends GGroup {
		public TextureRegion	startRegion, bodyRegion, tipRegion;
		TiledDrawable			bodyDrawable;
		float					length;
		Vector2					bodyOffset	= new Vector2();
		Vector2					tipOffset	= new Vector2();
		Group					drawGroup;
		float					tipX;

		public Stick() {
			this.addActor(drawGroup = new GGroup() {

				@Override
				public void draw(Batch batch, float parentAlpha) {

					batch.draw(startRegion, getX(), getY());
					bodyDrawable.draw(
							batch,
							getX() + bodyOffset.x,
							getY() + bodyOffset.y,
							length,
							bodyDrawable.getRegion().getRegionHeight());

					batch.draw(
							tipRegion,
							getX() + bodyOffset.x + length + tipOffset.x,
							getY() + tipOffset.y);
					// Records the tip's far edge in the stick's own coordinates on each draw;
					// end() adds the stick's x to it.
					tipX = getX() + bodyOffset.x + length + tipOffset.x + tipRegion.getRegionWidth();
				}
			});
		}

		TextureRegion regionOf(Actor demo) {
			return ((TextureRegionDrawable) ((Image) demo).getDrawable()).getRegion();
		}

		/**
		 * Expects the demo's first three children to be Images with region drawables, in start,
		 * body, tip order; offsets are relative to the start image, except the tip's x, which is
		 * its gap past the body's right edge.
		 */
		Stick bindParts(Group demo) {
			var start = demo.getChild(0);
			var body = demo.getChild(1);
			var tip = demo.getChild(2);
			startRegion = regionOf(start);
			bodyRegion = regionOf(body);
			tipRegion = regionOf(tip);
			bodyOffset.set(body.getX() - start.getX(), body.getY() - start.getY());
			tipOffset.set(tip.getX() - body.getX(Align.right), tip.getY() - start.getY());
			bodyDrawable = new TiledDrawable(bodyRegion);
			return this;
		}

		Stick setLength(float length) {
			this.length = length;
			return this;
		}
	}
}
