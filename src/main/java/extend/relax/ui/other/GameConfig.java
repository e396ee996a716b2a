/*
 * Global static settings: a popup delay value and an unlock-all-items switch.
 */
package extend.relax.ui.other;

public class GameConfig {
    public static float DELAY_POPUP = 1;
    public static boolean UNLOCK_ALL_ITEM = true;
}
