package extend.relax.ui.v2;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

/**
 * Eases BuildingBlock's camera, and with it the hook and background, from start to start + diff.
 */
class CameraMoveAction extends TemporalAction
{
	final LandingListener listener;
	final float start;
	final float diff;

	CameraMoveAction(LandingListener listener, float duration, float start, float diff)
	{
		super(duration);
		this.listener = listener;
		this.start = start;
		this.diff = diff;
	}

	@Override
	protected void update(float percent)
	{
		listener.owner.setCameraPosY(start + diff * percent);
	}
}
