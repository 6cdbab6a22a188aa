/*
 * Mutable holder for a reading-page reward status, a timestamp and a claim count, each filled
 * through its own setter.
 */
package com.torbedor.iReader.read.task;

/**
 * 阅读页领红包状态
 */
public class RewardStatusBean {

    /**
     * 时间戳
     */
    private long time;
    /**
     * 领取次数
     */
    private int num;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    @Override
    public String toString() {
        // Prints under a prefix other than the class name, which matters when searching logs.
        return "AlipayRedPacketRewardStatusBean{" +
                "time=" + time +
                ", num=" + num +
                '}';
    }
}
