/*
 * Turns scene JSON into actor trees and back: build() works top-down over nodes and write()
 * mirrors it, so cloneActor is a round trip through text. Labels, skeletons and particles do not
 * expose the asset they were made from, so build() records the name in assetNames and write()
 * reads it back. Components go through one shared Json instance in both directions.
 */
package editor.object;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.utils.SkeletonActor;

import editor.actor.GSpine;
import editor.object.component.Component;
import editor.provider.ToolProvider;
import game.core.load.LoaderImp;
import game.core.scene2d.GGroup;
import game.core.scene2d.GParticle;
import game.core.util.JsonUtil;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Builds actor trees from scene JSON and writes them back. A node has a type (Group, Image, Label,
 * ScrollPane, Spine, Particle or Actor; Group when absent), a name, its geometry, colour,
 * visibility and touchability, its children, the asset it shows (texture, font, spine,
 * particleName) and an optional gameObject whose components are built by class name. Parsing
 * calls each component's set(); starting them is left to Scene.
 */
public class ActorParser {
	/**
	 * Shared by build() and write(), so the component format is the same both ways.
	 */
	private static final Json json = new Json();
	/**
	 * The font, skeleton or particle name that an actor was built with.
	 */
	private static final Map<Actor, String> assetNames = new WeakHashMap<>();

	static {
		// Keys in a component's JSON with no matching field are skipped instead of failing the
		// parse.
		json.setIgnoreUnknownFields(true);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Actor> T jsonToActor(String text) {
		// The cast is unchecked, so a wrong T surfaces as a ClassCastException at the caller.
		return (T) build(JsonUtil.jsonReader.parse(text));
	}

	public static String actorToJson(Actor actor) {
		return write(actor).toJson(JsonWriter.OutputType.json);
	}

	/**
	 * Only what write() records is copied; actions and listeners are not. Components are rebuilt
	 * and set() again, but not started.
	 */
	public static <T extends Actor> T cloneActor(Actor actor) {
		return jsonToActor(actorToJson(actor));
	}

	private static Actor build(JsonValue node) {
		String type = node.getString("type", "Group");
		Actor actor;
		switch (type) {
			case "Image":
				// Without a texture the Image has no drawable.
				actor = node.has("texture") ? new Image(LoaderImp.getTextureRegion(node.getString("texture"))) : new Image();
				break;
			case "Label":
				Label label = new Label(node.getString("text", ""), new Label.LabelStyle(ToolProvider.get().getFont(node.getString("font", "")), Color.WHITE));
				label.setFontScale(node.getFloat("fontScale", 1));
				label.setAlignment(node.getInt("align", Align.center));
				// A Label built without a font key gets no assetNames entry, so write() leaves out
				// "font".
				actor = named(label, node.getString("font", null));
				break;
			case "ScrollPane":
				JsonValue children = node.get("children");
				// A ScrollPane holds one widget, so only its first child is built; any other
				// children are ignored.
				actor = new ScrollPane(children != null && children.child != null ? build(children.child) : null, new ScrollPane.ScrollPaneStyle());
				break;
			case "Spine":
				SkeletonActor spine = GSpine.newActor(LoaderImp.get().getSkeletonData(node.getString("spine")));
				if (node.has("animation"))
					spine.getAnimationState().setAnimation(0, node.getString("animation"), true);
				actor = named(spine, node.getString("spine"));
				break;
			case "Particle":
				actor = named(new GParticle(new ParticleEffect(LoaderImp.getParticle(node.getString("particleName")))), node.getString("particleName"));
				break;
			case "Actor":
				actor = new Actor();
				break;
			default:
				actor = new GGroup();
		}
		actor.setName(node.getString("name", null));
		actor.setPosition(node.getFloat("x", 0), node.getFloat("y", 0));
		// A missing size keeps the size the actor was built with: an Image with a texture keeps
		// its region size, while a group or plain Actor stays 0 by 0.
		actor.setSize(node.getFloat("width", actor.getWidth()), node.getFloat("height", actor.getHeight()));
		// The origin defaults to the bottom-left corner, so scale and rotation pivot there unless
		// the node sets an origin.
		actor.setOrigin(node.getFloat("originX", 0), node.getFloat("originY", 0));
		actor.setScale(node.getFloat("scaleX", 1), node.getFloat("scaleY", 1));
		actor.setRotation(node.getFloat("rotation", 0));
		// Hex as written by Color.toString, RRGGBBAA; opaque white is "ffffffff".
		if (node.has("color"))
			actor.setColor(Color.valueOf(node.getString("color")));
		actor.setVisible(node.getBoolean("visible", true));
		// Needs the exact enum name, such as "enabled" or "childrenOnly"; write() stores name(),
		// so the value round-trips.
		actor.setTouchable(Touchable.valueOf(node.getString("touchable", "enabled")));
		// The ScrollPane's child is already its widget, so it is not added a second time.
		if (actor instanceof Group && !(actor instanceof ScrollPane) && node.has("children"))
			for (JsonValue child = node.get("children").child; child != null; child = child.next)
				((Group) actor).addActor(build(child));
		// Children are already built and all components are read before any set() runs, so set()
		// can look up sibling components and the node's children.
		if (node.has("gameObject")) {
			GameObject gameObject = new GameObject();
			gameObject.actor = actor;
			actor.setUserObject(gameObject);
			for (JsonValue component = node.get("gameObject").get("components").child; component != null; component = component.next)
				gameObject.components.add(json.readValue(Component.class, null, component));
			for (Component component : gameObject.components)
				component.set(gameObject);
		}
		return actor;
	}

	/**
	 * Null names are not stored, and the weak keys let an entry go once its actor is collected.
	 */
	private static Actor named(Actor actor, String assetName) {
		if (assetName != null)
			assetNames.put(actor, assetName);
		return actor;
	}

	private static JsonValue write(Actor actor) {
		JsonValue node = new JsonValue(JsonValue.ValueType.object);
		String assetName = assetNames.get(actor);
		// SkeletonActor and GParticle are checked before the general cases. A Group gets no type,
		// so it reads back as the default GGroup.
		if (actor instanceof SkeletonActor) {
			node.addChild("type", new JsonValue("Spine"));
			node.addChild("spine", new JsonValue(assetName));
			// Only track 0 is saved, and build() replays it as a loop.
			AnimationState.TrackEntry track = ((SkeletonActor) actor).getAnimationState().getCurrent(0);
			if (track != null)
				node.addChild("animation", new JsonValue(track.getAnimation().getName()));
		} else if (actor instanceof GParticle) {
			node.addChild("type", new JsonValue("Particle"));
			node.addChild("particleName", new JsonValue(assetName));
		} else if (actor instanceof Image) {
			node.addChild("type", new JsonValue("Image"));
			Image image = (Image) actor;
			// Only atlas regions have a name to save; any other region reads back as an Image with
			// no drawable.
			if (image.getDrawable() instanceof TextureRegionDrawable && ActorUtils.getTextureName(image) != null)
				node.addChild("texture", new JsonValue(ActorUtils.getTextureName(image)));
		} else if (actor instanceof Label) {
			Label label = (Label) actor;
			node.addChild("type", new JsonValue("Label"));
			node.addChild("text", new JsonValue(label.getText().toString()));
			if (assetName != null)
				node.addChild("font", new JsonValue(assetName));
			// Only the X font scale is kept.
			node.addChild("fontScale", new JsonValue(label.getFontScaleX()));
			node.addChild("align", new JsonValue(label.getLabelAlign()));
		} else if (actor instanceof ScrollPane)
			node.addChild("type", new JsonValue("ScrollPane"));
		else if (!(actor instanceof Group))
			node.addChild("type", new JsonValue("Actor"));
		if (actor.getName() != null)
			node.addChild("name", new JsonValue(actor.getName()));
		node.addChild("x", new JsonValue(actor.getX()));
		node.addChild("y", new JsonValue(actor.getY()));
		node.addChild("width", new JsonValue(actor.getWidth()));
		node.addChild("height", new JsonValue(actor.getHeight()));
		node.addChild("originX", new JsonValue(actor.getOriginX()));
		node.addChild("originY", new JsonValue(actor.getOriginY()));
		node.addChild("scaleX", new JsonValue(actor.getScaleX()));
		node.addChild("scaleY", new JsonValue(actor.getScaleY()));
		node.addChild("rotation", new JsonValue(actor.getRotation()));
		node.addChild("color", new JsonValue(actor.getColor().toString()));
		node.addChild("visible", new JsonValue(actor.isVisible()));
		node.addChild("touchable", new JsonValue(actor.getTouchable().name()));
		JsonValue children = new JsonValue(JsonValue.ValueType.array);
		// The ScrollPane's widget is written as its only child, matching how build() reads it.
		if (actor instanceof ScrollPane && ((ScrollPane) actor).getActor() != null)
			children.addChild(write(((ScrollPane) actor).getActor()));
		else if (actor instanceof Group && !(actor instanceof ScrollPane))
			for (Actor child : ((Group) actor).getChildren())
				children.addChild(write(child));
		// An empty children array is left out.
		if (children.child != null)
			node.addChild("children", children);
		GameObject gameObject = GameObjectUtils.getGameObjectFromActor(actor);
		if (gameObject != null) {
			JsonValue components = new JsonValue(JsonValue.ValueType.array);
			for (Component component : gameObject.components)
				components.addChild(JsonUtil.jsonReader.parse(json.toJson(component, Component.class)));
			JsonValue go = new JsonValue(JsonValue.ValueType.object);
			go.addChild("components", components);
			node.addChild("gameObject", go);
		}
		return node;
	}
}
