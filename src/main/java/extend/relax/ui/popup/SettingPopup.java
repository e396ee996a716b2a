/*
 * Settings dialog for music and sound. The tick actors toggle mute through GSound, and the icons
 * and ticks are redrawn from GameSetting by updateView. updateView runs once on load and again in
 * onNotify whenever a SETTING_CHANGED event arrives.
 */
package extend.relax.ui.popup;

import ads.AdManager;

import com.badlogic.gdx.scenes.scene2d.Actor;

import extend.eventsystem.EventDispatcher;
import extend.eventsystem.EventListener;
import extend.eventsystem.GameEvent;

import extend.eventsystem.EventType;
import extend.save.GameSetting;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

public class SettingPopup extends GPopup implements EventListener {

	Actor music_tick, sound_tick;

	Actor imgMusic, imgSound;

	private void updateView() {
		GActor.get(imgMusic).drawableResize(GameSetting.get().isMusic ? "music_on" : "music_off");
		GActor.get(imgSound).drawableResize(GameSetting.get().isSound ? "sound_on" : "sound_off");
		// Ticks use alpha instead of visibility: in scene2d an actor with alpha 0 still receives
		// clicks, so a tick can be switched back on.
		sound_tick.getColor().a = GameSetting.get().isSound ? 1 : 0;
		music_tick.getColor().a = GameSetting.get().isMusic ? 1 : 0;
	}

	@Override
	public void load() {
		super.load();
		GActor.get(findActor("btn_quit")).effBtn().addListener(() -> hide());
		GActor.get(findActor("btRate")).effBtn().addListener(() -> AdManager.getInstance().getHandler().rate());

		imgMusic = findActor("imgMusic");
		imgSound = findActor("imgSound");

		sound_tick = findActor("sound_tick");
		music_tick = findActor("music_tick");

		// These handlers do not refresh the view themselves; that happens only in onNotify.
		GActor.get(sound_tick).addListener(() -> GSound.changeEffectMute());
		GActor.get(music_tick).addListener(() -> GSound.changeMusicMute());

		updateView();
		// The updateView call above covers any state set before this registration.
		EventDispatcher.register(this, EventType.SETTING_CHANGED);
	}

	@Override
	public void onNotify(GameEvent e) {
		switch (e.type) {
		case SETTING_CHANGED: updateView(); break;
		default: break;
		}
	}
}
