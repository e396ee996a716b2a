/*
 * Runs an endless side-scrolling bottle-flip game on a physics world built from the UI's "world"
 * template. Taps are converted into world coordinates and passed to jump, which throws the bottle
 * toward the tap and spins it; the world root carries a per-frame action that keeps the camera,
 * ground and backdrop on the bottle, tops up obstacles ahead and updates the distance score. The
 * bottle's contact listener ends the run through lose when the bottle touches the ground or its
 * angle grows too large, and the challenge object calls back into revive or loadLevel. loadView
 * must run first, because addWorld and loadLevel rely on the actors it finds.
 */
package extend.relax.ui.v2;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import editor.object.ActorParser;
import editor.object.GameObjectUtils;
import editor.sceneloader.Scene;

import extend.relax.challenge.ScoreChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.IChallenable;
import extend.save.UserData;
import extend.world.WorldConfig;
import extend.world.box2d.BodyComponent;
import extend.world.util.MyContactListener;
import extend.world.util.WorldController;
import extend.world.util.WorldCreator;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import com.badlogic.gdx.Gdx;

import actions.ActionFactory;

public class BottleFlip extends LoadableUI
{

	Scene world;
	Label lbScore;
	/**
	 * Physics component of the bottle; its body position drives the camera, scoring and obstacle
	 * spawning.
	 */
	BodyComponent bodyComp;
	BodyComponent groundBodyComp;
	Actor player;
	Group grObstacles;
	Group grObstaclePrefab;
	IChallenable challenable;
	/**
	 * Set by lose so the challenge end is reported once per run; cleared by revive and loadLevel.
	 */
	boolean end;
	/**
	 * Jumps taken since the bottle was last seen at rest; jump refuses a new one once this reaches
	 * 2.
	 */
	int jumpCount = 0;
	int score;
	/**
	 * Bottle position at its last grounded jump, used as the revive point and as a bound for
	 * obstacle removal.
	 */
	Vector2 lastPos = new Vector2();

	/**
	 * Clones a random obstacle template into the world and sets it on top of the ground, right
	 * after the newest obstacle. With an empty group it goes at the bottle's x. Otherwise the gap
	 * between the two edges is random from 2 to 3: last at x 10, width 2, new width 1, gap 2.5
	 * gives 10 + 1 + 2.5 + 0.5 = 14.
	 */
	private void addObstacles()
	{
		Actor prefab = ActorParser.cloneActor(
				grObstaclePrefab.getChildren().random());
		Scene.instantiate(prefab);
		UIUtils.addActorToWorld(prefab);
		BodyComponent bodyComp = GameObjectUtils.getGameObjectFromActor(prefab)
				.getComponent(BodyComponent.class);
		float startX = this.bodyComp.body.getPosition().x;
		if (grObstacles.getChildren().size > 0)
		{
			BodyComponent endComp = GameObjectUtils
					.getGameObjectFromActor(grObstacles.getChildren().peek())
					.getComponent(BodyComponent.class);
			startX = endComp.body.getPosition().x + endComp.actor.getWidth() / 2
					+ MathUtils.random(2f, 3f) + bodyComp.actor.getWidth() / 2;
		}
		bodyComp.pos(startX,
				groundBodyComp.actor.getY(Align.top) + bodyComp.actor.getHeight()/2);
		grObstacles.addActor(prefab);
	}

	/**
	 * Grows the obstacle row until the newest obstacle is at least 10 units ahead of the bottle;
	 * the first loop guarantees peek has a child to read.
	 */
	private void checkAddObstacles()
	{
		float startX = bodyComp.body.getPosition().x;
		while (grObstacles.getChildren().size == 0)
		{
			addObstacles();
		}
		while ((GameObjectUtils
				.getGameObjectFromActor(grObstacles.getChildren().peek())
				.getComponent(BodyComponent.class).body.getPosition().x - startX) < 10)
		{
			addObstacles();
		}
	}
	

	private void checkRemoveObstacles()
	{
		// Collected first and destroyed afterwards, so the index loop is not disturbed if
		// destroying removes children from the group. An obstacle goes once it lies half a screen
		// behind both the bottle and its last grounded jump, where a revive puts it back.
		Array<Actor> arr = new Array<>();
		for (int i = 0; i < grObstacles.getChildren().size; i++)
		{
			Actor actor = grObstacles.getChildren().get(i);
			if (actor.getX(Align.right) < Math.min(lastPos.x, bodyComp.body.getPosition().x) - WorldConfig.WIDTH / 2)
			{
				arr.add(actor);
			}
		}
		for (Actor a : arr)
		{
			WorldController.get().destroy(GameObjectUtils.getGameObjectFromActor(a));
		}
	}

	float force = 7.0f;
	/**
	 * A tap behind the bottle is ignored, though the sound still plays. The impulse is the offset
	 * from bottle to tap, capped at length 6.
	 */
	private void jump(Vector2 tapPos)
	{
		GSound.playEffect("sfx_flip");
		Vector2 point = new Vector2(tapPos).sub(bodyComp.body.getPosition());
		if (point.x < 0)
		{
			return;
		}
		if (point.len() > 6)
		{
			point.nor().scl(6);
		}
		// The bottle counts as grounded only when its velocity is exactly zero; a grounded jump
		// resets the count and records the revive point. The result is one jump from rest plus one
		// in the air.
		boolean grounded = bodyComp.body.getLinearVelocity().len2() == 0;
		if (grounded)
		{
			jumpCount = 0;
			lastPos.set(bodyComp.body.getPosition());
		} else if (jumpCount == 2)
		{
			return;
		}
		jumpCount++;
		// Clearing actions cancels the pending gravity change and spin from an earlier jump.
		// Gravity stays at 1 for the first 0.2 s of flight and is then raised to 3.
		bodyComp.actor.clearActions();
		bodyComp.body.setGravityScale(1);
		bodyComp.body.setLinearVelocity(0, 0);
		bodyComp.body.applyLinearImpulse(point, bodyComp.body.getWorldCenter(), true);
		bodyComp.actor.addAction(Actions.sequence(Actions.delay(.2f), Actions.run(() -> {
			bodyComp.body.setGravityScale(3);
		})));

		// Spin the bottle: one turn from the ground, two in the air
		float angle = bodyComp.body.getAngle() * MathUtils.radiansToDegrees;
		if (angle < 0)
		{
			angle += 360;
		}
		// The spin always ends at an absolute 360 or 720 degrees, not at that much past the start
		// angle.
		float endAngle = (grounded ? 1 : 2) * 360;
		final float startAngle = angle;
		// Longer throws spin more slowly: length 5 gives 0.8 s, length 2.5 gives 0.45 s, and the
		// cap of 6 gives 0.94 s.
		float dur = MathUtils.lerp(.1f, .8f, point.len() / 5);
		TemporalAction rotation =
				new TemporalAction(dur) {
					protected void update(float percent)
					{
						// The angle is negated so the bottle turns clockwise, then folded into
						// 0..360: start 90, end 360, halfway gives 225, then -225, then 135.
						float degrees = MathUtils.lerp(startAngle, endAngle, percent);
						degrees = -degrees;
						degrees = normalizeAngle(degrees);
						bodyComp.rotateRad(degrees * MathUtils.degreesToRadians);
					}
				};
		bodyComp.actor.addAction(
				Actions.sequence(rotation, Actions.run(() -> bodyComp.rotateRad(0))));
	}

	/**
	 * Java's % keeps the sign of the dividend, so negative remainders are shifted up by 360: -450
	 * becomes -90, then 270.
	 */
	public float normalizeAngle(float angle)
	{
		angle %= 360f;
		if (angle < 0)
			angle += 360f;
		return angle;
	}

	private void lose()
	{
		if (end)
		{
			return;
		}
		end = true;
		ChallengeUtils.onEnd(challenable);
	}

	private void revive()
	{
		end = false;
		// Drops the bottle upright 2 units above the recorded point with a small downward speed;
		// clearing actions stops any spin still running.
		bodyComp.setTransform(lastPos.x, lastPos.y + 2, 0).velocity(0, -1);
		bodyComp.actor.clearActions();
	}

	void addWorld()
	{
		WorldController.get().clear();
		WorldController.get().world.setGravity(new Vector2(0, -10));
		overlay.remove();
		String jsWorld = ActorParser.actorToJson(clone.findActor("world"));
		world = UIUtils.addSceneToWorld(jsWorld);
		player = world.root.findActor("bottle");
		bodyComp = GameObjectUtils.getGameObjectFromActor(player)
				.getComponent(BodyComponent.class);
		// The bottle sound plays on every contact, even one that ends the run.
		bodyComp.contactListener = new MyContactListener() {
			@Override
			public void beginContact(Body body, Contact contact)
			{
				super.beginContact(body, contact);
				if (WorldCreator.getObj(body).actor == groundBodyComp.actor
						|| Math.abs(body.getAngle()) > 572.95776f)
				{
					lose();
				}
				GSound.playEffect("bottle_hit");
			}
		};

		Camera camera = WorldController.get().worldStage.getCamera();
		Actor bg = world.root.findActor("bg");
		Actor ground = world.root.findActor("bottleflip_ground");
		groundBodyComp = GameObjectUtils.getGameObjectFromActor(world.root.findActor("ground")).getComponent(BodyComponent.class);
		world.root.addAction(new Action()
		{
			@Override
			public boolean act(float delta)
			{
				// The camera leads the bottle by 3 units, and the ground body follows the bottle's
				// x so the run never reaches its end. Returning false keeps this action running
				// every frame.
				camera.position.x = bodyComp.body.getPosition().x + 3;
				groundBodyComp.posX(bodyComp.body.getPosition().x);
				bg.setX(camera.position.x, Align.center);
				ground.setX(camera.position.x, Align.center);
				checkAddObstacles();
				// Distance is the bottle actor's centre x truncated to an int.
				setScore((int) player.getX(Align.center));
				return false;
			}
		});
		// Removal runs on a repeating action rather than every frame.
		world.root.addAction(ActionFactory.repeatEvery(3, () -> checkRemoveObstacles()));
		grObstacles = world.root.findActor("grObstacles");
		grObstaclePrefab = clone.findActor("grObstacle");
	}
	
	void setScore(int n) {
		score = n;
		lbScore.setText("Distance: " + score + " m");
	}

	void loadLevel()
	{
		onTrackStartLevel();
		end = false;
		setScore(0);
		// Obstacles are destroyed from last to first before the group is emptied.
		for (int i = grObstacles.getChildren().size - 1; i >= 0; i--)
		{
			Actor obstacle = grObstacles.getChild(i);
			WorldController.get().destroy(GameObjectUtils.getGameObjectFromActor(obstacle));
		}
		grObstacles.clearChildren();
		// The first obstacle is placed at the bottle's spawn x, so the bottle lands on it and not
		// on the ground, which would end the run.
		bodyComp.pos(0, 5).velocity(0, -1);
		addObstacles();
		checkAddObstacles();
	}

	@Override
	public void loadView()
	{
		super.loadView();
		Actor ui = clone.findActor("ui");
		addActor(ui);
		UIUtils.btMenu(findActor("icon_setting"));
		UIUtils.btGuide(findActor("btn_tut"), BottleFlip.this);

		GActor.get(findActor("touch")).visible(true).addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer,
					int button)
			{
				// Stage coordinates of the UI are mapped to screen space and back into the world
				// stage, so jump gets a point in physics units.
				Vector2 touch = new Vector2(event.getStageX(), event.getStageY());
				getStage().stageToScreenCoordinates(touch);
				WorldController.get().worldStage.screenToStageCoordinates(touch);
				jump(touch);
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		lbScore  = findActor("lbScore");
		Group grSrc = GActor.group().get();
		// Builds eight skin icons; onSetId passes a zero-based index, so index 0 selects
		// "bottle_1".
		for (int i = 1; i <= 8; i++)
		{
			Group parent = GActor.group().parent(grSrc).get();
			GActor.img("ic_bottle_" + i).parent(parent).scl(.7f).get();
		}
		new UIUtils.ScrollControl().setScroll(BottleFlip.this, grSrc,
				new UIUtils.ISetScroll() {
					public void onSetCloneItem(Group cloneItem)
					{

					}
					public void onSetId(int i)
					{
						setSkin(i+1);
					}
				}, UserData.get().unlockSet.bottleFlip);
		addWorld();
		// loadLevel is posted to run later on the render thread rather than called directly.
		Gdx.app.postRunnable(BottleFlip.this::loadLevel);
		challenable = new ScoreChallenge(BottleFlip.this).setScore(() -> score)
				.cbRevive(() -> revive())
				.cbReplay(() -> loadLevel()).setMileStone(100, 200, 300);
	}

	private void setSkin(int i)
	{
		GActor.get(player).drawable("bottle_" + i);
	}

}
