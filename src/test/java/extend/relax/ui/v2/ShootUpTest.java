package extend.relax.ui.v2;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import org.junit.jupiter.api.Test;

import editor.object.ActorUtils;
import extend.relax.challenge.ChallengeLose;

class ShootUpTest {
	@Test
	void aShotSpendsABulletLiftsTheGunIntoAStarAndTheFallLoses() {
		start();
		ShootUp game = open(ShootUp.class);
		pauseAndGuide(game);
		// Stars spawn where the player cannot see them yet; one is set 150 above the gun, in the
		// reach of a straight shot.
		run(() -> {
			do
				game.randomItem();
			while (!"star".equals(game.grItem.getChildren().peek().getName()));
			game.grItem.getChildren().peek().setPosition(0, game.gun.getY() + 150, Align.center);
		});
		click(find(game, "touch"));
		assertFalse(get(() -> game.grGuide.isVisible()));
		Actor lastSlot = get(() -> game.grBullets.getChildren().peek());
		assertEquals("shootup_bullet_grey", get(() -> ActorUtils.getTextureName((Image) lastSlot)));
		waitFor(() -> "1".equals(((Label) game.findActor("lbStar")).getText().toString()));
		waitFor(() -> shown(ChallengeLose.class) != null);
	}
}
