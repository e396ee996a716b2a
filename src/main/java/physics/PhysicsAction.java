package physics;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;

import game.core.init.GStage;

/**
 * Moves its actor by a velocity (px/s) pulled down by gravity (px/s^2). It never finishes by
 * itself. With onBounce set the actor bounces off the stage's side walls.
 */
public class PhysicsAction extends Action {
	public Vector2 velocity = new Vector2();
	public float gravity = 1000;
	public Runnable onBounce;
	private boolean paused;
	private boolean autoRotate;

	public PhysicsAction setPaused(boolean paused) {
		this.paused = paused;
		return this;
	}

	/**
	 * When on, the actor is turned to face its velocity.
	 */
	public PhysicsAction setAutoRotate(boolean autoRotate) {
		this.autoRotate = autoRotate;
		return this;
	}

	public void setGravity(float gravity) {
		this.gravity = gravity;
	}

	public void setVelocity(Vector2 velocity) {
		this.velocity.set(velocity);
	}

	public void addVelocity(Vector2 velocity) {
		this.velocity.add(velocity);
	}

	/**
	 * A tap: the velocity becomes the impulse.
	 */
	public void impulse(Vector2 impulse) {
		velocity.set(impulse);
	}

	@Override
	public void reset() {
		super.reset();
		velocity.setZero();
	}

	@Override
	public boolean act(float delta) {
		if (paused)
			return false;
		velocity.y -= gravity * delta;
		target.moveBy(velocity.x * delta, velocity.y * delta);
		if (autoRotate)
			target.setRotation(velocity.angleDeg());
		if (onBounce != null) {
			float half = GStage.get().halfStageW;
			float x = target.getX() + target.getWidth() / 2;
			if (x < -half && velocity.x < 0 || x > half && velocity.x > 0) {
				velocity.x = -velocity.x;
				onBounce.run();
			}
		}
		return false;
	}
}
