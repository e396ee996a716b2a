/*
 * Counts finished games and shows the rate popup on a menu return once five or more have ended.
 * END_GAME events raise a static counter and MENU_SHOW events check it. The listener never
 * registers once the user has rated, and it unregisters itself on the first event after rating.
 */
package extend.relax.ui.other;

import extend.eventsystem.EventType;
import extend.save.UserData;

import extend.eventsystem.EventDispatcher;
import extend.eventsystem.EventListener;
import extend.eventsystem.GameEvent;

public class RateController implements EventListener {
    /**
     * Static, so the count is shared by every controller and reset through rate().
     */
    public static int count = 0;
    final int COUNT_SHOW_POPUP = 5;

    /**
     * Also callable directly, for example from a menu button, and clears the count before showing.
     */
    public static void rate() {
        count = 0;
        GlobalVar.ratePopup.show();
    }

    private void update() {
        count++;
    }

    void checkShowPopup() {
        // Fires once five or more END_GAMEs have been counted since the last popup.
        if (count >= COUNT_SHOW_POPUP) {
            RateController.rate();
            RateController.count = 0;
        }
    }

    public RateController() {
        if (UserData.get().rated) return;
        EventDispatcher.register(this, EventType.END_GAME, EventType.MENU_SHOW);
    }

    @Override
    public void onNotify(GameEvent event) {
        if (UserData.get().rated) {
            // Rating may happen after registration, so the listener removes itself lazily here.
            EventDispatcher.unregister(this);
            return;
        }
        switch (event.type) {
            case END_GAME:
                update();
                break;
            case MENU_SHOW:
                checkShowPopup();
                break;
        }
    }
}
