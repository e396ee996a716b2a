package animation;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import game.core.load.LoaderImp;

/**
 * Shows the regions prefix + from .. prefix + to on its Image one after another. The align point
 * stays in place when a frame of another size is shown. While paused the drawable is left alone.
 * A looping animation never finishes; any other ends after its last frame when autoRemove is on.
 */
public class FrameAnimation extends Action {
	public boolean paused;
	private String prefix;
	private int from, to;
	private Animation.PlayMode playMode = Animation.PlayMode.NORMAL;
	private float frameDuration = 0.1f;
	private int align = Align.center;
	private boolean autoRemove = true;
	private float time;
	private int shown = -1;
	private Animation<Integer> animation;

	public FrameAnimation setFrames(String prefix, int from, int to) {
		this.prefix = prefix;
		this.from = from;
		this.to = to;
		animation = null;
		shown = -1;
		return this;
	}

	public FrameAnimation setPlayMode(Animation.PlayMode playMode) {
		this.playMode = playMode;
		animation = null;
		return this;
	}

	public FrameAnimation setFrameDuration(float frameDuration) {
		this.frameDuration = frameDuration;
		animation = null;
		return this;
	}

	public FrameAnimation setAlign(int align) {
		this.align = align;
		return this;
	}

	public FrameAnimation setPaused(boolean paused) {
		this.paused = paused;
		shown = -1;
		return this;
	}

	public FrameAnimation setAutoRemove(boolean autoRemove) {
		this.autoRemove = autoRemove;
		return this;
	}

	@Override
	public boolean act(float delta) {
		if (paused)
			return false;
		time += delta;
		if (animation == null)
			animation = new Animation<>(frameDuration, frames(), playMode);
		int index = animation.getKeyFrameIndex(time);
		if (index != shown) {
			shown = index;
			Image image = (Image) target;
			float x = image.getX(align), y = image.getY(align);
			image.setDrawable(new TextureRegionDrawable(LoaderImp.getTextureRegion(prefix + (from + index))));
			image.setSize(image.getPrefWidth(), image.getPrefHeight());
			image.setPosition(x, y, align);
		}
		boolean loops = playMode != Animation.PlayMode.NORMAL && playMode != Animation.PlayMode.REVERSED;
		return autoRemove && !loops && animation.isAnimationFinished(time);
	}

	private Array<Integer> frames() {
		Array<Integer> frames = new Array<>();
		for (int i = from; i <= to; i++)
			frames.add(i - from);
		return frames;
	}
}
