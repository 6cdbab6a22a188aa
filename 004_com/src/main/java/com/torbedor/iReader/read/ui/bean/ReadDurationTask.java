/*
 * Adds a repeat interval and a description to a red-envelope task and checks availability against
 * server or phone time.
 */
package com.torbedor.iReader.read.ui.bean;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.Util;

public class ReadDurationTask extends RedEnvelopesTask {

    private int durationUnits;
    private String description;
    /**
     * Set once at construction, so isAvailableToday compares the creation day with the current
     * day.
     */
    private long startTime = Util.getServerTimeOrPhoneTime();


    /**
     * Valid when no last run is stored, when the last run was on another day, or when
     * durationUnits times getTimeUnit() has passed since it.
     */
    @Override
    public boolean isValid() {
        long lastExecuteTime = SPHelper.getInstance().getLong(RedEnvelopesTask.getKeyStr(getType()), 0);
        return lastExecuteTime <= 0 ||
                !DATE.isSameDayOfMillis(lastExecuteTime, Util.getServerTimeOrPhoneTime())
                || lastExecuteTime + durationUnits * getTimeUnit() <= Util.getServerTimeOrPhoneTime();
    }

    public int getDurationUnits() {
        return durationUnits;
    }

    public void setDurationUnits(int durationUnits) {
        this.durationUnits = durationUnits;
    }

    public boolean isAvailableToday() {
        if (isCompleted) return false;
        if (!DATE.isSameDayOfMillis(startTime, Util.getServerTimeOrPhoneTime())) return false;
        return true;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
