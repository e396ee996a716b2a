/*
 * Static slots for the rate and setting popups, shared across screens.
 */
package extend.relax.ui.other;

import extend.relax.ui.popup.RatePopup;
import extend.relax.ui.popup.SettingPopup;

public class GlobalVar {
    /**
     * Must be assigned before RateController.rate runs, which calls show on it.
     */
    public static RatePopup ratePopup;
    public static SettingPopup settingPopup;
}
