package com.torbedor.iReader.task.gold2.bean;

import org.json.JSONObject;

/**
 * The bubble of a reading-end coin task: its text and after how many seconds it shows.
 */
public class Bubble {
    public String text;
    public int delay;

    public static Bubble parseJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        Bubble b = new Bubble();
        b.text = json.optString("text");
        b.delay = json.optInt("delay");
        return b;
    }
}
