/*
 * Wraps ad display and analytics. The two show helpers ask AdsHelper for an interstitial or a
 * rewarded video and log a tracking event from inside the ad callback. trackEvent forwards any
 * named event, with a JSON object of parameters, to the ad manager's tracker. JsonValueBuidler
 * builds those parameter objects by chaining add calls and then calling build().
 */
package extend.relax.utils;

import com.badlogic.gdx.utils.JsonValue;

import q5.AdsHelper;

import ads.AdManager;

public class GTracker {

	public static final String DURATION = "duration";

	public static final String EVENT_STOP_GAME = "stop_game";
	public static final String EVENT_ENTER_GAME = "enter_game";
	public static final String EVENT_LEAVE_GAME = "leave_game";
	public static final String EVENT_START_GAME = "start_game";
	public static final String GAME_ID = "gameId";
	public static final String LEVEL_ID = "levelId";
	public static final String REASON = "reason";
	public static final String DIFFICULTY = "dificulty";

	public static void showFullScreenAndTrack(String gameId, String placement) {
		// The "fullscreen_ads" event is logged inside the callback, so it is recorded only when
		// AdsHelper runs that callback, not when the ad is requested.
		AdsHelper.showInterstitial(() -> {
			trackEvent("fullscreen_ads", new JsonValueBuidler()
			.add(GAME_ID, gameId)
			.add("placement", placement)
			.build());
		});
	}

	public static void showVideoRewardAndTrack(String gameId, String type, Runnable onFinish, Runnable onReward) {
		// onFinish is passed straight through. The reward callback first runs onReward and then
		// logs "video_ads" with the given type.
		AdsHelper.showRewarded(onFinish, () -> {
			onReward.run();
			trackEvent("video_ads", new JsonValueBuidler()
			.add(GAME_ID, gameId)
			.add("type", type)
			.build());
		});
	}

	public static void trackEvent(String event, JsonValue json) {
		AdManager.getInstance().getTracker().track(event, json);
	}

	public static class JsonValueBuidler {

		/**
		 * This is an object-typed root. Each add appends a named child, so adding the same key
		 * twice appends a second child instead of replacing the first.
		 */
		JsonValue jsonValue;

		public JsonValueBuidler() {
			jsonValue = new JsonValue(JsonValue.ValueType.object);
		}

		public JsonValueBuidler add(String key, String value) {
			jsonValue.addChild(key, new JsonValue(value));
			return this;
		}

		public JsonValueBuidler add(String key, boolean value) {
			jsonValue.addChild(key, new JsonValue(value));
			return this;
		}

		public JsonValueBuidler add(String key, int value) {
			jsonValue.addChild(key, new JsonValue(value));
			return this;
		}

		public JsonValueBuidler add(String key, double value) {
			jsonValue.addChild(key, new JsonValue(value));
			return this;
		}

		public JsonValueBuidler add(String key, long value) {
			jsonValue.addChild(key, new JsonValue(value));
			return this;
		}

		public JsonValueBuidler add(String key, float value) {
			jsonValue.addChild(key, new JsonValue(value));
			return this;
		}

		/**
		 * Returns the same live object the builder holds, so any add made after build() also
		 * changes the built value.
		 */
		public JsonValue build() {
			return jsonValue;
		}
	}
				
	public static void trackSelectContent(String contentType, String contentId) {
		trackEvent("select_content", new JsonValueBuidler()
		.add("contentType", contentType)
		.add("contentId", contentId)
		.build());
	}

}
