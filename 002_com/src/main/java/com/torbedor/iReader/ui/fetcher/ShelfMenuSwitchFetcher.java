/*
 * Persists one boolean flag under the shelf_menu_switch key through SPHelperTemp, logging each
 * write; reads default to false when nothing was stored.
 */
package com.torbedor.iReader.ui.fetcher;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.LOG;

public class ShelfMenuSwitchFetcher {
    static final private String SHELF_MENU_SWITCH_KEY = "shelf_menu_switch";

    static final private String TAG = "ShelfMenuSwitchFetcher";

    public static void setShelfMenuSwitch(boolean isOpen) {
        LOG.E(TAG, "setShelfMenuSwitch: " + isOpen);
        SPHelperTemp.getInstance().setBoolean(SHELF_MENU_SWITCH_KEY, isOpen);
    }
    /**
     * False until setShelfMenuSwitch stores true.
     */
    public static boolean isShelfMenuSwitch() {
        return SPHelperTemp.getInstance().getBoolean(SHELF_MENU_SWITCH_KEY,false);
    }
}
