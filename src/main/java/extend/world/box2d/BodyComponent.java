/*
 * Links a scene actor to a Box2D body. start() builds the body from this component's settings,
 * lets each Collider2D on the same game object add its shape, tags the body and its fixtures with
 * this component, and then syncs the actor. After that, update() and every position or rotation
 * setter copy the body's position, minus offset, and its angle in degrees back to the actor.
 * Velocity, impulse and gravity calls change only the body and reach the actor on the next
 * update().
 */
package extend.world.box2d;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.utils.Align;

import game.core.scene2d.GActor;
import editor.object.component.Component;

import extend.world.WorldConfig;
import extend.world.util.MyContactListener;
import extend.world.util.WorldCreator;

import game.core.util.Util;

public class BodyComponent extends Component {

	/**
	 * The body is created in start(), so every accessor below needs start() to have run first.
	 */
	public transient Body body = null;
	public BodyDef.BodyType bodyType = BodyDef.BodyType.StaticBody;
	public float gravityScale = 1;
	public boolean fixedRotation = false;
	public boolean bullet = false;
	
	/**
	 * Guards the pixel-to-world scaling so that running start() again does not shrink the actor a
	 * second time.
	 */
	private boolean started = false;
	
	public Vector2 offset = new Vector2();

	public transient MyContactListener contactListener;

	@Override
	public void start() {
		super.start();
		body = WorldCreator.newBody(WorldCreator.newBodyDef(this));
		body.setGravityScale(gravityScale);
		body.setFixedRotation(fixedRotation);
		body.setBullet(bullet);

		// The body and each of its fixtures carry this component as user data, so a fixture from a
		// contact leads back to this component.
		body.setUserData(this);
		if (!started) {
			// scale the actor once from pixels to world units
			GActor.get(actor).origin(Align.center).sclSize(WorldConfig.MPP).origin(Align.center);
			started = true;
		}
		// Colliders add their shapes only once the body exists, and each one also sets the body's
		// angle from the actor's rotation. Fixtures are tagged after this loop so that they
		// include the shapes the colliders add.
		Util.foreach(gameObject.components, c->{
			if (Collider2D.class.isAssignableFrom(c.getClass())) {
				((Collider2D)c).setShapeAndRotation(body);
			}
		});
		for (Fixture fixture: body.getFixtureList()) {
			fixture.setUserData(this);
		}
		updateGameObject();
	}

	@Override
	public void update(float dT) {
		super.update(dT);
		updateGameObject();
	}

	void updateGameObject() {
		// The offset is subtracted: a body at (5, 3) with offset (0.5, 0) centres the actor at
		// (4.5, 3).
		actor.setPosition(body.getPosition().x -offset.x , body.getPosition().y-offset.y, Align.center);
		actor.setRotation(body.getAngle() * MathUtils.radiansToDegrees);
	}

	public BodyComponent angularVelocity(float value) {
		body.setAngularVelocity(value);
		return this;
	}

	public float getAngleDeg() {
		return body.getAngle() *MathUtils.radiansToDegrees ;
	}

	public float getAngleRad() {
		return body.getAngle();
	}

	public Vector2 getPos() {
		return body.getPosition();
	}

	public float getX() {
		return body.getPosition().x;
	}

	public float getY() {
		return body.getPosition().y;
	}

	public BodyComponent gravityScl(float value) {
		body.setGravityScale(value);
		return this;
	}

	public BodyComponent impulse(Vector2 force, Vector2 point) {
		// The true argument wakes the body, so the impulse takes effect even if the body was
		// sleeping.
		body.applyLinearImpulse(force, point, true);
		return this;
	}

	public BodyComponent impulseCenter(Vector2 force) {
		body.applyLinearImpulse(force, body.getWorldCenter(), true);
		return this;
	}

	public BodyComponent pos(float x, float y) {
		// Moves the body instantly and keeps its angle. Velocity is left unchanged.
		body.setTransform(x , y , body.getAngle());
		updateGameObject();
		return this;
	}
	
	public BodyComponent pos(Vector2 pos) {
		return pos(pos.x, pos.y);
	}

	public BodyComponent posX(float x) {
		body.setTransform(x , body.getPosition().y , body.getAngle());
		updateGameObject();
		return this;
	}

	public BodyComponent posY(float y) {
		body.setTransform(body.getPosition().x, y, body.getAngle());
		updateGameObject();
		return this;
	}

	public BodyComponent resetVelocity() {
		body.setLinearVelocity(0, 0);
		body.setAngularVelocity(0);
		return this;
	}

	public BodyComponent rotateDeg(float angleInDegree) {
		return rotateRad(angleInDegree * MathUtils.degreesToRadians);
	}
	
	public BodyComponent rotateRad(float angleInRad) {
		Vector2 pos = body.getPosition();
		body.setTransform(pos.x , pos.y, angleInRad);
		updateGameObject();
		return this;
	}

	public BodyComponent setTransform(float x, float y, float angleRad) {
		body.setTransform(x , y, angleRad);
		updateGameObject();
		return this;
	}

	public BodyComponent velocity(float x, float y) {
		body.setLinearVelocity(x, y);
		return this;
	}

	public Vector2 velocity() {
		return body.getLinearVelocity();
	}
	
}
