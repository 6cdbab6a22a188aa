package com.torbedor.iReader.read.task;

/**
 * The reminder that the user's cash can be withdrawn: shown after limitTime minutes of reading
 * today, with the amount and the withdrawal page.
 */
public class WithdrawReminderBean {
    private final int limitTime;
    private final float money;
    private final String jumpUrl;
    private int realReadTime;

    public WithdrawReminderBean(int limitTime, float money, String jumpUrl) {
        this.limitTime = limitTime;
        this.money = money;
        this.jumpUrl = jumpUrl;
    }

    public int getLimitTime() {
        return limitTime;
    }

    public float getMoney() {
        return money;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    /** Today's reading minutes when the reminder is shown. */
    public int getRealReadTime() {
        return realReadTime;
    }

    public void setRealReadTime(int realReadTime) {
        this.realReadTime = realReadTime;
    }
}
