/*
 * Wraps one scene2d actor so that building, placing, sizing, styling, actions and listeners can be
 * chained; each setter forwards to the actor and returns the same wrapper, and get() hands the
 * actor back cast to whatever type the caller expects. The factory methods build Image, Label,
 * GGroup, Table or GParticle actors, with regions and particles from LoaderImp and fonts from
 * ToolProvider. The Label and Image methods cast the wrapped actor, so calling them on another
 * kind of actor throws ClassCastException. hiddenToRecord is shared across all wrappers and, being
 * weak, drops an actor once nothing else references it.
 */
package game.core.scene2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import editor.provider.ToolProvider;
import editor.util.GUI;
import game.core.init.GStage;
import game.core.load.LoaderImp;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Fluent wrapper around an actor: every call returns the wrapper, get() returns the actor.
 * Positions without an align place the actor's centre.
 */
public class GActor {
	/**
	 * Actors that a recording mode hides.
	 */
	public static final Set<Actor> hiddenToRecord = Collections.newSetFromMap(new WeakHashMap<>());
	/**
	 * The only state a wrapper holds, so two wrappers around the same actor act alike.
	 */
	private final Actor actor;

	/**
	 * Package-private; outside code goes through get(Actor), which makes a fresh wrapper on every
	 * call.
	 */
	GActor(Actor actor) {
		this.actor = actor;
	}

	public static GActor get(Actor actor) {
		return new GActor(actor);
	}

	public static GActor img(String textureName) {
		return img(LoaderImp.getTextureRegion(textureName));
	}

	public static GActor img(TextureRegion region) {
		return get(new Image(region));
	}

	/**
	 * Uses ToolProvider's font for the empty name, in white.
	 */
	public static GActor label(String text) {
		return get(new Label(text, new Label.LabelStyle(ToolProvider.get().getFont(""), Color.WHITE)));
	}

	public static GActor label(String text, String fontName) {
		// font() then replaces the font in a copy of the style that label(text) made.
		return label(text).font(ToolProvider.get().getFont(fontName));
	}

	public static GActor group() {
		return get(new GGroup());
	}

	public static GActor table() {
		return get(new Table());
	}

	public static GActor particle(String particleName) {
		// The loaded effect is copied, so each actor runs its own emitters; GParticle starts the
		// copy at once.
		return get(new GParticle(new ParticleEffect(LoaderImp.getParticle(particleName))));
	}

	@SuppressWarnings("unchecked")
	public <T extends Actor> T get() {
		return (T) actor;
	}

	public GActor parent(Group parent) {
		parent.addActor(actor);
		return this;
	}

	public GActor name(String name) {
		actor.setName(name);
		return this;
	}

	public GActor debug(boolean debug) {
		actor.setDebug(debug);
		return this;
	}

	public GActor pos(float x, float y) {
		// With the default centre align, pos(10, 20) on a 40x30 actor puts its bottom-left corner
		// at (-10, 5).
		return pos(x, y, Align.center);
	}

	public GActor pos(float x, float y, int align) {
		actor.setPosition(x, y, align);
		return this;
	}

	public GActor pos(Vector2 p) {
		return pos(p.x, p.y);
	}

	/**
	 * Centres this actor on the other's centre, converted into this actor's parent.
	 */
	public GActor pos(Actor other) {
		Vector2 p = GUI.actorStagePos(other);
		// Without a parent, the stage coordinates are used as they are.
		if (actor.getParent() != null)
			actor.getParent().stageToLocalCoordinates(p);
		return pos(p);
	}

	public GActor x(float x) {
		return x(x, Align.center);
	}

	public GActor x(float x, int align) {
		actor.setX(x, align);
		return this;
	}

	public GActor y(float y) {
		return y(y, Align.center);
	}

	public GActor y(float y, int align) {
		actor.setY(y, align);
		return this;
	}

	public GActor moveBy(float dx, float dy) {
		actor.moveBy(dx, dy);
		return this;
	}

	public GActor moveX(float dx) {
		return moveBy(dx, 0);
	}

	public GActor moveY(float dy) {
		return moveBy(0, dy);
	}

	public GActor size(float width, float height) {
		actor.setSize(width, height);
		return this;
	}

	public GActor stretch() {
		// Only the size changes; UI.getOverlay follows this with pos(0, 0) to place the full-stage
		// actor.
		return size(GStage.get().stageW, GStage.get().stageH);
	}

	/**
	 * Keeps the height and takes the width from the drawable's aspect ratio.
	 */
	public GActor widthByHeight() {
		TextureRegion region = region();
		// Example: height 100 and a 200x50 region give width 100 * 200 / 50 = 400.
		actor.setWidth(actor.getHeight() * region.getRegionWidth() / region.getRegionHeight());
		return this;
	}

	public GActor origin(int align) {
		actor.setOrigin(align);
		return this;
	}

	/**
	 * Same as origin(align).
	 */
	public GActor pivot(int align) {
		return origin(align);
	}

	public GActor scl(float scale) {
		actor.setScale(scale);
		return this;
	}

	public GActor scl(float scaleX, float scaleY) {
		actor.setScale(scaleX, scaleY);
		return this;
	}

	public GActor sclX(float scaleX) {
		actor.setScaleX(scaleX);
		return this;
	}

	public GActor sclY(float scaleY) {
		actor.setScaleY(scaleY);
		return this;
	}

	/**
	 * Resizes by the factor; the scale is left alone.
	 */
	public GActor sclSize(float factor) {
		// A 50x20 actor with factor 2 becomes 100x40; setSize keeps the bottom-left corner where
		// it was.
		actor.setSize(actor.getWidth() * factor, actor.getHeight() * factor);
		return this;
	}

	public GActor rotate(float degrees) {
		actor.setRotation(degrees);
		return this;
	}

	public GActor rotateBy(float degrees) {
		actor.rotateBy(degrees);
		return this;
	}

	public GActor visible(boolean visible) {
		actor.setVisible(visible);
		return this;
	}

	public GActor opacity(float alpha) {
		// Writes into the actor's own colour, so red, green and blue stay as they are.
		actor.getColor().a = alpha;
		return this;
	}

	public GActor color(Color color) {
		actor.setColor(color);
		return this;
	}

	public GActor touchable(boolean touchable) {
		// true maps to enabled and false to disabled; childrenOnly needs the Touchable overload.
		return touchable(touchable ? Touchable.enabled : Touchable.disabled);
	}

	public GActor touchable(Touchable touchable) {
		actor.setTouchable(touchable);
		return this;
	}

	/**
	 * Shows the named region and keeps the current size.
	 */
	public GActor drawable(String textureName) {
		((Image) actor).setDrawable(new TextureRegionDrawable(LoaderImp.getTextureRegion(textureName)));
		return this;
	}

	/**
	 * Shows the named region at its own size; the bottom-left corner stays.
	 */
	public GActor drawableResize(String textureName) {
		drawable(textureName);
		// The preferred size of an Image is its drawable's size, so the actor takes the new
		// region's pixel size.
		actor.setSize(((Image) actor).getPrefWidth(), ((Image) actor).getPrefHeight());
		return this;
	}

	public GActor setText(String text) {
		((Label) actor).setText(text);
		return this;
	}

	public GActor font(BitmapFont font) {
		Label label = (Label) actor;
		// The style is copied so that any other label sharing the old style object keeps its font.
		Label.LabelStyle style = new Label.LabelStyle(label.getStyle());
		style.font = font;
		label.setStyle(style);
		return this;
	}

	public GActor fontScl(float scale) {
		((Label) actor).setFontScale(scale);
		return this;
	}

	public GActor wrap(boolean wrap) {
		((Label) actor).setWrap(wrap);
		return this;
	}

	public GActor alignLabel(int align) {
		((Label) actor).setAlignment(align);
		return this;
	}

	/**
	 * Wraps the text and lowers the font scale from max by step until it fits the label's height.
	 */
	public GActor fitWrap(float max, float step) {
		Label label = (Label) actor;
		label.setWrap(true);
		float scale = max;
		label.setFontScale(scale);
		// layout() is needed so that getPrefHeight reflects the new scale; the label's width and
		// height must already be set.
		label.layout();
		// Stops once the text fits or the scale is no longer above step. With max 1 and step 0.25
		// it tries 1, 0.75, 0.5 and 0.25, then stops even if the text still overflows.
		while (label.getPrefHeight() > label.getHeight() && scale > step) {
			scale -= step;
			label.setFontScale(scale);
			label.layout();
		}
		return this;
	}

	public GActor action(Action action) {
		actor.addAction(action);
		return this;
	}

	public GActor clearAction() {
		actor.clearActions();
		return this;
	}

	public GActor addListener(Runnable onClick) {
		// ClickListener calls clicked only for a release over the actor after a press on it.
		actor.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				onClick.run();
			}
		});
		return this;
	}

	public GActor addListener(EventListener listener) {
		actor.addListener(listener);
		return this;
	}

	public GActor clearListener() {
		actor.clearListeners();
		return this;
	}

	/**
	 * Button feedback: the actor shrinks a little while pressed.
	 */
	public GActor effBtn() {
		actor.addListener(new ClickListener() {
			// The scale at the press is remembered so that the release restores it; the press also
			// fixes the origin at the centre so the shrink stays centred.
			float scaleX, scaleY;

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				scaleX = actor.getScaleX();
				scaleY = actor.getScaleY();
				actor.setOrigin(Align.center);
				// Shrinks to 90 % of the current scale over 0.05 s.
				actor.addAction(Actions.scaleTo(scaleX * 0.9f, scaleY * 0.9f, 0.05f));
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				actor.addAction(Actions.scaleTo(scaleX, scaleY, 0.05f));
				super.touchUp(event, x, y, pointer, button);
			}
		});
		return this;
	}

	public GActor hideUIToRecord() {
		// Adds to the shared weak set; unHideUIToRecord takes the actor out again.
		hiddenToRecord.add(actor);
		return this;
	}

	public GActor unHideUIToRecord() {
		hiddenToRecord.remove(actor);
		return this;
	}

	private TextureRegion region() {
		// Requires an Image whose drawable is a TextureRegionDrawable.
		return ((TextureRegionDrawable) ((Image) actor).getDrawable()).getRegion();
	}
}
