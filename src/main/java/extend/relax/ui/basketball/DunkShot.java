/*
 * Runs a one-touch basketball game in a Box2D world: the ball rests in one basket and is launched
 * by touch into the next basket, which sits higher on the opposite side. loadView builds the world
 * and the input listener, and loadLevel creates two baskets and seats the ball in the first.
 * grBasket keeps its children in creation order, so the last child is the target and the
 * second-to-last is the basket holding the ball. On a downward entry into the target, the score
 * goes up and nextLevel spawns a new target and pans the background, which the camera and edge
 * follow. A fall below the target ends the game through the score challenge.
 */
package extend.relax.ui.basketball;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import game.core.scene2d.GActor;
import editor.object.ActorParser;
import editor.object.GameObjectUtils;
import editor.sceneloader.Scene;
import editor.util.GUI;

import extend.eventsystem.EventType;
import extend.relax.challenge.ScoreChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.SceneAssetLoader;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.IChallenable;
import extend.world.box2d.BodyComponent;
import extend.world.util.MyContactListener;
import extend.world.util.WorldController;
import extend.world.util.WorldCreator;

import game.core.init.GStage;
import game.core.scene2d.GSound;

import com.badlogic.gdx.Gdx;

import extend.eventsystem.EventDispatcher;

public class DunkShot extends LoadableUI
{
	Group grBasket;
	BodyComponent ball;
	String basketPrefab;
	Actor bg;
	Label lbScore;
	int score;
	Camera camera;
	
	IChallenable challenable;
	Scene worldScene;
	BodyComponent edge;
	Group grDot;
	/**
	 * Reused trajectory points in UI coordinates, refilled on every aim update.
	 */
	Array<Vector2> dots = new Array<>();
	int skinId = 0;
	/**
	 * Per-frame action that holds the ball in its current basket; only one exists at a time, so it
	 * is removed before a new one is added or a jump starts.
	 */
	Action stickBasketAction = null;
	/**
	 * Gravity multiplier restored on launch; drawTrajectory uses the same value so the dots match
	 * the real flight.
	 */
	float ballGravityScl = 4f;
	/**
	 * Set once the game is lost so the per-frame fall check reports the loss only once; revive and
	 * loadLevel clear it.
	 */
	boolean end = false;
	
	private void addWorld()
	{
		// Detaches the previous world scene so repeated calls don't stack worlds.
		if(worldScene != null){
			worldScene.root.remove();
		}
		overlay.remove();
		
		WorldController.get().clear();
		WorldController.get().world.setGravity(new Vector2(0, -10));
		
		worldScene = UIUtils.addSceneToWorld(ActorParser.actorToJson(clone.findActor("world")));
		camera = worldScene.root.getStage().getCamera();
		edge = WorldCreator.getBodyComponent(worldScene.root.findActor("edge"));
		ball = GameObjectUtils.getGameObjectFromActor(worldScene.root.findActor("ball")).getComponent(BodyComponent.class);
		ball.contactListener = new MyContactListener(){
			@Override
			public void beginContact(final Body body, final Contact contact)
			{
				super.beginContact(body, contact);
				
				// Only a sensor fixture of the newest basket counts, so touching the basket the
				// ball just left never scores.
				if((contact.getFixtureA().isSensor() || contact.getFixtureB().isSensor()) && WorldCreator.getObj(body).actor == grBasket.getChildren().peek()){
					BodyComponent obj = WorldCreator.getObj(body);
					// Requires downward motion, so the ball must drop through the hoop rather than
					// pass up through it from below.
					if(ball.body.getLinearVelocity().y < 0){
						setBallToBasket(obj);
						setScore(score + 1);
						GSound.playEffect("basketball_score_virtual");
						// Posted so the new basket is created after the current physics callback
						// returns.
						Gdx.app.postRunnable(this::nextLevelAfterScore);
					}
				}
			}
			
			private void nextLevelAfterScore() {
				nextLevel();
			}
		};
		ball.actor.addAction(new Action(){
			@Override
			public boolean act(float delta)
			{
				// Loss is checked only while falling, and it triggers more than one unit below the
				// target basket's y; a ball resting in a basket has zero velocity and never
				// triggers it.
				if(ball.body.getLinearVelocity().y < 0 && ball.body.getPosition().y < grBasket.getChildren().peek().getY() - 1){
					lose();
				}
				return false;
			}
		});
		ball.posX(0);
		
		// Assigned after the listeners are built, which works because they read the field only
		// when they run.
		grBasket = worldScene.root.findActor("grBasket");
		bg = worldScene.root.findActor("bg");
	}
	
	private void drawTrajectory(Vector2 vel)
	{
		int n = getDotCountByLevel();
		dots.clear();
		// Sampling starts 0.1 s ahead and advances 0.05 s per dot, so 15 dots cover 0.1 to 0.8 s.
		float t = 0.1f;
		// projectile position at time t under the ball's scaled gravity
		for(int i = 0 ; i < n ; i++){
			Vector2 p = new Vector2();
			p.x = ball.body.getPosition().x + vel.x * t;
			// With gravity length 10 and scale 4, the drop is 40·t²/2, for example 0.2 at t = 0.1
			// and 12.8 at t = 0.8.
			p.y = ball.body.getPosition().y + vel.y * t - ballGravityScl * WorldController.get().world.getGravity().len() * t * t / 2;
			UIUtils.worldToUIPos(p);
			dots.add(p);
			
			t += 0.05;
		}
		
		grDot.clearChildren();
		Actor previousDot = null;
		for(Vector2 v : dots){
			Actor dot = GActor.img("dunkshot_dot").pos(v).get();
			// A dot is kept only when it is more than 30 UI units from the last kept dot, which
			// thins out crowded points.
			if(previousDot == null || GUI.actorPos(previousDot).dst(GUI.actorPos(dot)) > 30){
				grDot.addActor(dot);
				previousDot = dot;
			}
		}
	}
	
	private void jump(final BodyComponent basket, final Vector2 vel)
	{
		GSound.playEffect("sfx_bask_jump");
		Group basketGr = (Group) basket.actor;
		final Actor net = basketGr.findActor("net_down");
		// Squashes the net to 0.3 height in 0.02 s, then frees the ball and launches it, so the
		// launch waits for the squash.
		net.addAction(Actions.sequence(
				Actions.scaleTo(net.getScaleX(), 0.3f, 0.02f, Interpolation.fastSlow),
				Actions.run(new Runnable()
				{
					@Override
					public void run()
					{
						if(stickBasketAction != null){
							ball.actor.removeAction(stickBasketAction);
						}
						// The impulse is applied 0.1 above the center, so any horizontal component
						// also gives the ball some spin.
						ball.velocity(0, 0).gravityScl(ballGravityScl).impulse(vel, ball.body.getWorldCenter().add(0, 0.1f));
					}
				})
		));
	}
	
	private void loadLevel()
	{
		onTrackStartLevel();
		setScore(0);
		
		bg.setY(0, Align.center);
		setCamera();
		
		// Destroys baskets from the end so indexes stay valid while children are removed.
		for(int i = grBasket.getChildren().size - 1 ; i >= 0 ; i--){
			WorldController.get().destroy(GameObjectUtils.getGameObjectFromActor(grBasket.getChild(i)));
		}
		grBasket.clearChildren();
		// The first call places the starting basket, which has no predecessor, at a random x from
		// 1 to 3 and y = -4. The ball is seated there, and the second call adds the first target.
		nextLevel();
		
		setBallToBasket(WorldCreator.getBodyComponent(grBasket.getChild(0)));
		
		nextLevel();
		
		setInitBall();
		
		end = false;
	}
	
	private void lose()
	{
		// The per-frame fall check keeps calling this method while the ball keeps falling.
		if(end){
			return;
		}
		EventDispatcher.dispatch(EventType.END_GAME);
		GSound.playEffect("sfx_die");
		end = true;
		
		ChallengeUtils.onEnd(challenable);
	}
	
	private void nextLevel()
	{
		Actor actor = ActorParser.jsonToActor(basketPrefab);
		Scene.instantiate(actor);
		UIUtils.addActorToWorld(actor);
		grBasket.addActor(actor);
		cloneNetTop((Group) actor);
		BodyComponent basket = WorldCreator.getBodyComponent(actor);
		basket.pos(MathUtils.random(1f, 3f), -4);
		if(grBasket.getChildren().size >= 2){
			Actor last = grBasket.getChildren().get(grBasket.getChildren().size - 2);
			float x = last.getX(Align.center);
			int sign = x > 0 ? 1 : -1;
			// The new basket jumps 4 to 8 units toward the other side and is clamped to ±3. For
			// example, a previous x of 2 gives 2 - 6 = -4, which is clamped to -3.
			basket.posX(MathUtils.clamp(x + MathUtils.random(4f, 8f) * (sign > 0 ? -1 : 1), -3, 3));
			basket.posY(last.getY(Align.center) + MathUtils.random(2f, 5f));
		}
		// Tilts the basket 5 to 20 degrees, with a negative angle when its x is negative.
		basket.rotateDeg(MathUtils.random(5f, 20f) * (basket.actor.getX() < 0 ? -1 : 1));
		
		actor.addAction(new Action(){
			@Override
			public boolean act(float delta)
			{
				// Destroys a basket once it falls 10 units below the camera.
				if(actor.getY() < camera.position.y - 10){
					WorldController.get().destroy(basket.gameObject, true);
				}
				return false;
			}
		});
		
		float y = 0;
		if(grBasket.getChildren().size >= 2){
			Actor newBasket = grBasket.getChildren().peek();
			Actor oldBasket = grBasket.getChild(grBasket.getChildren().size - 2);
			// Centers the view 2 units above the midpoint of the old and new baskets; with one
			// basket the view stays at 0.
			y = (newBasket.getY() + oldBasket.getY()) / 2f + 2;
		}
		
		// While the background moves, a second action updates the camera every frame; the final
		// clearActions stops both the move and the camera update.
		GActor.get(bg).clearAction().action(Actions.sequence(
				Actions.delay(0.2f), Actions.moveToAligned(0, y, Align.center, 0.5f),
				Actions.run(new Runnable()
				{
					@Override
					public void run()
					{
						bg.clearActions();
					}
				}))
		).action(new Action(){
			@Override
			public boolean act(float delta)
			{
				setCamera();
				return false;
			}
		});
	}
	
	private void revive()
	{
		end = false;
		setInitBall();
	}
	
	private void setCamera()
	{
		// The edge body moves with the camera so the world boundary stays on screen.
		camera.position.y = bg.getY(Align.center);
		edge.posY(camera.position.y);
	}
	
	private void setScore(int score)
	{
		this.score = score;
		lbScore.setText(this.score + "");
	}
	
	private void setSkin(int skinId)
	{
		this.skinId = skinId;
		GActor.get(ball.actor).drawable("dunkshot_ball_" + this.skinId);
	}
	
	void cloneNetTop(final Group basket)
	{
		final Actor netTop = basket.findActor("net_top_1");
		final Actor netTopClone = ActorParser.cloneActor(netTop);
		netTop.setVisible(false);
		worldScene.root.addActor(netTopClone);
		netTopClone.setZIndex(ball.actor.getZIndex());
		netTopClone.setVisible(true);
		netTopClone.addAction(new Action(){
			@Override
			public boolean act(float delta)
			{
				// The clone is dropped once the original net top leaves the stage, for example
				// when its basket is destroyed.
				if(netTop.getStage() == null){
					netTopClone.remove();
				}
				// Every frame the clone copies the stage position and world rotation of the hidden
				// original, so it moves with the basket.
				GActor.get(netTopClone).pos(GUI.actorStagePos(netTop)).rotate(UIUtils.getWorldRotation(netTop));
				return false;
			}
		});
	}
	
	int getDotCountByLevel()
	{
		// Fewer guide dots appear as the score rises: 15 at score 0, 13 at score 10, and the floor
		// of 2 from score 65 on.
		return Math.max((int) (15 - score * 0.2f), 2);
	}
	
	@Override
	public void loadView()
	{
		super.loadView();
		SceneAssetLoader.loadExtendAsset(Basketball.BASKETBALL_ASSET_PATH, this);
		addActor(clone.findActor("ui"));
		UIUtils.btMenu(findActor("icon_setting"));
		UIUtils.btGuide(findActor("btn_tut"), this);
		
		GActor.get(findActor("touch")).visible(true).addListener(new ClickListener() {
			Vector2 startPos = new Vector2();
			Vector2 aimPos = new Vector2();
			float maxAngle = 30;
			BodyComponent aimBody;
			
			void updateAim(InputEvent e){
				aimPos.set(e.getStageX(), e.getStageY());
				// The touch point is converted into world-stage units so it can be compared with
				// the basket body position.
				UIUtils.stageToStagePos(GStage.get().getStage(),WorldController.get().worldStage, aimPos);
				aimPos.sub(startPos);
				// Scaling the drag offset by 5 turns it into the launch impulse used by the guide
				// dots and by jump.
				aimPos.scl(5);
				float angle = aimPos.angleDeg(Vector2.Y);
				angle = angle > 180 ? angle - 360 : angle;
				// Only the basket's tilt is clamped to ±30 degrees; aimPos itself stays unclamped.
				angle = MathUtils.clamp(angle, -maxAngle, maxAngle);
				aimBody.rotateDeg(angle);
				grDot.clearChildren();
				drawTrajectory(aimPos);
			}
			
			@Override
			public boolean touchDown(InputEvent e, float x, float y, int pointer, int button)
			{
				// Aiming is ignored while the ball is still moving.
				if(ball.body.getLinearVelocity().len() > 0){
					return false;
				}
				// Aiming uses the basket the ball sits in, which is the second-to-last child.
				aimBody = WorldCreator.getBodyComponent(grBasket.getChildren().get(grBasket.getChildren().size - 2));
				startPos.set(aimBody.body.getPosition());
				updateAim(e);
				return super.touchDown(e, x, y, pointer, button);
			}
			
			@Override
			public void touchDragged(InputEvent e, float x, float y, int pointer)
			{
				updateAim(e);
				super.touchDragged(e, x, y, pointer);
			}
			
			@Override
			public void touchUp(InputEvent e, float x, float y, int pointer, int button)
			{
				super.touchUp(e, x, y, pointer, button);
				grDot.clearChildren();
				// Launches the ball with the last aim vector.
				jump(aimBody, aimPos);
			}
		});
		
		lbScore = findActor("lbScore");
		
		grDot = findActor("grDot");
		findActor("scroll").remove();
		findActor("item").remove();
		
		// The basket template is taken out of the world and saved as JSON before addWorld
		// serializes the world, so the world scene has no stray basket and nextLevel can clone the
		// template.
		Actor basket = ((Group) clone.findActor("world")).findActor("basket");
		basket.remove();
		basketPrefab = ActorParser.actorToJson(basket);
		
		addWorld();
		
		loadLevel();
		
		// Built after loadLevel; revive keeps the score and reseats the ball, while replay
		// restarts from score 0.
		challenable = new ScoreChallenge(this).setScore(() -> score)
				.cbRevive(this::revive)
				.cbReplay(this::loadLevel)
				.setMileStone(10, 20, 30);
	}
	
	void setBallToBasket(final BodyComponent basket)
	{
		// Zeroing the velocity and disabling gravity are deferred to a posted runnable, because
		// this method also runs inside a contact callback.
		Gdx.app.postRunnable(new Runnable()
		{
			@Override
			public void run()
			{
				ball.velocity(0, 0).angularVelocity(0.1f).gravityScl(0);
			}
		});
		final Group gr = (Group) basket.actor;
		final Actor net = gr.findActor("net_down");
		net.setOrigin(Align.top);
		net.clearActions();
		net.addAction(Actions.sequence(
				Actions.scaleTo(net.getScaleX(), 0.7f, 0.3f, Interpolation.fastSlow)
		));
		
		if(stickBasketAction != null){
			ball.actor.removeAction(stickBasketAction);
		}
		stickBasketAction = new Action(){
			Vector2 offset = new Vector2();
			@Override
			public boolean act(float delta)
			{
				ball.velocity(0, 0);
				Vector2 pos = net.localToStageCoordinates(new Vector2(net.getWidth() / 2, 0));
				// The target point is the net's bottom-center, moved 0.7 along the basket's
				// rotated up direction.
				offset.set(0, 1).rotateDeg(gr.getRotation()).scl(0.7f);
				pos.add(offset);
				// Each frame the ball moves halfway to the target, so it eases in and then follows
				// the basket as it moves and tilts.
				ball.pos(MathUtils.lerp(ball.body.getPosition().x, pos.x, 0.5f), MathUtils.lerp(ball.body.getPosition().y, pos.y, 0.5f));
				return false;
			}
		};
		ball.actor.addAction(stickBasketAction);
	}
	
	void setInitBall()
	{
		ball.velocity(0, 0).gravityScl(0);
		BodyComponent basket = WorldCreator.getBodyComponent(grBasket.getChildren().get(grBasket.getChildren().size - 2));
		setBallToBasket(basket);
		// The ball is placed at the basket body at once, and the stick action then draws it to the
		// resting point.
		ball.pos(basket.body.getPosition());
	}
}
