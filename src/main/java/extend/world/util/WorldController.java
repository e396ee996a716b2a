package extend.world.util;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import editor.object.GameObject;
import editor.object.GameObjectUtils;
import editor.object.component.Component;

import extend.world.WorldConfig;
import extend.world.box2d.BodyComponent;

import game.core.init.GStage;
import game.core.init.IStageUpdate;

/**
 * The one Box2D world of the program and the stage, in metres, that shows its actors. The
 * program's start calls update once a frame before the main stage is drawn, and resize on window
 * resizes.
 */
public class WorldController implements IStageUpdate {
	/**
	 * Longest time stepped in one frame, so a slow frame does not throw bodies through each other.
	 */
	static final float MAX_STEP = 1 / 30f;
	private static WorldController instance;

	public World world;
	/**
	 * Centre-origin camera over the 9 x 16 m design, extended to the window's aspect.
	 */
	public Stage worldStage;
	private boolean pause;

	public static WorldController get() {
		if (instance == null)
			instance = new WorldController();
		return instance;
	}

	private WorldController() {
		world = new World(new Vector2(0, -10), true);
		world.setContactListener(new ContactListener() {
			@Override
			public void beginContact(Contact contact) {
				MyContactListener a = getListener(contact.getFixtureA());
				MyContactListener b = getListener(contact.getFixtureB());
				if (a != null)
					a.beginContact(contact.getFixtureB().getBody(), contact);
				if (b != null)
					b.beginContact(contact.getFixtureA().getBody(), contact);
			}

			@Override
			public void endContact(Contact contact) {
				MyContactListener a = getListener(contact.getFixtureA());
				MyContactListener b = getListener(contact.getFixtureB());
				if (a != null)
					a.endContact(contact.getFixtureB().getBody(), contact);
				if (b != null)
					b.endContact(contact.getFixtureA().getBody(), contact);
			}

			@Override
			public void preSolve(Contact contact, Manifold oldManifold) {
			}

			@Override
			public void postSolve(Contact contact, ContactImpulse impulse) {
			}
		});
		worldStage = new Stage(new ExtendViewport(WorldConfig.WIDTH, WorldConfig.HEIGHT), GStage.get().getStage().getBatch());
		worldStage.getCamera().position.set(0, 0, 0);
	}

	/**
	 * The listener of the fixture's BodyComponent; null for fixtures made without one.
	 */
	static MyContactListener getListener(Fixture fixture) {
		Object data = fixture.getUserData();
		return data instanceof BodyComponent ? ((BodyComponent) data).contactListener : null;
	}

	/**
	 * Unless paused: steps the world, updates the running, active components on the world stage
	 * and acts the stage. Then draws it.
	 */
	@Override
	public void update(float delta) {
		if (!pause) {
			world.step(Math.min(delta, MAX_STEP), 6, 2);
			updateComponents(worldStage.getRoot(), delta);
			worldStage.act(delta);
		}
		worldStage.draw();
		WorldDebug.get().render();
	}

	void updateComponents(Actor actor, float delta) {
		GameObject gameObject = GameObjectUtils.getGameObjectFromActor(actor);
		if (gameObject != null)
			for (Component component : gameObject.components)
				if (component.running && component.active)
					component.update(delta);
		if (actor instanceof Group)
			for (Actor child : ((Group) actor).getChildren())
				updateComponents(child, delta);
	}

	/**
	 * The camera keeps its place, as games move it.
	 */
	@Override
	public void resize(int width, int height) {
		worldStage.getViewport().update(width, height);
	}

	/**
	 * Destroys every body and joint and empties the stage. The World and its gravity stay.
	 */
	public void clear() {
		// The stage goes first: it ends held touches while their bodies still exist.
		worldStage.clear();
		Array<Body> bodies = new Array<>();
		world.getBodies(bodies);
		for (Body body : bodies) {
			BodyComponent component = WorldCreator.getObj(body);
			world.destroyBody(body);
			// A later destroy of the same object must not reach a pooled body reused by the world.
			if (component != null)
				component.body = null;
		}
	}

	/**
	 * Destroys the GameObject's body and takes its actor off its parent.
	 */
	public void destroy(GameObject gameObject) {
		destroy(gameObject, true);
	}

	/**
	 * Destroys the GameObject's body, once however often it is called, and stops its components;
	 * with removeActor its actor also leaves its parent and drops its actions, which may use the
	 * body and would otherwise still run in this frame.
	 */
	public void destroy(GameObject gameObject, boolean removeActor) {
		BodyComponent component = gameObject.getComponent(BodyComponent.class);
		if (component != null && component.body != null) {
			world.destroyBody(component.body);
			component.body = null;
		}
		for (Component c : gameObject.components)
			c.running = false;
		if (removeActor) {
			gameObject.actor.clearActions();
			gameObject.actor.remove();
		}
	}

	/**
	 * While paused the world neither steps nor acts, but is still drawn.
	 */
	public void setPause(boolean pause) {
		this.pause = pause;
	}

	/**
	 * Brings an actor subtree just put into the world from the scene's pixels to metres; each
	 * subtree is passed here once. Actors without a body get their position, size and origin
	 * scaled. A body actor's size is scaled by its BodyComponent when it starts, so here only its
	 * place changes: not started yet, its centre is scaled and the body will be made there; already
	 * started (on the pixel centre), its body is moved to the scaled centre. Children of every
	 * actor, body actors included, are scaled the same way.
	 */
	public void setWorldActors(Actor actor) {
		GameObject gameObject = GameObjectUtils.getGameObjectFromActor(actor);
		BodyComponent component = gameObject == null ? null : gameObject.getComponent(BodyComponent.class);
		float mpp = WorldConfig.MPP;
		if (component == null) {
			actor.setBounds(actor.getX() * mpp, actor.getY() * mpp, actor.getWidth() * mpp, actor.getHeight() * mpp);
			actor.setOrigin(actor.getOriginX() * mpp, actor.getOriginY() * mpp);
		} else if (component.body == null) {
			actor.setPosition(actor.getX(Align.center) * mpp, actor.getY(Align.center) * mpp, Align.center);
		} else {
			Vector2 pos = component.body.getPosition();
			Vector2 offset = component.offset;
			component.setTransform((pos.x - offset.x) * mpp + offset.x, (pos.y - offset.y) * mpp + offset.y, component.body.getAngle());
		}
		if (actor instanceof Group)
			for (Actor child : ((Group) actor).getChildren())
				setWorldActors(child);
	}
}
