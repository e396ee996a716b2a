package ads;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

/**
 * Stand-in for the platform's ad, rating, network and analytics services, which this desktop
 * build does not have: no open ad is ever available, the rating request and every tracked event
 * are only logged, and the network counts as available.
 */
public class AdManager {
	private static final AdManager instance = new AdManager();

	public static AdManager getInstance() {
		return instance;
	}

	public OpenAd getOpenAd() {
		return new OpenAd();
	}

	public Handler getHandler() {
		return new Handler();
	}

	public Connection getConnection() {
		return new Connection();
	}

	public Tracker getTracker() {
		return new Tracker();
	}

	public static class OpenAd {
		public boolean isAvailable() {
			return false;
		}

		public boolean isFinished() {
			return true;
		}
	}

	public static class Handler {
		public void rate() {
			Gdx.app.log("AdManager", "rate requested");
		}
	}

	public static class Connection {
		public boolean isAvailable() {
			return true;
		}
	}

	public static class Tracker {
		public void track(String event, JsonValue params) {
			Gdx.app.log("Tracker", event + " " + params.toJson(JsonWriter.OutputType.json));
		}
	}
}
