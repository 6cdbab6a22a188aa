package com.torbedor.iReader.task.gold2.bean;

/**
 * The coin task for reading chapters (type 17): a chapter counts after leastTime seconds.
 */
public class GoldChapTask extends GoldTasknd {
    private int leastTime;

    public int getLeastTime() {
        return leastTime;
    }

    public void setLeastTime(int leastTime) {
        this.leastTime = leastTime;
    }
}
