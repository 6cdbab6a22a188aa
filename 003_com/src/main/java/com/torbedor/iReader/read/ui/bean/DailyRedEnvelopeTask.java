/*
 * Extends RedEnvelopesTask with a label, an interval count and a creation time taken when the
 * object is built. isAvailableToday rules the task out once it is completed or once the creation
 * day has passed. isValid reads the last claim time from SPHelper under the type's key. It allows
 * a claim on a new day, or once timeCount time units have passed since that claim.
 */
package com.torbedor.iReader.read.ui.bean;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.Util;

// 每日红包任务
public class DailyRedEnvelopeTask extends RedEnvelopesTask {
    // 文案
    private String label;
    // 多长时间领一次红包
    private int timeCount;
    // 任务创建时间
    private long createTime = Util.getServerTimeOrPhoneTime();

    /**
     * 当前时间段内任务是否可用
     * @return true 可用；false 不可用
     */
    public boolean isAvailableToday() {
        if (isCompleted) {
            return false;
        }

        // createTime is fixed at construction, so an object kept past midnight stays unavailable
        // until a new one is built.
        if (!DATE.isSameDayOfMillis(createTime, Util.getServerTimeOrPhoneTime())) {
            return false;
        }

        return true;
    }

    @Override
    public boolean isValid() {
        long lastTime = SPHelper.getInstance().getLong(RedEnvelopesTask.getKeyStr(getType()), 0);
        // 从未领取过
        if (lastTime <= 0) {
            return true;
        } else {
            // 当前时间与上次领取时间不在同一天
            if (!DATE.isSameDayOfMillis(lastTime, Util.getServerTimeOrPhoneTime())) {
                return true;
            }
            // 当前时间大于最后一次领取加 timeCount 时间
            if (lastTime + timeCount * getTimeUnit() <= Util.getServerTimeOrPhoneTime()) {
                return true;
            }
            return false;
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTimeCount(int timeCount) {
        this.timeCount = timeCount;
    }

    public String getLabel() {
        return label;
    }

    public int getTimeCount() {
        return timeCount;
    }
}
