/*
 * Holds one day's reading-time challenge: target minutes, a reward amount kept as text, a
 * multiplier, a challenge status, a link and an end-of-day timestamp. updateTimeStatus sorts
 * today's reading milliseconds into a timeStatus bucket. getRemainingTimeText reads that bucket
 * and the attached ReadDuration, so updateTimeStatus and setTask should run before it.
 * getFormattedGoldNum renders goldNum with 亿 or 万 units.
 */
package com.torbedor.iReader.read.ui.bean;

import androidx.annotation.NonNull;

import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.LOG;

import java.text.DecimalFormat;

public class TimeChallengeBean {
    private final static String TAG = "TimeChallengeView";
    private int timeStatus = -1;//-1 时长不足，1 距目标超过15分钟，2 距目标15分钟内，3 已达标
    private String goldNum;
    private int targetTime;
    private int multipleFactor;
    private int challengeStatus;

    private String actUrl;
    private ReadDuration task;
    /**
     * Declared as a double so the division yields a fraction for the one-decimal formatter.
     */
    private final static double YI_UNIT = 100000000; // 1 亿
    private final static int WAN_UNIT = 10000;
    private final static int MIN_READ_MINUTES = 5;//最低阅读分钟数
    private long today24;
    /**
     * 格式化 保留一位小数
     */
    private final DecimalFormat formatter = new DecimalFormat("0.0");


    /**
     * 当天24点的时间戳
     */
    public long getToday24() {
        return today24;
    }

    /**
     * 挑战是否成功
     */
    public boolean isChallengeSucceeded() {
        // Only status 2 counts as success, and other codes are not interpreted here.
        return getChallengeStatus() == 2;
    }

    /**
     * @return 获取时间任务状态
     */
    public int getTimeStatus() {
        return timeStatus;
    }

    /**
     * @return 获取金币或书币数量，若是超过 100000000 单位是“亿”，若达到 10000 单位是“万“
     */
    public String getFormattedGoldNum() {
        String formatGoldNum = "";
        try {
            // A null or non-numeric goldNum makes parseLong throw, and the empty catch then leaves
            // the result as "".
            long goldNumPlain = Long.parseLong(goldNum);
            double goldNumPlainDouble = goldNumPlain;
            // The test is strict, so exactly 100000000 falls to the 万 branch and prints "10000万",
            // while 250000000 prints "2.5亿".
            if (goldNumPlainDouble > YI_UNIT) {
                formatGoldNum = formatter.format((goldNumPlainDouble) / YI_UNIT) + "亿";
            } else if (goldNumPlain < WAN_UNIT) {
                // Values below 10000 print as they are, for example "9999", and negatives also
                // land here.
                formatGoldNum = "" + goldNumPlain;
            } else {
                // Integer division truncates, so 15999 becomes "1万" with no decimal part.
                formatGoldNum = goldNumPlain / WAN_UNIT + "万";
            }
        } catch (Exception e) {
        }

        return formatGoldNum;
    }


    /**
     * 获取目标时间
     */
    public int getTargetTime() {
        return targetTime;
    }

    /**
     * 获取剩余时间
     */
    public String getRemainingTimeText() {
        // Status 1 means more than 15 minutes remain, and in that case the full target is shown
        // instead of the remainder, so a target of 30 gives "30分钟".
        if (timeStatus == 1) {
            return targetTime + "分钟";
        } else if (task != null) {
            // Subtracts the whole minutes read from the target. With a target of 30 and 1259000 ms
            // read, 1259000/60/1000 is 20, so the result is "10分钟". Once the target is passed, the
            // text goes negative.
            return getTargetTime() - task.getTodayReadDuration() / 60 / 1000 + "分钟";
        } else {
            return "";
        }
    }

    /**
     * @return 获取翻倍倍数
     */
    public int getMultipleFactor() {
        return multipleFactor;
    }

    /**
     * @return 跳转链接
     */
    public String getActUrl() {
        return actUrl;
    }

    /**
     * 设置当日时长挑战状态
     */
    public void setChallengeStatus(int status) {
        this.challengeStatus = status;
    }




    /**
     * 获取当日时长挑战状态
     */
    public int getChallengeStatus() {
        return challengeStatus;
    }


    public void updateTimeStatus(long todayReadDuration) {
        // Truncates to whole minutes, so 299999 ms becomes 4 and takes the first branch.
        long readMinutes = todayReadDuration / 1000 / 60;
        LOG.D(TAG, "updateTimeStatus，今日阅读时长：" + readMinutes + "m 目标时长：" + targetTime + "m");
        // The branches are checked in order and the first match wins, so too little reading or too
        // small a target gives -1 before any comparison with the target.
        if (readMinutes < MIN_READ_MINUTES) {
            LOG.D(TAG, "当日阅读时长为：" + readMinutes + "min，小于 " + MIN_READ_MINUTES + " min，timeStatus 设置 -1");
            setTimeStatus(-1);
        } else if (getTargetTime() < MIN_READ_MINUTES) {
            LOG.D(TAG, "目标阅读时长小于 10 分钟，timeStatus 设置 -1");
            setTimeStatus(-1);
        } else if ((getTargetTime() - readMinutes) <= 0) {//时长条件达标
            setTimeStatus(3);
        } else if ((getTargetTime() - readMinutes) <= 15) {//剩余时长不超过15分钟
            setTimeStatus(2);
        } else {
            setTimeStatus(1);
        }
    }


    public void setTimeStatus(int status) {
        timeStatus = status;
    }


    public void setTask(ReadDuration task) {
        this.task = task;
    }


    /**
     * @param multipleFactor 设置翻倍点数
     */
    public void setMultipleFactor(int multipleFactor) {
        this.multipleFactor = multipleFactor;
    }

    public void setToday24(long today24) {
        this.today24 = today24;
    }


    /**
     * @param time 设置目标时长
     */
    public void setTargetTime(int time) {
        this.targetTime = time;
    }

    /**
     * @param seconds 设置金币或书币的数量
     */
    public void setGoldNum(String seconds) {
        // Stores the argument as goldNum, which must be decimal integer text for
        // getFormattedGoldNum to produce anything.
        this.goldNum = seconds;
    }


    /**
     * @param url 跳转链接
     */
    public void setActUrl(String url) {
        this.actUrl = url;
    }

    @NonNull
    @Override
    public String toString() {
        // task and formatter are left out of this output.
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
