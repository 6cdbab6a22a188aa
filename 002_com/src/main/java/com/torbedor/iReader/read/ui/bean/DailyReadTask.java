/*
 * A RedEnvelopesTask whose availability depends on a timestamp stored in SPHelper under
 * getKeyStr(getType()), a count of time units, and the day the object was built. isValid returns
 * true when no timestamp is stored, when it lies on another day, or when count times getTimeUnit()
 * has passed since it. isShownToday hides the task once it is completed or once the creation day
 * is over.
 */
package com.torbedor.iReader.read.ui.bean;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.Util;

public class DailyReadTask extends RedEnvelopesTask {

    private int m_count;
    private long m_startTime = 0;
    private String m_label;

    public DailyReadTask() {
        super();
        // Records the creation moment, which isShownToday later compares with the current day.
        m_startTime = Util.getServerTimeOrPhoneTime();
    }

    @Override
    public boolean isValid() {
        // The default of 0 means nothing is stored yet, and the first branch treats that as valid.
        long preTime = SPHelper.getInstance().getLong(getKeyStr(getType()), 0);

        if (preTime <= 0) {
            return true;
        } else if (!DATE.isSameDayOfMillis(preTime, Util.getServerTimeOrPhoneTime())) {
            return true;
        } else if (preTime + m_count * getTimeUnit() <= Util.getServerTimeOrPhoneTime()) {
            return true;
        }
        return false;
    }

    public String getLabel() {
        return m_label;
    }


    public void setCount(int count) {
        this.m_count = count;
    }

    public void setLabel(String label) {
        this.m_label = label;
    }

    /**
     * 任务当日是否展示
     */
    public boolean isShownToday() {
        // isCompleted is inherited, and a completed task is hidden even on its creation day.
        if (isCompleted) {
            return false;
        }
        if (!DATE.isSameDayOfMillis(m_startTime, Util.getServerTimeOrPhoneTime())) {
            return false;
        }

        return true;
    }


    public int getCount() {
        return m_count;
    }

}
