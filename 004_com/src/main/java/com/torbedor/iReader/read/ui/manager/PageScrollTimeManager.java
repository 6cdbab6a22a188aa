/*
 * Keeps the end time of a timed reading experience, cached in a field and persisted through
 * SPHelperTemp under one key. getScrollEndTime loads the stored value on its first call and
 * afterwards returns the field. isInExperience compares the current server or phone time against
 * it, and an equal time still counts as inside. The experienceEnabled flag is stored separately
 * and plays no part in these checks.
 */
package com.torbedor.iReader.read.ui.manager;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class PageScrollTimeManager {
    private static final String TAG = "ReadPageScrollTimeManager";

    private long scrollEndTime = 0L;
    private boolean loaded = false;

    private boolean experienceEnabled;

    private void saveScrollEndTime(long eTimeMillis) {
        scrollEndTime = eTimeMillis;
        SPHelperTemp.getInstance().setLong("SP_READ_PAGE_SCROLL_TIME", scrollEndTime);
    }

    public void extendScrollTime(int minute) {
        if (minute <= 0) {
            return;
        }
        // Long arithmetic keeps large minute counts from overflowing int; 30 minutes gives
        // 1,800,000 ms.
        long offset = minute * 60000L;
        // While still inside the period, the extension stacks on the current end: an end 5 minutes
        // away extended by 10 now ends 15 minutes away. Otherwise counting starts from now.
        long stime = isInExperience() ? getScrollEndTime() : Util.getServerTimeOrPhoneTime();
        saveScrollEndTime(stime + offset);
    }

    public void setExperienceEnabled(boolean experienceEnabled) {
        this.experienceEnabled = experienceEnabled;
    }

    public boolean isExperienceEnabled() {
        return experienceEnabled;
    }

    public boolean isInExperience() {
        long nTimeStamp = Util.getServerTimeOrPhoneTime();
        long eTimeStamp = getScrollEndTime();
        boolean isExperience = nTimeStamp <= eTimeStamp;
        if (PluginRely.isDebuggable()) {
            LOG.APM_D(TAG, "isInExperience:" + isExperience + ",curTimeStamp:"
                    + Util.getDateString(nTimeStamp) + ",eTimeStamp:"
                    + Util.getDateString(eTimeStamp));
        }
        return isExperience;
    }

    public long getScrollEndTime() {
        if (!loaded) {
            loaded = true;
            scrollEndTime = SPHelperTemp.getInstance().getLong("SP_READ_PAGE_SCROLL_TIME", 0L);
        }
        return scrollEndTime;
    }

    public void resetScrollTime() {
        // An end time of 0 puts every later current time outside the period.
        saveScrollEndTime(0);
    }
}
