/*
 * Checks that EventDispatcher notifies listeners in registration order and that a listener may
 * unregister itself while it is being notified.
 */
package extend.eventsystem;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class EventDispatcherTest {
	@Test
	void listenersAreNotifiedInOrderAndMayUnregisterWhileNotified() {
		StringBuilder calls = new StringBuilder();
		EventListener once = new EventListener() {
			@Override
			public void onNotify(GameEvent event) {
				calls.append("once ");
				// Unregistering during the first dispatch means the second dispatch reaches only
				// always.
				EventDispatcher.unregister(this);
			}
		};
		EventListener always = event -> calls.append(event.type).append(' ');
		EventDispatcher.register(once, EventType.ASSET_DOWNLOAD);
		// Registering the same type twice still gives one call per dispatch, as the expected
		// string shows.
		EventDispatcher.register(always, EventType.ASSET_DOWNLOAD, EventType.ASSET_DOWNLOAD);
		EventDispatcher.dispatch(EventType.ASSET_DOWNLOAD);
		EventDispatcher.dispatch(EventType.ASSET_DOWNLOAD);
		EventDispatcher.unregister(always);
		assertEquals("once ASSET_DOWNLOAD ASSET_DOWNLOAD ", calls.toString());
	}
}
