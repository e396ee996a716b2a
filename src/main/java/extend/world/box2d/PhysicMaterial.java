package extend.world.box2d;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Shape;

/**
 * What a collider's fixture is made of. A sensor reports contacts but does not collide.
 */
public class PhysicMaterial {
	public float density = 1;
	public float friction = 0.2f;
	public float restitution = 0;
	public boolean isSensor = false;
	/**
	 * Slows the collider's body down while it moves, as on a table seen from above.
	 */
	public float linearDamping = 0;

	/**
	 * Adds the shape to the body as a fixture of this material; without a material the defaults
	 * above are used.
	 */
	static void createFixture(Body body, Shape shape, PhysicMaterial material) {
		if (material == null)
			material = new PhysicMaterial();
		FixtureDef def = new FixtureDef();
		def.shape = shape;
		def.density = material.density;
		def.friction = material.friction;
		def.restitution = material.restitution;
		def.isSensor = material.isSensor;
		body.createFixture(def);
		body.setLinearDamping(material.linearDamping);
		shape.dispose();
	}
}
