package com.torbedor.iReader.task.gold2.bean;

/**
 * The coin popup task (type 999): shown after chapTaskCount chapter tasks.
 */
public class GoldPopTask extends GoldTasknd {
    private int chapTaskCount;

    public int getChapTaskCount() {
        return chapTaskCount;
    }

    public void setChapTaskCount(int chapTaskCount) {
        this.chapTaskCount = chapTaskCount;
    }
}
