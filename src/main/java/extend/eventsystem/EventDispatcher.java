package extend.eventsystem;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Synchronous events: dispatch notifies, in order, every listener registered for the type. A
 * listener may unregister itself while it is notified.
 */
public class EventDispatcher {
	private static final ObjectMap<EventType, Array<EventListener>> listeners = new ObjectMap<>();

	public static void register(EventListener listener, EventType... types) {
		for (EventType type : types) {
			if (!listeners.containsKey(type))
				listeners.put(type, new Array<>());
			if (!listeners.get(type).contains(listener, true))
				listeners.get(type).add(listener);
		}
	}

	public static void unregister(EventListener listener) {
		for (Array<EventListener> array : listeners.values())
			array.removeValue(listener, true);
	}

	public static void dispatch(EventType type) {
		Array<EventListener> array = listeners.get(type);
		if (array == null)
			return;
		GameEvent event = new GameEvent(type);
		for (EventListener listener : array.toArray(EventListener.class))
			listener.onNotify(event);
	}
}
