package com.torbedor.iReader.task.gold2.bean;

import com.torbedor.iReader.DB.SPHelper;

/**
 * A red-envelope coin task (types 30, 31 and the reader's own): its page (extension), the server's
 * state, and when the user last took one of its type, kept per type.
 */
public class RedEnvelopesTask extends GoldTasknd {
    private static final String KEY = "red_envelopes_complete_time_";
    /** One unit of the waiting counts: a minute. */
    private static final long TIME_UNIT_MS = 60 * 1000L;

    public boolean isCompleted;
    private Extension extension;
    private SStatus sStatus;

    public static String getKeyStr(int type) {
        return KEY + type;
    }

    /** Remembers when a task of the type was last taken (ms). */
    public static void updateCompleteTaskTimeStamp(int type, long time) {
        SPHelper.getInstance().setLong(getKeyStr(type), time);
    }

    public long getTimeUnit() {
        return TIME_UNIT_MS;
    }

    public Extension getExtension() {
        return extension;
    }

    public void setExtension(Extension extension) {
        this.extension = extension;
    }

    public SStatus getSStatus() {
        return sStatus;
    }

    public void setStatus(SStatus status) {
        this.sStatus = status;
    }
}
