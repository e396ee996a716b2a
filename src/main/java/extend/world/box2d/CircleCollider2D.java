package extend.world.box2d;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;

/**
 * A circle fixture. Its radius is in metres; 0 takes half the actor's width, which is in metres
 * once BodyComponent has scaled it. The offset moves the circle's centre away from the body's.
 */
public class CircleCollider2D extends Collider2D {

	public float radius;

	@Override
	public void setShape(Body body) {
		CircleShape shape = new CircleShape();
		shape.setRadius(radius > 0 ? radius : actor.getWidth() / 2);
		shape.setPosition(offset);
		PhysicMaterial.createFixture(body, shape, material);
	}

}
