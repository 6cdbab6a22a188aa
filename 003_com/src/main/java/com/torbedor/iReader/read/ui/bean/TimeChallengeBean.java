/*
 * Keeps a reading-time challenge's status, target minutes, gold amount and related values, with
 * helpers that format them for display. updateTimeStatus turns a read total in milliseconds into
 * minutes and picks timeStatus from the gap to targetTime. getTimeText then uses that status and,
 * outside status 1, the ReadDuration passed to setTask to show the minutes left.
 * getFormattedGoldNum parses goldNum and shortens large values.
 */
package com.torbedor.iReader.read.ui.bean;

import androidx.annotation.NonNull;

import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.LOG;

import java.text.DecimalFormat;

/**
 * 时长挑战实体
 */
public class TimeChallengeBean {
    /**
     * 时间状态：-1 时长挑战隐藏 1 距达标时长还需多久 2 即将达标，升级挑战成功 3 已达标且已经升级挑战成功
     */
    private int timeStatus = -1;
    /**
     * 金币数
     */
    private String goldNum;
    /**
     * 目标时长：单位 min
     */
    private int targetTime;
    private int multipleFactor;
    /**
     * 挑战状态：是否挑战成功过 0 无 1 挑战成功但已领取 2 挑战成功未领取
     */
    private int challengeStatus;
    /**
     * 跳转页面
     */
    private String actUrl;
    /**
     * today24 is only stored and returned; no method here computes or compares it.
     */
    private long today24;

    private ReadDuration task;

    // 单位：亿
    private static final double UNIT_YI = 100000000;
    // 单位：万
    private static final int UNIT_WAN = 10000;
    private static final int MIN_READ_MINUTES = 5;
    /**
     * A per-instance formatter with one decimal place, used only in the 亿 branch.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("0.0");

    public int getMultipleFactor() {
        return multipleFactor;
    }

    /**
     * 时长文案
     *
     * @return 时长文案，单位分钟
     */
    public String getTimeText() {
        String time = "";
        // Status 1 shows the full target, so targetTime 30 gives "30分钟". Any other status,
        // including -1, subtracts the whole minutes read from the task: 30 minus 1,250,000 ms (20
        // whole minutes) gives "10分钟". With no task set, the result is the empty string.
        if (timeStatus == 1) {
            time = targetTime + "分钟";
        } else if (task != null) {
            time = (getTargetTime() - task.getTotalReadDuration() / 60 / 1000) + "分钟";
        }
        return time;
    }

    public int getTargetTime() {
        return targetTime;
    }

    public int getTimeStatus() {
        return timeStatus;
    }

    public String getFormattedGoldNum() {
        String gold = "";
        try {
            // Any parse failure, including a null goldNum, is swallowed and leaves the empty
            // string.
            long goldNumber = Long.parseLong(goldNum);
            // Above 100,000,000 the value is divided as a double and shown with one decimal, so
            // 250,000,000 gives "2.5亿". Exactly 100,000,000 falls through to the 万 branch.
            if (goldNumber > UNIT_YI) {
                gold = decimalFormat.format(goldNumber / UNIT_YI) + "亿";
            } else if (goldNumber < UNIT_WAN) {
                gold = goldNumber + "";
            } else {
                // Integer division drops the remainder, so 15,800 gives "1万" and 100,000,000 gives
                // "10000万". Negative values take the earlier branch and print unchanged.
                gold = goldNumber / UNIT_WAN + "万";
            }
        } catch (Exception ignored) {

        }
        return gold;
    }

    /**
     * True only for challengeStatus 2; status 0, 1 or any other value returns false.
     */
    public boolean isChallengeCompleted() {
        return getChallengeStatus() == 2;
    }

    public void setActUrl(String actUrl) {
        this.actUrl = actUrl;
    }

    public long getToday24() {
        return today24;
    }

    public int getChallengeStatus() {
        return challengeStatus;
    }

    public void setTask(ReadDuration task) {
        this.task = task;
    }

    public void setToday24(long today24) {
        this.today24 = today24;
    }

    public void setGoldNum(String goldNum) {
        this.goldNum = goldNum;
    }

    public void setTargetTime(int targetTime) {
        this.targetTime = targetTime;
    }

    public void setTimeStatus(int timeStatus) {
        this.timeStatus = timeStatus;
    }

    public void updateTimeStatus(long totalReadDurationMillis) {
        // Truncates to whole minutes, so 299,999 ms counts as 4 minutes and falls under the
        // 5-minute floor.
        long todayHaveReadLength = totalReadDurationMillis / 60 / 1000;
        LOG.D("TimeChallengeView", "updateTimeStatus，今日阅读时长：" + todayHaveReadLength + "m" + " " +
                "目标时长：" + getTargetTime() + "m");
        // 阅读不满5min
        if (todayHaveReadLength < MIN_READ_MINUTES) {
            LOG.D("TimeChallengeView", "当日阅读时长为：" + todayHaveReadLength + "min，小于 5 min，" +
                    "timeStatus 设置 -1");
            setTimeStatus(-1);
            return;
        }

        // A target under 5 minutes also hides the challenge, however long the user has read.
        if (getTargetTime() < MIN_READ_MINUTES) {
            LOG.D("TimeChallengeView", "目标阅读时长小于 10 分钟，timeStatus 设置 -1");
            setTimeStatus(-1);
            return;
        }

        // Example with targetTime 40: 40 or more minutes read gives 3, 25 to 39 gives 2 because
        // the gap is at most 15, and 5 to 24 gives 1.
        if (getTargetTime() - todayHaveReadLength <= 0) {
            setTimeStatus(3);
        } else if (getTargetTime() - todayHaveReadLength <= 15) {
            setTimeStatus(2);
        } else {
            setTimeStatus(1);
        }
    }

    public void setMultipleFactor(int multipleFactor) {
        this.multipleFactor = multipleFactor;
    }

    public String getActUrl() {
        return actUrl;
    }

    public void setChallengeStatus(int challengeStatus) {
        this.challengeStatus = challengeStatus;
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
