/*
 * Enumerates six event kinds, from game end to star updates.
 */
package extend.eventsystem;

public enum EventType {
	END_GAME,
	MENU_SHOW,
	LANGUAGE_CHANGED,
	SETTING_CHANGED,
	ASSET_DOWNLOAD,
	STAR_UPDATE,
}
