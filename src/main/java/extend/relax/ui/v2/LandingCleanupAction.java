package extend.relax.ui.v2;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Align;

/**
 * Takes over from the fall check that the landing cleared: a landed block that later slides off
 * the block under it, so that its centre drops below that block's top, ends the run.
 */
class LandingCleanupAction extends Action
{
	final LandingListener listener;

	LandingCleanupAction(LandingListener listener)
	{
		this.listener = listener;
	}

	@Override
	public boolean act(float delta)
	{
		if (listener.block.getY(Align.center) < listener.topBlock.getY(Align.top))
		{
			listener.owner.lose();
			return true;
		}
		return false;
	}
}
