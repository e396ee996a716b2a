package game.core.scene2d;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * An actor that runs and draws a particle effect centred on it, scaled with it. The effect starts
 * at once and stays when complete, so it can be started again.
 */
public class GParticle extends Actor {
	public final ParticleEffect effect;
	private final Matrix4 transform = new Matrix4();
	private final Matrix4 old = new Matrix4();

	public GParticle(ParticleEffect effect) {
		this.effect = effect;
		effect.start();
	}

	public void start() {
		effect.reset();
		effect.start();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		effect.update(delta);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		old.set(batch.getTransformMatrix());
		transform.set(old).translate(getX() + getWidth() / 2, getY() + getHeight() / 2, 0).scale(getScaleX(), getScaleY(), 1);
		batch.setTransformMatrix(transform);
		effect.draw(batch);
		batch.setTransformMatrix(old);
	}
}
