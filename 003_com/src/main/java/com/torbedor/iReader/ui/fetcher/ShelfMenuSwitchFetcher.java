/*
 * Stores and reads one on/off flag for the shelf menu in SPHelperTemp preferences. setEnabled logs
 * the new value and writes it; isEnabled reads it back and defaults to false when it was never
 * set.
 */
package com.torbedor.iReader.ui.fetcher;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.LOG;

/**
 * 书架菜单开关
 */
public class ShelfMenuSwitchFetcher {

    /**
     * Shared by the setter and the getter, so changing it orphans any value already stored under
     * the old key.
     */
    private static final String prefKey = "shelf_menu_switch";
    private static final String TAG = "ShelfMenuSwitchFetcher";

    public static void setEnabled(boolean switchMenu) {
        LOG.E(TAG, "setShelfMenuSwitch: " + switchMenu);
        SPHelperTemp.getInstance().setBoolean(prefKey, switchMenu);
    }

    public static boolean isEnabled() {
        boolean shelfMenuSwitch = SPHelperTemp.getInstance().getBoolean(prefKey, false);
        return shelfMenuSwitch;
    }

}
