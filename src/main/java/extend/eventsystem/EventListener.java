/*
 * Gets each event dispatched for a type it registered for.
 */
package extend.eventsystem;

public interface EventListener {
	void onNotify(GameEvent event);
}
