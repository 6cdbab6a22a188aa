package com.torbedor.iReader.task.gold2.bean;

/**
 * The coin task paid for a tap (type 16), time seconds apart.
 */
public class GoldClickTask extends GoldTasknd {
    private int time;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
