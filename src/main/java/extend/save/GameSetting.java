/*
 * Persisted player settings for sound, music, vibration, ball texture and language. They are
 * loaded once under the "gameSetting" key and cached. Every setter saves at once through
 * changeValue(). The ball-texture, music and sound toggles also dispatch SETTING_CHANGED.
 */
package extend.save;

import extend.eventsystem.EventType;

import extend.eventsystem.EventDispatcher;

public class GameSetting extends DataSave {

	public boolean isSound = true, isMusic = true, isVibrate = true, ballTexture = true;
	private static GameSetting instance;
	public int language;

	public static GameSetting get() {
		if (instance == null) {
			instance = get("gameSetting", GameSetting.class);
		}
		return instance;
	}

	public GameSetting changeBallTexture() {
		ballTexture = !ballTexture;
		EventDispatcher.dispatch(EventType.SETTING_CHANGED);
		return changeValue();
	}

	public void changeMusic() {
		// music() saves before the event is dispatched, so listeners see the stored value.
		music(!isMusic);
		EventDispatcher.dispatch(EventType.SETTING_CHANGED);
	}

	public void changeSound() {
		sound(!isSound);
		EventDispatcher.dispatch(EventType.SETTING_CHANGED);
	}

	GameSetting changeValue() {
		save();
		return this;
	}

	public void changeVibrate() {
		// Toggling vibration saves the setting but dispatches no SETTING_CHANGED event.
		isVibrate = !isVibrate;
		changeValue();
	}

	public GameSetting language(int language) {
		this.language = language;
		return changeValue();
	}

	public GameSetting music(boolean isMusic) {
		this.isMusic = isMusic;
		return changeValue();
	}

	public GameSetting sound(boolean isSound) {
		this.isSound = isSound;
		return changeValue();
	}
}
