package com.torbedor.iReader.ui.window;

import com.torbedor.iReader.read.Config.ConfigMgr;

/** The colours of the reading menu's bars, for day and night reading. */
public class ReadMenuAdapter {
    private ReadMenuAdapter() {
    }

    public static int getNavigationBarColor() {
        return ConfigMgr.getInstance().getReadConfig().isNightMode() ? 0xFF0E0E0E : WindowBase.PANEL_COLOR | 0xFF000000;
    }

    public static int getTopToolBarBgColor() {
        return getNavigationBarColor();
    }
}
