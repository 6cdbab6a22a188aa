package com.torbedor.iReader.task;

import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.Util;

import java.util.Date;

/**
 * A record kept for one day: the day it belongs to, written in the task database as yyyy-MM-dd.
 */
public class BaseTask {
    public static final String DAY_FORMAT = "yyyy-MM-dd";

    protected Date mDate;

    public BaseTask() {
        this(new Date(DATE.getFixedTimeStamp()));
    }

    public BaseTask(Date date) {
        mDate = date;
    }

    public Date getDate() {
        return mDate;
    }

    /** The pattern the day is written in. */
    public String getDefaultFormat() {
        return DAY_FORMAT;
    }

    /** The day as the database keeps it. */
    public String getDay() {
        return Util.getTimeFormatStr(mDate, DAY_FORMAT);
    }
}
