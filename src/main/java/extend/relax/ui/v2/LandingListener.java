/*
 * Waits for a dropped block's first contact and awards 2 points for an aligned landing on the
 * previous top block or 1 for any other landing on it; touching anything else scores nothing. In
 * all cases it adds a camera move and a cleanup action to the block.
 */
package extend.relax.ui.v2;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

import extend.world.box2d.BodyComponent;
import extend.world.util.MyContactListener;
import extend.world.util.WorldController;
import extend.world.util.WorldCreator;

import game.core.scene2d.GSound;

// Handles the first contact of a dropped block; scores it when it lands on the previous top block
class LandingListener extends MyContactListener
{
	LandingListener(BuildingBlock owner, Actor block, BodyComponent bodyComp,
			Actor topBlock)
	{
		this.owner = owner;
		this.block = block;
		this.component = bodyComp;
		this.topBlock = topBlock;
	}

	final BuildingBlock owner;
	final Actor block;
	final BodyComponent component;
	final Actor topBlock;

	@Override
	public void beginContact(Body body, Contact contact)
	{
		super.beginContact(body, contact);
		// Clears the timed fall check, and removing itself as listener makes only the first
		// contact count.
		block.clearActions();
		component.contactListener = null;
		Stage stage = WorldController.get().worldStage;
		// diff is the touched body's y plus 6, less the owner camera's y; start is the world
		// camera's y before the move.
		float diff = (body.getPosition().y + 6) - owner.camera.position.y;
		float start = stage.getCamera().position.y;
		Actor obj = WorldCreator.getObj(body).actor;
		if (obj == topBlock)
		{
			boolean isHighScore = owner.isHighScore();
			if (isHighScore)
			{
				owner.effectHighScore();
			} else
			{
				GSound.playEffect("sfx_point");
			}

			owner.setScore(owner.score + (isHighScore ? 2 : 1));
		}
		block.addAction(new CameraMoveAction(this, .5f, start, diff));
		block.addAction(new LandingCleanupAction(this));
	}
}
