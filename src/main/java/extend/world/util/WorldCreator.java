package extend.world.util;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

import editor.object.GameObjectUtils;

import extend.world.box2d.BodyComponent;

public class WorldCreator {

	/**
	 * The body sits at the actor's centre plus the component's offset, turned as the actor is.
	 * The actor's position is taken as it is: WorldController.setWorldActors brings it to metres,
	 * before or after the body is made.
	 */
	public static BodyDef newBodyDef(BodyComponent c) {
		BodyDef def = new BodyDef();
		def.type = c.bodyType;
		def.position.set(c.actor.getX(Align.center) + c.offset.x, c.actor.getY(Align.center) + c.offset.y);
		def.angle = c.actor.getRotation() * MathUtils.degreesToRadians;
		return def;
	}

	public static Body newBody(BodyDef def) {
		return WorldController.get().world.createBody(def);
	}

	/**
	 * The component that made the body, or null for bodies made without one.
	 */
	public static BodyComponent getObj(Body body) {
		return (BodyComponent) body.getUserData();
	}

	public static BodyComponent getBodyComponent(Actor actor) {
		return GameObjectUtils.getGameObjectFromActor(actor).getComponent(BodyComponent.class);
	}

}
