package com.torbedor.iReader.task.gold2.bean;

import org.json.JSONObject;

/**
 * The server's state of a coin task for the user: when it was last taken (drawTime, ms) and how
 * often today.
 */
public class SStatus {
    private long drawTime;
    private int count;

    public static SStatus parseJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        SStatus s = new SStatus();
        s.drawTime = json.optLong("drawTime");
        s.count = json.optInt("count");
        return s;
    }

    public long getDrawTime() {
        return drawTime;
    }

    public int getCount() {
        return count;
    }
}
