/*
 * Holds a timed reading challenge's target, reward and status values, and derives display text
 * from them. updateTimeStatus turns today's read time in milliseconds into whole minutes and sets
 * timeStatus from the gap to targetTime. getRemainingTimeText reads that status and otherwise
 * falls back to the attached ReadDuration task for the minutes already read. setTargetTime should
 * run before updateTimeStatus, since a target below five minutes forces status -1.
 */
package com.torbedor.iReader.read.ui.bean;

import android.text.format.DateUtils;

import androidx.annotation.NonNull;

import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.LOG;

import java.text.DecimalFormat;

public class TimeChallengeBean {
    /**
     * Per-instance formatter that always shows exactly one decimal, used only for the 亿 form.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("0.0");
    private static final int MIN_READ_MINUTES = 5;
    private static final int TEN_THOUSAND = 10000;
    private static final double HUNDRED_MILLION = 1_0000_0000;
    private String actUrl;
    /**
     * -1 means no status yet; updateTimeStatus sets -1, 1, 2 or 3.
     */
    private int timeStatus = -1;
    private String goldNum;
    private int targetTime;
    private int multipleFactor;
    private int challengeStatus;
    private long today24;
    private ReadDuration task;

    public String getActUrl() {
        return actUrl;
    }

    public int getTimeStatus() {
        return timeStatus;
    }

    public void setGoldNum(String goldNum) {
        this.goldNum = goldNum;
    }

    public void setMultipleFactor(int multipleFactor) {
        this.multipleFactor = multipleFactor;
    }

    public void setTask(ReadDuration task) {
        this.task = task;
    }

    public boolean isChallengeSucceeded() {
        return getChallengeStatus() == 2;
    }

    public void setChallengeStatus(int challengeStatus) {
        this.challengeStatus = challengeStatus;
    }

    public void setActUrl(String actUrl) {
        this.actUrl = actUrl;
    }

    public long getToday24() {
        return today24;
    }

    public int getTargetTime() {
        return targetTime;
    }

    /**
     * Parses goldNum as a long. Above 100000000 it divides as a double and keeps one decimal, e.g.
     * 250000000 gives "2.5亿"; below 10000 it prints the number; otherwise integer division
     * truncates, so 12345 gives "1万" and exactly 100000000 gives "10000万". A null or non-numeric
     * goldNum returns an empty string.
     */
    public String getGoldNumText() {
        String result = "";
        try {
            long gold = Long.parseLong(this.goldNum);
            if (gold > HUNDRED_MILLION) {
                result = decimalFormat.format(gold / HUNDRED_MILLION) + "亿";
            } else if (gold < TEN_THOUSAND) {
                result += gold;
            } else {
                result = gold / TEN_THOUSAND + "万";
            }
        } catch (Exception ignore) {
        }
        return result;
    }

    public int getMultipleFactor() {
        return multipleFactor;
    }

    public int getChallengeStatus() {
        return challengeStatus;
    }

    public void setTimeStatus(int timeStatus) {
        this.timeStatus = timeStatus;
    }

    public void setToday24(long today24) {
        this.today24 = today24;
    }

    public void updateTimeStatus(long readCount) {
        // Integer division drops partial minutes, so 299999 ms counts as 4 minutes.
        long minutes = readCount / DateUtils.MINUTE_IN_MILLIS;
        LOG.D("TimeChallengeView", "updateTimeStatus，今日阅读时长：" + minutes + "m 目标时长：" + getTargetTime() + "m");
        /* 阅读时长小于5min 时，timeStatus 设为 -1 */
        if (minutes < MIN_READ_MINUTES) {
            LOG.D("TimeChallengeView", "当日阅读时长为：" + minutes + "min，小于 5 min，timeStatus 设置 -1");
            setTimeStatus(-1);
            return;
        }
        //1. 目标时长小于5
        if (getTargetTime() < MIN_READ_MINUTES) {
            LOG.D("TimeChallengeView", "目标阅读时长小于 10 分钟，timeStatus 设置 -1");
            setTimeStatus(-1);
            return;
        }
        //2. 已达到目标时长
        if (getTargetTime() - minutes <= 0) {
            setTimeStatus(3);
            return;
        }
        //3. 距离目标时长不超过15分钟
        if (getTargetTime() - minutes <= 15) {
            setTimeStatus(2);
            return;
        }
        //4. 距离目标时长大于15分钟
        setTimeStatus(1);
    }

    public String getRemainingTimeText() {
        // Status 1 shows the full target; any other status needs the task and subtracts its read
        // duration for today in whole minutes, e.g. target 30 with 1200000 ms read gives "10分钟";
        // with no task it returns an empty string.
        if (timeStatus == 1) {
            return targetTime + "分钟";
        } else if (task != null) {
            return (getTargetTime() - task.getTodayReadDuration() / (1000 * 60)) + "分钟";
        } else return "";
    }

    /**
     * 设置目标时长
     */
    public void setTargetTime(int targetTime) {
        this.targetTime = targetTime;
    }

    @NonNull
    @Override
    public String toString() {
        return "TimeChallengeBean{" +
                "timeStatus=" + timeStatus +
                ", goldNum='" + goldNum + '\'' +
                ", targetTime=" + targetTime +
                ", multipleFactor='" + multipleFactor + '\'' +
                ", challengeStatus=" + challengeStatus +
                ", actUrl=" + actUrl +
                ", today24=" + today24 +
                '}';
    }
}
