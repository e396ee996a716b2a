/*
 * A cannon-launch game screen: the player drags to aim a cannon, a row of dots previews the arc,
 * and releasing fires the character under a physics action toward the next platform. While aiming,
 * the touch listener feeds setGunRotation(x, y), which stores the shared direction vector, rotates
 * the cannon and reruns a hidden clone under previewPhysics to place the dots. shoot() builds
 * physicAction's velocity from that same direction and attaches a per-frame check that either
 * scores and calls newGround or calls lose. newGround spawns the target platform, places the
 * high-score marker and item, then moveCamera scrolls the view and brings the cannon to the landed
 * platform. loadView must run first, since it looks up every actor the other methods use.
 */
package extend.relax.ui.v2;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import editor.object.ActorParser;

import extend.relax.challenge.ScoreChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.ui.v2.StickHero.Ground;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.IChallenable;
import extend.save.UserData;

import game.core.init.GStage;
import game.core.load.LoaderImp;
import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import physics.PhysicsAction;

public class HeroFly extends LoadableUI {
	/**
	 * grGround keeps platforms in spawn order: the last child is the current target and the
	 * second-to-last is the one the cannon stands on.
	 */
	Group grView, cannon, grGround, grLine, groundPrefab, grItem;

	Actor cannonHead, cannonHeadPoint, cannonTailPoint;
	Image player;

	Actor touch;
	LineDotDrawer lineDrawer;

	/**
	 * Vector from the touch point to the cannon tail, written while aiming and read by setPhysic,
	 * so a shot always uses the last aim.
	 */
	Vector2 direction;
	/**
	 * Two separate physics instances, so running the preview simulation leaves the real shot's
	 * state untouched.
	 */
	PhysicsAction physicAction = new PhysicsAction().setPaused(false), previewPhysics = new PhysicsAction();
	int skinCharacter = 0;

	Actor previewActor;
	Actor imHighScore;

	Actor waterin, waterout;
	Group groundOddPrefab;
	IChallenable challenable;

	Label lbScore;
	int score;

	public HeroFly() {
		direction = new Vector2();
	}

	/**
	 * Clears all platforms, places a width-2 start ground at y -100 with the cannon on it, zeroes
	 * aim and score, then spawns the first target.
	 */
	private void loadLevel() {
		onTrackStartLevel();
		grGround.clearChildren();
		grView.clearActions();
		Ground ground = new Ground().set(groundPrefab).setWidth(2);
		GActor.get(ground).parent(grGround).x(ground.getX(), Align.center).y(-100).get();
		cannon.setPosition(ground.getX(), ground.getY());
		setGunRotation(0);
		setScore(0);
		newGround();
	}

	private void lose() {
		GSound.playEffect("sfx_die");
		delay(1, () -> ChallengeUtils.onEnd(challenable));
	}

	/**
	 * Undoes a loss: re-aims flat, re-enables input and shows the item again.
	 */
	private void revive() {
		setGunRotation(0);
		touch.setTouchable(Touchable.enabled);
		grItem.getChildren().first().setVisible(true);
	}
	private void setCharacter(int i) {
		skinCharacter = i;
		// Aligned at the bottom, so the resized skin keeps its feet where they were.
		float y = player.getY(Align.bottom);
		GActor.get(player).drawableResize("skin_" + i).y(y, Align.bottom);

	}

	private void setScore(int s) {
		score = s;
		lbScore.setText(score + "");
	}

	private void shoot() {
		GSound.playEffect("sfx_hero_fly");
		touch.setTouchable(Touchable.disabled);
		setPhysic(physicAction);
		player.clearActions();
		player.addAction(physicAction);
		lineDrawer.points.clear();
		// After 0.3 s the character spins three full turns backwards in one second, then settles
		// upright over 0.5 s.
		player.addAction(Actions.delay(0.3f, Actions.sequence(Actions.rotateBy(-360 * 3, 1, Interpolation.slowFast),
				Actions.rotateTo(0, 0.5f))));

		// Collision rectangles are built once at fire time; the ground and item don't move during
		// flight, so only the player rectangle's position is updated per frame. Returning true
		// ends this check.
		player.addAction(new Action() {
			Rectangle playerRect = new Rectangle(player.getX(), player.getY(), player.getWidth(), player.getHeight());
			Rectangle groundRect = getGroundRectangle((Ground) grGround.getChildren().peek());
			Actor itemActor = grItem.getChildren().first();
			Rectangle itemRect = new Rectangle(itemActor.getX(), itemActor.getY(), itemActor.getWidth(),
					itemActor.getHeight());

			boolean collected = false;
			@Override
			public boolean act(float delta) {

				playerRect.setPosition(player.getX(), player.getY());

				if (itemActor.isVisible() && playerRect.overlaps(itemRect)) {
					itemActor.setVisible(false);
					collected = true;
				}
				if (playerRect.overlaps(groundRect)) {
					// A hit counts as a landing only when the player's center is past the ground's
					// left edge; otherwise it struck the side.
					if (player.getX(Align.center) > groundRect.getX()) {
						player.clearActions();
						RotateToAction rotateTo = Actions.rotateTo(0, 0.2f);
						rotateTo.setUseShortestDirection(true);
						player.addAction(rotateTo);
						player.addAction(Actions.moveToAligned(player.getX(Align.center), groundRect.getY() + groundRect.getHeight(),
								Align.bottom, 0.1f));
						// One point for landing, one more for the collected item and one more for
						// landing by the marker, so both bonuses give +3.
						int point = 1;
						if (collected) {
							point++;
						}
						if (isHighPoint()) {
							point++;
						}
						if (point > 0) {
							setScore(score + point);
							GActor.get(UIUtils.textFly("+" + point)).parent(grView).pos(player).get();
							GSound.playEffect("sfx_point");
						}

						newGround();
					} else {
						// Landed short of the ground: knock the player back and lose
						player.clearActions();
						// The real physics action is reset and reused with a fixed leftward-down
						// push, so the character bounces off the side.
						physicAction.reset();
						physicAction.setVelocity(new Vector2(-500, -200));
						player.addAction(HeroFly.this.physicAction);
						RotateToAction rotateTo = Actions.rotateTo(180, 0.5f);
						rotateTo.setUseShortestDirection(true);
						player.addAction(rotateTo);
						lose();
					}
					return true;
				} else if (player.getY() < -360) {
					lose();
					return true;
				}
				return false;
			}
		});

	}

	/**
	 * Each child of the ground is one 76-unit column, and the first column's child count gives the
	 * depth in 76-unit blocks. Example: 2 columns of 5 blocks at (x, y) give a 152 x 380 rectangle
	 * whose bottom is at y - 350 and whose left edge is at x - 40.
	 */
	Rectangle getGroundRectangle(Ground ground) {
		float h = ((Group) ground.getChildren().first()).getChildren().size * 76;
		return new Rectangle(ground.getX() - 40, ground.getY() - h + 30, ground.getChildren().size * 76, h);
	}

	// Simulates the shot on a hidden clone to get the aiming dots
	Array<Vector2> getPremove() {
		Array<Vector2> points = new Array<Vector2>();

		setPhysic(previewPhysics);
		previewActor.setPosition(player.getX(Align.center), player.getY(Align.center), Align.center);
		previewActor.clearActions();
		previewActor.addAction(previewPhysics);
		// Steps the clone 10 ms at a time and keeps a sample only once it is more than 50 units
		// from the last kept one. The first sample is the start position and is dropped below,
		// leaving three dots.
		while (points.size < 4) {
			previewActor.act(0.01f);
			Vector2 v = new Vector2(previewActor.getX(Align.center), previewActor.getY(Align.center));
			if (points.size == 0 || points.peek().dst(v) > 50) {
				points.add(v);
			}

		}
		if (points.size > 0) {
			points.removeIndex(0);
		}

		return points;
	}

	Group getRandomGround() {
		// random(0, 4) is inclusive, so the odd prefab comes up one time in five.
		return MathUtils.random(0, 4) == 0 ? groundOddPrefab : groundPrefab;
	}

	boolean isHighPoint() {
		// High point means the player's center landed within 20 units horizontally of the marker.
		return Math.abs(player.getX(Align.center) - imHighScore.getX(Align.center)) < 20;
	}
	@Override
	public void loadView() {
		UIUtils.rotateGame();
		super.loadView();

		addActor(clone.findActor("ui"));
		UIUtils.setBackgroundRotate(findActor("bg"));
		UIUtils.btMenu(findActor("icon_setting"));
		UIUtils.btGuide(findActor("btn_tut"), this);

		Group content = GActor.group().get();
		// The loop is inclusive, so SKIN_COUNT + 1 skin pages are built; choosing one calls
		// setCharacter.
		for (int i = 0; i <= StickHero.SKIN_COUNT; i++) {
			Group root = GActor.group().parent(content).get();
			GActor.img("skin_" + i).parent(root).get();
		}

		UIUtils.ScrollControl scrollControl = new UIUtils.ScrollControl();
		scrollControl.setScroll(this, content, new UIUtils.ISetScroll() {

			@Override
			public void onSetId(int id) {
				setCharacter(id);

			}

			@Override
			public void onSetCloneItem(Group target) {

			}
		}, UserData.get().unlockSet.stickHero);
		scrollControl.table.getParent().setY(-360, Align.bottom);
		grView = findActor("grView");
		cannon = grView.findActor("cannon");
		player = grView.findActor("player");
		grGround = grView.findActor("grGround");
		grLine = grView.findActor("grLine");

		cannonHead = cannon.findActor("head");
		cannonHeadPoint = cannon.findActor("headPoint");
		cannonTailPoint = cannon.findActor("tailPoint");
		cannonHeadPoint.setVisible(false);
		cannonTailPoint.setVisible(false);

		previewActor = ActorParser.cloneActor(player);
		grView.addActor(previewActor);
		previewActor.setVisible(false);
		groundPrefab = clone.findActor("ground");
		groundOddPrefab = clone.findActor("ground_odd");
		// A 1280 x 1280 invisible actor takes the view's input: press and drag aim, release fires.
		// shoot disables it until the next platform is ready.
		touch = GActor.get(new Actor()).size(1280, 1280).parent(grView).pos(0, 0).addListener(new ClickListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				setGunRotation(event.getStageX(), event.getStageY());
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				setGunRotation(event.getStageX(), event.getStageY());
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				shoot();
			}

		}).get();

		grLine.addActor(lineDrawer = new LineDotDrawer());

		waterin = grView.findActor("water_in");
		waterout = grView.findActor("water_out");
		// Both water layers are sized from the stage height and placed at minus half the stage
		// width.
		GActor.get(waterin).size(GStage.get().stageH, waterin.getHeight()).x(0, Align.center)
				.y(-GStage.get().halfStageW, Align.bottom);
		GActor.get(waterout).size(GStage.get().stageH, waterout.getHeight()).x(0, Align.center)
				.y(-GStage.get().halfStageW, Align.bottom);

		lbScore = findActor("lbScore");

		imHighScore = grView.findActor("imHighScore");

		grItem = grView.findActor("grItem");
		GActor.img("item_strawberry").parent(grItem).sclSize(0.6f);


		// The level loads before challenable exists; it is only read in lose, after a one-second
		// delay.
		loadLevel();
		challenable = new ScoreChallenge(this).setScore(() -> score).cbRevive(() -> revive()).cbReplay(() -> loadLevel()).setMileStone(10, 20,
				30);

	}

	void moveCamera() {
		grView.clearActions();
		// Target position puts the player's center 500 units left of the view's center.
		Vector2 pos = new Vector2(-player.getX(Align.center) - 500, 0);
		grView.addAction(Actions.sequence(Actions.moveToAligned(pos.x, pos.y, Align.center, 0.5f), Actions.run(() -> {
			grView.clearActions();
			// After the 0.5 s scroll, only the last three platforms are kept. The clearActions
			// before this also stops the water-tracking action added below.
			while (grGround.getChildren().size > 3) {
				grGround.getChildren().get(0).remove();
			}
		})));

		// Keeps the water centered on the view while the camera moves
		grView.addAction(new Action() {

			@Override
			public boolean act(float delta) {
				waterin.setX(-grView.getX(), Align.center);
				waterout.setX(-grView.getX(), Align.center);
				// Returns false, so it keeps running until the view's actions are cleared.
				return false;
			}
		});
		// Recenters the input catcher on the new view center so it still covers the screen.
		touch.setPosition(-pos.x, -pos.y, Align.center);
		Rectangle groundRect = getGroundRectangle((Ground) grGround.getChildren().get(grGround.getChildren().size - 2));
		// The cannon goes to the top center of the landed platform, starts 100 units lower and
		// rises over 0.3 s, then the player slides to the cannon head.
		cannon.setPosition(groundRect.x + groundRect.getWidth() / 2, groundRect.y + groundRect.getHeight());
		GActor.get(cannon).clearAction().moveBy(0, -100).action(Actions.sequence(Actions.moveBy(0, 100, 0.3f),
				Actions.run(() -> {
					Vector2 hp = cannonHeadPoint.localToAscendantCoordinates(grView,
							new Vector2(cannonHeadPoint.getWidth() / 2, cannonHeadPoint.getHeight() / 2));
					player.clearActions();
					player.addAction(Actions.moveToAligned(hp.x, hp.y, Align.center, 0.3f));
					player.addAction(Actions.rotateTo(cannonHead.getRotation(), 0.3f));
					GSound.playEffect("sfx_hero_jump");
				})));

	}

	void newGround() {
		Actor prevGround = grGround.getChildren().peek();
		// random(2, 2) gives 2, so every platform is two columns wide and five blocks deep. It is
		// placed 600–900 units right of the previous one, at y between -200 and 100.
		Ground ground = new Ground().set(getRandomGround()).setWidth(MathUtils.random(2, 2));
		ground.setHeight(5);
		GActor.get(ground).parent(grGround).pos(prevGround).moveBy(MathUtils.random(0, 300) + 600, 0)
				.y(MathUtils.random(-200, 100)).get();
		Rectangle groundRect = getGroundRectangle(ground);
		// The high-score marker sits on the top center of the new target.
		imHighScore.setPosition(groundRect.getX() + groundRect.getWidth() / 2,
				groundRect.getY() + groundRect.getHeight(), Align.center);
		setRandomItem();
		moveCamera();
		touch.setTouchable(Touchable.enabled);
	}

	/**
	 * Clearing the player's actions stops any flight or slide, so the player snaps to the head
	 * point's center in grView coordinates.
	 */
	void setGunRotation(float r) {
		cannonHead.setRotation(r);
		Vector2 hp = cannonHeadPoint.localToAscendantCoordinates(grView,
				new Vector2(cannonHeadPoint.getWidth() / 2, cannonHeadPoint.getHeight() / 2));
		player.clearActions();
		player.setPosition(hp.x, hp.y, Align.center);
		player.setRotation(r);
	}

	void setPhysic(PhysicsAction action) {
		// Turning direction by 180° and doubling it gives twice (touch − tail). Example: a touch
		// 150 right and 100 above the tail gives a velocity of (300, 200).
		action.reset();
		action.setPaused(false);
		Vector2 v = new Vector2(direction);
		v.rotateDeg(180).scl(2);
		action.setVelocity(v);
	}

	void setRandomItem() {
		Ground g1 = (Ground) grGround.getChild(grGround.getChildren().size - 2);
		Ground g2 = (Ground) grGround.getChild(grGround.getChildren().size - 1);

		// The item goes midway between the landed platform's right edge and the target's left
		// edge, 100–250 units above the higher of the two.
		float x = (g1.getRightX() + g2.getLeftX()) / 2f;
		float y = g1.getY() < g2.getY() ? g2.getY() : g1.getY();
		GActor.get(grItem.getChildren().first()).visible(true).pos(x, y + MathUtils.random(100, 250), Align.center);
	}

	void setGunRotation(float x, float y) {
		Vector2 pos = new Vector2(x, y);
		grView.stageToLocalCoordinates(pos);

		Vector2 tailPos = cannonTailPoint.localToAscendantCoordinates(grView,
				new Vector2(cannonTailPoint.getWidth() / 2, cannonTailPoint.getHeight() / 2));
		direction.set(tailPos).sub(pos);
		// The angle from +Y plus 180 is clamped to 230–340°, limiting the aim to that arc.
		setGunRotation(MathUtils.clamp(direction.angleDeg(Vector2.Y) + 180, 230, 340));

		lineDrawer.setPoints(getPremove());
	}

	/**
	 * Draws one dot sprite per stored point, offset by this actor's position. setPoints replaces
	 * the list, so the clear in shoot empties the latest preview.
	 */
	class LineDotDrawer extends Actor {
		Sprite dotSprite;
		public Array<Vector2> points;

		public LineDotDrawer() {
			points = new Array<Vector2>();
			dotSprite = new Sprite(LoaderImp.getTextureRegion("herofly_dot"));
		}

		public void setPoints(Array<Vector2> points) {
			this.points = points;
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			for (Vector2 p : points) {
				dotSprite.setPosition(p.x + getX(), p.y + getY());
				dotSprite.draw(batch);
			}

		};
	}
}
