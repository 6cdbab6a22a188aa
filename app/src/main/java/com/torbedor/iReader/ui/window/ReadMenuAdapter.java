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

    /** The ring around the settings' seek-bar thumb: the menu bar's colour. */
    public static int getReadSettingSeekbarBgColor() {
        return getNavigationBarColor();
    }

    /** The settings' seek-bar thumb: white by day, grey at night. */
    public static int getReadSettingSeekbarThumbColor() {
        return ConfigMgr.getInstance().getReadConfig().isNightMode() ? 0xFF8A8A8A : 0xFFFFFFFF;
    }

    /** The lines between the menu's groups: light on the night bar, dark on the day bar. */
    public static int getReadMenuDividerColor() {
        return ConfigMgr.getInstance().getReadConfig().isNightMode() ? 0x1AFFFFFF : 0x1A000000;
    }

    /** The lines between the rows of a group, fainter than the groups'. */
    public static int getReadMenuDividerColor2() {
        return ConfigMgr.getInstance().getReadConfig().isNightMode() ? 0x0DFFFFFF : 0x0D000000;
    }
}
