/*
 * Base for the shape components that BodyComponent calls during start(). setShape adds the
 * subclass's shape to the body. setBodyRotation then converts the actor's rotation from degrees to
 * radians and applies it to the body while keeping the body's position.
 */
package extend.world.box2d;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import editor.object.component.Component;

public abstract class Collider2D extends Component {
	
	public PhysicMaterial material;

	public Vector2 offset = new Vector2();

	public abstract void setShape(Body body);

	public void setBodyRotation(Body body) {
		Vector2 pos = body.getPosition();
		body.setTransform(pos.x, pos.y, actor.getRotation() * MathUtils.degreesToRadians);
	}

	public void setShapeAndRotation(Body body) {
		setShape(body);
		setBodyRotation(body);
	}
	
}
