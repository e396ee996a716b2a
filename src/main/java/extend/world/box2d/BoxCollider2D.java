package extend.world.box2d;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.PolygonShape;

/**
 * A box fixture. Its width and height are in metres; 0 takes the actor's size, which is in metres
 * once BodyComponent has scaled it. The offset moves the box's centre away from the body's.
 */
public class BoxCollider2D extends Collider2D {

	public float width;
	public float height;

	@Override
	public void setShape(Body body) {
		float w = width > 0 ? width : actor.getWidth();
		float h = height > 0 ? height : actor.getHeight();
		PolygonShape shape = new PolygonShape();
		shape.setAsBox(w / 2, h / 2, offset, 0);
		PhysicMaterial.createFixture(body, shape, material);
	}

}
