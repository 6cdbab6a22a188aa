package com.torbedor.iReader.ui;

/**
 * How often the welfare tab may show the mall's red dot: the count the ad module's mall strategy
 * gives (-1 for no limit, 0 for never).
 */
public class WelfareTabRedDotShowCountManager {
    public static final WelfareTabRedDotShowCountManager INSTANCE = new WelfareTabRedDotShowCountManager();

    private int showCount = -1;

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public boolean isCanShowRedDot() {
        return showCount != 0;
    }

    public boolean isCanShowMallRedDot() {
        return showCount != 0;
    }
}
