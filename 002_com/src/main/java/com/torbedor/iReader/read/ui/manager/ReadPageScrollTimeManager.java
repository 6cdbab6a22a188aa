/*
 * Keeps the end timestamp of a timed "experience" period, cached in memory and persisted under
 * SP_READ_PAGE_SCROLL_TIME. The value is read from storage once, on the first getScrollTime call.
 * isInExperience compares it with server or phone time. experienceEnabled is a separate caller-set
 * flag that this code does not consult.
 */
package com.torbedor.iReader.read.ui.manager;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class ReadPageScrollTimeManager {

    /**
     * Millisecond timestamp at which the period ends; 0 means none.
     */
    private long scrollTime = 0;
    private boolean loaded = false;
    private boolean experienceEnabled;

    private static final String TAG = "ReadPageScrollTimeManager";

    private void saveScrollTime(long time) {
        scrollTime = time;
        SPHelperTemp.getInstance().setLong("SP_READ_PAGE_SCROLL_TIME", time);
    }

    /**
     * 重置阅读记时
     */
    public void resetScrollTime() {
        saveScrollTime(0);
    }

    public void setExperienceEnabled(boolean isExperienceEnabled) {
        this.experienceEnabled = isExperienceEnabled;
    }

    public boolean isInExperience() {
        long curTimeStamp = Util.getServerTimeOrPhoneTime();
        long eTimeStamp = getScrollTime();
        boolean result = curTimeStamp <= eTimeStamp;
        if (PluginRely.isDebuggable()) {
            LOG.APM_D(TAG, "isInExperience:" + result + ",curTimeStamp:"
                    + Util.getDateString(curTimeStamp) + ",eTimeStamp:" + Util.getDateString(eTimeStamp));
        }
        return result;
    }

    public boolean isExperienceEnabled() {
        return experienceEnabled;
    }

    public long getScrollTime() {
        if (!loaded) {
            loaded = true;
            scrollTime = SPHelperTemp.getInstance().getLong("SP_READ_PAGE_SCROLL_TIME", 0);
        }
        return scrollTime;
    }

    /**
     * Non-positive minutes are ignored. Minutes are added to the current end while still in the
     * period, otherwise to now; e.g. at 10:00 with an end of 10:20, 30 minutes gives 10:50,
     * whereas an expired end gives 10:30. The 60000L keeps the product in long arithmetic.
     */
    public void extendScrollTime(int scrollTime) {
        if (scrollTime <= 0) return;
        long startTimeStamp = isInExperience() ? getScrollTime() : Util.getServerTimeOrPhoneTime();
        saveScrollTime(startTimeStamp + (scrollTime * 60000L));
    }
}
