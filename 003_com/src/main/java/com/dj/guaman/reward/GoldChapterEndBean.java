/*
 * Holds the gold earned and the reading time finished at a chapter end, plus the gold and duration
 * of the next reading goal, with a helper that rounds seconds up to minutes and a field-by-field
 * change check.
 */
package com.dj.guaman.reward;

public class GoldChapterEndBean {
    public int finishGoldCount;
    public int finishReadTime;
    public int nextGoldCount;
    public int nextReadDuration;

    /**
     * Integer division plus one for any remainder: 125 s gives 2 + 1 = 3 minutes, 120 s gives 2;
     * -61 gives -1 because its remainder is negative.
     */
    public int toMinutesRoundUp(int seconds) {
        return (seconds / 60) + (seconds % 60 > 0 ? 1 : 0);
    }

    /**
     * Returns true when the argument is null or any of the four int fields differs; equal values
     * in all four give false.
     */
    public boolean differsFrom(GoldChapterEndBean goldChapterEndBean) {
        if (goldChapterEndBean == null) {
            return true;
        }
        if (goldChapterEndBean.finishReadTime != this.finishReadTime) {
            return true;
        }
        if (goldChapterEndBean.finishGoldCount != this.finishGoldCount) {
            return true;
        }
        if (goldChapterEndBean.nextReadDuration != this.nextReadDuration) {
            return true;
        }
        return goldChapterEndBean.nextGoldCount != this.nextGoldCount;
    }

    @Override
    public String toString() {
        return "GoldChapterEndBean{finishReadTime=" + this.finishReadTime + ", finishGoldCount=" + this.finishGoldCount + ", nextReadDuration=" + this.nextReadDuration + ", nextGoldCount=" + this.nextGoldCount + '}';
    }
}
