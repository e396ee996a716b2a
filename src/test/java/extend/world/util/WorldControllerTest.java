/*
 * Checks the physics world in the running program. A scene's pixel actors become metres once, and
 * a dynamic box falls onto a static ground and reports that contact. A prefab added before it is
 * instantiated is converted once, and destroying it stops its later actions and removes its body.
 * Each test starts with WorldController.get().clear().
 */
package extend.world.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicReference;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import editor.object.ActorParser;
import editor.sceneloader.Scene;
import extend.relax.Harness;
import extend.relax.ui.other.UIUtils;
import extend.world.box2d.BodyComponent;

/**
 * Runs in the real program (Harness) because the world stage needs a GL context.
 */
class WorldControllerTest {
	/**
	 * The components that make an actor a dynamic box body.
	 */
	static final String BODY = "{class:extend.world.box2d.BodyComponent,bodyType:DynamicBody},{class:extend.world.box2d.BoxCollider2D}";
	/**
	 * In pixels: a 40 px box whose bottom is 8 px above a static 400 x 40 ground, and a plain actor.
	 */
	static final String SCENE = "{children:["
			+ "{type:Actor,name:ground,x:-200,y:-300,width:400,height:40,gameObject:{components:["
			+ "{class:extend.world.box2d.BodyComponent},{class:extend.world.box2d.BoxCollider2D}]}},"
			+ "{type:Actor,name:box,x:-20,y:-252,width:40,height:40,gameObject:{components:[" + BODY + "]}},"
			+ "{type:Actor,name:mark,x:80,y:40,width:80,height:40}]}";

	@BeforeAll
	static void start() {
		Harness.start();
	}

	@Test
	void sceneBodyFallsOntoGroundAndReportsTheContact() {
		// The atomic references carry results out of the runnables passed to Harness.run.
		AtomicReference<BodyComponent> box = new AtomicReference<>(), ground = new AtomicReference<>();
		AtomicReference<Body> other = new AtomicReference<>();
		Harness.run(() -> {
			WorldController.get().world.setGravity(new Vector2(0, -10));
			WorldController.get().clear();
			Scene scene = UIUtils.addSceneToWorld(SCENE);
			box.set(WorldCreator.getBodyComponent(scene.root.findActor("box")));
			ground.set(WorldCreator.getBodyComponent(scene.root.findActor("ground")));
			// The listener records the body the box first touches.
			box.get().contactListener = new MyContactListener() {
				@Override
				public void beginContact(Body body, Contact contact) {
					other.set(body);
				}
			};
			// Every actor is in metres once: pixel centres and sizes times 0.0125.
			assertEquals(-2.9f, box.get().getY(), 1e-4f);
			assertEquals(-3.5f, ground.get().getY(), 1e-4f);
			assertEquals(0.5f, box.get().actor.getWidth(), 1e-4f);
			Actor mark = scene.root.findActor("mark");
			assertEquals(1f, mark.getX(), 1e-4f);
			assertEquals(1f, mark.getWidth(), 1e-4f);
		});
		// This waits at most 300 × 10 frames for the contact.
		for (int i = 0; i < 300 && other.get() == null; i++)
			Harness.frames(10);
		Harness.run(() -> {
			assertSame(ground.get().body, other.get());
			// Resting on the ground (top -3.25), the box's centre nears -3.0, below its start of
			// -2.9.
			assertTrue(box.get().getY() < -2.95f);
			// The actor's centre must follow the body within 0.1 m.
			assertEquals(box.get().getY(), box.get().actor.getY(Align.center), 0.1f);
		});
	}

	@Test
	void prefabAddedBeforeItStartsIsConvertedOnceAndDestroyStopsItsActionsAndIsSafeToRepeat() {
		Harness.run(() -> {
			WorldController.get().clear();
			// BuildingBlock's order: into the world first, started afterwards.
			Group block = ActorParser.jsonToActor("{x:80,y:-40,width:40,height:40,children:[{type:Actor,x:20,width:8,height:8}],"
					+ "gameObject:{components:[" + BODY + "]}}");
			UIUtils.addActorToWorld(block);
			Scene.instantiate(block);
			BodyComponent component = WorldCreator.getBodyComponent(block);
			// The centre is (80 + 20, -40 + 20) px, which gives (1.25, -0.25) m. The child's x of
			// 20 px becomes 0.25, and its 8 px width becomes 0.1, so the children are scaled once
			// too.
			assertEquals(1.25f, component.getX(), 1e-4f);
			assertEquals(-0.25f, component.getY(), 1e-4f);
			assertEquals(0.5f, block.getWidth(), 1e-4f);
			assertEquals(0.25f, block.getChild(0).getX(), 1e-4f);
			assertEquals(0.1f, block.getChild(0).getWidth(), 1e-4f);
			// destroyed by one of its actions, it runs none of the later ones, which use the body
			block.addAction(Actions.run(() -> WorldController.get().destroy(component.gameObject)));
			block.addAction(Actions.run(() -> component.body.getPosition()));
			// act(0) runs the queued actions. The first destroys the object, and the second must
			// then not run.
			block.act(0);
			// A second destroy of the same object must not throw.
			WorldController.get().destroy(component.gameObject);
			assertNull(block.getStage());
			// No bodies remain, since clear() also removed the other test's bodies.
			assertEquals(0, WorldController.get().world.getBodyCount());
		});
	}
}
