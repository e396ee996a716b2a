/*
 * EventDispatcher makes one per dispatch and passes it to every listener.
 */
package extend.eventsystem;

public class GameEvent {
	public EventType type;

	public GameEvent(EventType type) {
		this.type = type;
	}
}
