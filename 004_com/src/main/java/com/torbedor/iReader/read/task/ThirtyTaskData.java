/*
 * Holds one task record and answers yes/no questions about it. It can say whether the task is the
 * type-1 kind and whether its day count passes the limit for that kind. It can also say whether a
 * popup is requested, whether the status marks it finished, and whether either amount is positive.
 * Instances can be written to and rebuilt from an Android Parcel; the Parcel constructor must read
 * the twelve fields in exactly the order writeToParcel writes them.
 */
package com.torbedor.iReader.read.task;

import android.os.Parcel;
import android.os.Parcelable;

public class ThirtyTaskData implements Parcelable {

    /**
     * With no arguments, ints start at 0, floats at 0.0 and strings at null. So taskType 0 counts
     * as non-special, days 0 fails the threshold, isNewUser is true, and isValid is false.
     */
    public ThirtyTaskData() {
    }

    public int chapterEndDayReadTime;  // 当日的阅读时长
    public int withdrawType;
    public int showType;  // 1-需要弹窗
    public int days;  // 天数
    public int chapterEndShowLimit;  // 弹窗显示次数限制
    public int status;  // 当前状态 3-已完成
    public String url;
    public float amount;   //金额
    public float monthAmount;//月金额
    public int taskType;  // 任务类型 1-特殊任务
    public String eventBookId;
    public String formatAmount;


    /**
     * 是否为非特殊任务 true 非特殊任务 false 特殊任务
     */
    public boolean isNotSpecialTask() {
        return taskType != 1;
    }

    /**
     * 天数是否达标：非特殊任务需超过1天，特殊任务需超过7天
     *
     * @return true 达标
     */
    public boolean isDayThresholdMet() {
        // Worked example: taskType 1 with days 7 gives 7 > 7, which is false; with days 8 it is
        // true. Any other taskType with days 2 is already true.
        return isNotSpecialTask() ? days > 1 : days > 7;
    }

    /**
     * @return true 需要弹窗
     */
    public boolean isPopupShow() {
        return showType == 1;
    }

    /**
     * @return true 任务已完成
     */
    public boolean isFinished() {
        return status == 3;
    }

    /** A user still inside the task's new-user days (the chapter-end footer offers the first withdrawal). */
    public boolean isNewUser() {
        // This is the exact negation of the threshold check, so a default-built object counts as a
        // new user.
        return !isDayThresholdMet();
    }

    /** The data offers an amount to show (the task as the server gave it). */
    public boolean isValid() {
        // Each amount is compared on its own: amount -1 with monthAmount 0.5 returns true, while
        // both at zero or below returns false.
        return amount > 0 || monthAmount > 0;
    }

    @Override
    public String toString() {
        return "ThirtyTaskData{" +
                "chapterEndDayReadTime=" + chapterEndDayReadTime +
                ", withdrawType=" + withdrawType +
                ", showType=" + showType +
                ", days=" + days +
                ", chapterEndShowLimit=" + chapterEndShowLimit +
                ", status=" + status +
                ", url='" + url + '\'' +
                ", amount=" + amount +
                ", monthAmount=" + monthAmount +
                ", taskType=" + taskType +
                ", eventBookId=" + eventBookId +
                ", formatAmount=" + formatAmount +
                '}';
    }

    /**
     * The reads must match writeToParcel one for one. A field added or moved in only one of the
     * two methods shifts every later value into the wrong field.
     */
    protected ThirtyTaskData(Parcel in) {
        chapterEndDayReadTime = in.readInt();
        withdrawType = in.readInt();
        showType = in.readInt();
        days = in.readInt();
        chapterEndShowLimit = in.readInt();
        status = in.readInt();
        // Parcel.writeString accepts null and readString returns it as null, so the string fields
        // survive a round trip even when unset.
        url = in.readString();
        amount = in.readFloat();
        monthAmount = in.readFloat();
        taskType = in.readInt();
        eventBookId = in.readString();
        formatAmount = in.readString();
    }

    public static final Creator<ThirtyTaskData> CREATOR = new Creator<ThirtyTaskData>() {
        @Override
        public ThirtyTaskData createFromParcel(Parcel in) {
            return new ThirtyTaskData(in);
        }

        @Override
        public ThirtyTaskData[] newArray(int size) {
            return new ThirtyTaskData[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 tells Android that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(chapterEndDayReadTime);
        dest.writeInt(withdrawType);
        dest.writeInt(showType);
        dest.writeInt(days);
        dest.writeInt(chapterEndShowLimit);
        dest.writeInt(status);
        dest.writeString(url);
        dest.writeFloat(amount);
        dest.writeFloat(monthAmount);
        dest.writeInt(taskType);
        dest.writeString(eventBookId);
        dest.writeString(formatAmount);
    }
}
