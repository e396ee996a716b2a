/*
 * Runs a block-stacking game: a hook sweeps from side to side and each tap drops a block with the
 * hook's texture into the physics world. drop captures the current top block, makes the new block,
 * and attaches a timed check that calls lose if the block ends up below that top. It also attaches
 * a LandingListener, which adds to the score through setScore and can call effectHighScore.
 * loadLevel clears the stack and sets a ground block, and the challenge object calls loadLevel
 * again on replay; addWorld must run before it.
 */
package extend.relax.ui.v2;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import editor.object.ActorParser;
import editor.object.ActorUtils;
import editor.object.GameObjectUtils;
import editor.sceneloader.Scene;

import extend.relax.challenge.ScoreChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.IChallenable;
import extend.world.WorldConfig;
import extend.world.box2d.BodyComponent;
import extend.world.util.WorldController;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

public class BuildingBlock extends LoadableUI
{
	boolean end = false;
	Label lbScore;
	Actor touch;
	Actor bg;
	/**
	 * Horizontal speed of the hook; it restarts at 5 and rises by 0.5 with each drop.
	 */
	float speed;
	Group grBlocks;
	Group grHook;
	Image imgHook;
	Scene world;
	IChallenable challenable;
	int score;
	/**
	 * JSON copy of the block template; each drop parses a fresh actor from it.
	 */
	String blockData;
	Camera camera;

	private void drop()
	{
		// The hook image stays hidden from a drop until the hook next turns around, so taps in
		// between do nothing.
		if (!imgHook.isVisible())
		{
			return;
		}
		speed += .5f;
		// Read before cloneBlock, which appends the new block to the group, so this is still the
		// block to land on.
		Actor topBlock = grBlocks.getChildren().peek();
		Actor block = cloneBlock();
		GActor.get(block).drawable(ActorUtils.getTextureName(imgHook));
		Vector2 pos = imgHook.localToStageCoordinates(
				new Vector2(imgHook.getWidth() / 2, imgHook.getHeight() / 2));
		imgHook.setVisible(false);
		GSound.playEffect("sfx_building_drop");
		BodyComponent bodyComp = GameObjectUtils.getGameObjectFromActor(block)
				.getComponent(BodyComponent.class);
		bodyComp.body.setTransform(pos.x, pos.y, 0);
		block.addAction(Actions.delay(0.1f, new Action()
		{

			@Override
			public boolean act(float delta)
			{
				// After 0.1 s the check runs each frame; a block whose bottom is below the top
				// block's top ends the game. LandingListener clears it on the first contact.
				if (block.getY(Align.bottom) < topBlock.getY(Align.top))
				{
					lose();
					return true;
				}
				return false;
			}

		}));
		bodyComp.contactListener = new LandingListener(this, block, bodyComp, topBlock);
	}

	final void effectHighScore()
	{
		GActor.get(grBlocks.getChildren().peek()).action(Actions.sequence(
				Actions.color(Color.RED, .1f), Actions.delay(.2f),
				Actions.color(Color.WHITE, .1f)));
		GSound.playEffect("sfx_building_match");
	}

	/**
	 * Counts as a perfect drop when the top two blocks' x differ by less than 0.1 units.
	 */
	final boolean isHighScore()
	{
		if (grBlocks.getChildren().size < 2)
		{
			return false;
		}
		Actor top = grBlocks.getChildren().peek();
		Actor under = grBlocks.getChildren().get(grBlocks.getChildren().size - 2);
		return Math.abs(top.getX() - under.getX()) < 0.1f;
	}

	private void loadLevel()
	{
		onTrackStartLevel();
		speed = 5;
		// Each block's body is destroyed by hand before the actors are removed from the group.
		for (Actor a : grBlocks.getChildren())
		{
			WorldController.get().world
					.destroyBody(GameObjectUtils.getGameObjectFromActor(a)
							.getComponent(BodyComponent.class).body);
		}
		grBlocks.clearChildren();

		setCameraPosY(0);
		Actor block = cloneBlock();
		// The first block is the ground piece at y -5 and becomes the first landing target.
		GameObjectUtils.getGameObjectFromActor(block)
				.getComponent(BodyComponent.class).body.setTransform(0, -5, 0);
		GActor.get(block).drawable("apartment_ground");

		end = false;
		setScore(0);
	}

	final void lose()
	{
		if (end)
		{
			return;
		}
		end = true;
		GSound.playEffect("sfx_die");
		ChallengeUtils.onEnd(challenable);
	}

	void addWorld()
	{
		WorldController.get().world.setGravity(new Vector2(0, -10));
		camera = WorldController.get().worldStage.getCamera();
		blockData = ActorParser.actorToJson(clone.findActor("block"));
		overlay.remove();
		String jsWorld = ActorParser.actorToJson(clone.findActor("world"));
		world = UIUtils.addSceneToWorld(jsWorld);
		bg = world.root.findActor("bg");
		GActor.get(bg).origin(Align.center).scl(1.4f);
		grBlocks = world.root.findActor("grBlocks");
		grHook = world.root.findActor("hook");
		imgHook = grHook.findActor("block");
		// A one-element array lets the anonymous action flip the direction.
		int[] sign =
		{ 1 };
		final float limit = WorldConfig.WIDTH;
		grHook.addAction(new Action()
		{

			@Override
			public boolean act(float delta)
			{
				grHook.moveBy(delta * speed * sign[0], 0);
				// The hook turns around past WIDTH on either side: moving right it flips once x >
				// WIDTH, moving left once x < -WIDTH. A new random middle texture appears on the
				// turn if the last one was dropped.
				if (grHook.getX() * sign[0] > limit)
				{
					sign[0] *= -1;
					if (!imgHook.isVisible())
					{
						GActor.get(imgHook).visible(true).drawable(
								"apartment_mid" + MathUtils.random(1, 4));
					}
				}
				return false;
			}
		});
	}

	Actor cloneBlock()
	{
		Actor block = ActorParser.jsonToActor(blockData);
		block.setVisible(true);
		UIUtils.addActorToWorld(block);
		Scene.instantiate(block);
		GameObjectUtils.getGameObjectFromActor(block)
				.getComponent(BodyComponent.class).body.setGravityScale(2);
		grBlocks.addActor(block);
		return block;
	}

	@Override
	public void loadView()
	{
		super.loadView();
		Actor ui = clone.findActor("ui");
		addActor(ui);
		UIUtils.btMenu(findActor("icon_setting"));
		UIUtils.btGuide(findActor("btn_tut"), BuildingBlock.this);
		lbScore = findActor("lbScore");
		touch = GActor.get(findActor("touch")).visible(true).addListener(() -> {
			drop();
		}).get();
		addWorld();
		loadLevel();
		challenable = new ScoreChallenge(BuildingBlock.this)
				.setScore(() -> score)
				.canRevive(false)
				.cbReplay(() -> loadLevel())
				.setMileStone(5, 10, 15);
	}

	void setCameraPosY(float y)
	{
		camera.position.set(0, y, 0);
		// The hook hangs 5 units above the camera centre, and the backdrop is centred on it.
		grHook.setY(camera.position.y + 5);
		bg.setY(camera.position.y, Align.center);
	}

	void setScore(int n)
	{
		score = n;
		lbScore.setText(score + "");
	}


}
