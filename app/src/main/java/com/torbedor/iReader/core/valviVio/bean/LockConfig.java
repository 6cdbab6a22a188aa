package com.torbedor.iReader.core.valviVio.bean;

/**
 * The server's chapter-lock settings (UnlockMoreManager): from which chapter and after how much
 * reading chapters lock, the book types it covers, the pause between unlocks, and when a reader
 * worth more to ads (ARPU) sees the lock: after how many minutes, how often a day, above which value.
 */
public class LockConfig {
    private String id;
    private long readTime;
    private int startChapterId;
    private int intervalTime = -1;
    private int bookType;
    private boolean arpuShow;
    private int arpuTime;
    private int arpuDailyFrequency;
    private float arpuMinValue;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public int getStartChapterId() {
        return startChapterId;
    }

    public void setStartChapterId(int startChapterId) {
        this.startChapterId = startChapterId;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public boolean isArpuShow() {
        return arpuShow;
    }

    public void setArpuShow(boolean arpuShow) {
        this.arpuShow = arpuShow;
    }

    public int getArpuTime() {
        return arpuTime;
    }

    public void setArpuTime(int arpuTime) {
        this.arpuTime = arpuTime;
    }

    public int getArpuDailyFrequency() {
        return arpuDailyFrequency;
    }

    public void setArpuDailyFrequency(int arpuDailyFrequency) {
        this.arpuDailyFrequency = arpuDailyFrequency;
    }

    public float getArpuMinValue() {
        return arpuMinValue;
    }

    public void setArpuMinValue(float arpuMinValue) {
        this.arpuMinValue = arpuMinValue;
    }

    /** The server sent settings: they have an id. */
    public boolean isValidate() {
        return id != null && !id.isEmpty();
    }
}
