/*
 * Checks, on the program's thread, that ActorParser builds a scene by name and from inline JSON
 * into the right actor types and positions, binds a component to its actor, and that cloneActor
 * carries changes made at run time.
 */
package editor.object;

import static extend.relax.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.jupiter.api.Test;

import extend.relax.ui.other.AssetPathComponent;
import extend.relax.ui.other.SceneAssetLoader;
import game.core.scene2d.GActor;
import game.core.scene2d.GGroup;

class ActorParserTest {
	@Test
	void aSceneLoadsIntoItsTreeWithComponentsAndClonesKeepRunTimeChanges() {
		start();
		run(() -> {
			Group win = ActorParser.jsonToActor(SceneAssetLoader.getUIData("ChallengeWin"));
			assertTrue(win instanceof GGroup);
			assertEquals(-80, win.findActor("ic_star_small").getX());
			assertTrue(win.findActor("lbMyStar") instanceof Label);
			// An unknown scene name gives null.
			assertNull(SceneAssetLoader.getUIData("NoSuchScene"));

			// Inline scene: one hidden Image of width 50 with an AssetPathComponent.
			Group scene = ActorParser.jsonToActor("{children:[{type:Image,name:icon,texture:a,width:50,visible:false,"
					+ "gameObject:{components:[{class:extend.relax.ui.other.AssetPathComponent,assetPath:games/can}]}}]}");
			Image icon = scene.findActor("icon");
			AssetPathComponent path = GameObjectUtils.getGameObjectFromActor(icon).getComponent(AssetPathComponent.class);
			assertEquals("games/can", path.assetPath);
			assertSame(icon, path.actor);
			assertFalse(icon.isVisible());

			// Centring at x 100 with width 50 puts the left edge at 75; drawable keeps the size,
			// so 75 in the copy shows that both width and position were cloned.
			GActor.get(icon).drawable("b").pos(100, 100).visible(true);
			Image copy = ((Group) ActorParser.cloneActor(scene)).findActor("icon");
			assertEquals("b", ActorUtils.getTextureName(copy));
			assertEquals(75, copy.getX());
			assertTrue(copy.isVisible());
			// The clone has its own game object, which still carries the component's data.
			assertEquals("games/can", GameObjectUtils.getGameObjectFromActor(copy).getComponent(AssetPathComponent.class).assetPath);
		});
	}
}
