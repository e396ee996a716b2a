package actions;

import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Align;

/**
 * Actions that libGDX's Actions lacks. Positions are actor centres, as GUI.actorPos gives them.
 */
public class ActionFactory {
	/**
	 * Runs r every interval seconds, forever.
	 */
	public static Action repeatEvery(float interval, Runnable r) {
		return Actions.forever(Actions.sequence(Actions.delay(interval), Actions.run(r)));
	}

	/**
	 * Moves the actor's centre to position at speed units a second.
	 */
	public static Action moveToWithSpeed(Actor actor, Vector2 position, float speed) {
		MoveToAction action = new MoveToAction() {
			@Override
			protected void begin() {
				setDuration(new Vector2(actor.getX(Align.center), actor.getY(Align.center)).dst(position) / speed);
				super.begin();
			}
		};
		action.setPosition(position.x, position.y, Align.center);
		return action;
	}

	/**
	 * Moves the actor's centre along the quadratic Bezier curve p0, p1, p2.
	 */
	public static Action bezier(float duration, Vector2 p0, Vector2 p1, Vector2 p2) {
		return new TemporalAction(duration) {
			final Vector2 point = new Vector2(), tmp = new Vector2();

			@Override
			protected void update(float percent) {
				Bezier.quadratic(point, percent, p0, p1, p2, tmp);
				target.setPosition(point.x, point.y, Align.center);
			}
		};
	}

	/**
	 * An endless pulse that draws the eye to a button.
	 */
	public static Action highlight() {
		return Actions.forever(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 0.4f), Actions.scaleTo(1, 1, 0.4f)));
	}
}
