/*
 * Holds counts and links for one circle and formats the comment total for display, switching to a
 * ten-thousand unit at 10000. It is Parcelable, and writeToParcel and the Parcel constructor keep
 * the same seven-field order. commentTotalNum has no accessor here and is read or written as a
 * public field.
 */
package com.torbedor.iReader.read.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.RoundingMode;
import java.text.NumberFormat;

public class CircleInfo implements Parcelable {
    public int topicNum;
    public int replyNum;
    /**
     * fansNum is a string, unlike the other counts, and is passed through as is with no
     * formatting.
     */
    public String fansNum;
    public String circleId;
    public String url;
    public int totalNum;
    public int commentTotalNum;

    /**
     * Below 10000 the plain integer is returned, so 9999 gives "9999". From 10000 on, the count is
     * divided by 10000 and shown with at most one decimal, rounded half up, with 万 appended: 12345
     * gives "1.2万", 19999 gives "2万" and 10000 gives "1万". The default-locale NumberFormat chooses
     * the decimal separator.
     */
    public String formatCommentTotal() {
        if (commentTotalNum >= 10000) {
            NumberFormat format = NumberFormat.getNumberInstance();
            format.setMaximumFractionDigits(1);
            format.setRoundingMode(RoundingMode.HALF_UP);
            double tenThousands = commentTotalNum * 1.0 / 10000;
            return format.format(tenThousands) + "万";
        }else {
            return String.valueOf(commentTotalNum);
        }
    }

    public String getUrl() {
        return url;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public int getTopicNum() {
        return topicNum;
    }

    public String getFansNum() {
        return fansNum;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setReplyNum(int replyNum) {
        this.replyNum = replyNum;
    }

    public void setTopicNum(int topicNum) {
        this.topicNum = topicNum;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public void setFansNum(String fansNum) {
        this.fansNum = fansNum;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.topicNum);
        dest.writeInt(this.replyNum);
        dest.writeString(this.fansNum);
        dest.writeString(this.circleId);
        dest.writeString(this.url);
        dest.writeInt(this.totalNum);
        dest.writeInt(this.commentTotalNum);
    }

    public CircleInfo() {
    }

    protected CircleInfo(Parcel in) {
        this.topicNum = in.readInt();
        this.replyNum = in.readInt();
        this.fansNum = in.readString();
        this.circleId = in.readString();
        this.url = in.readString();
        this.totalNum = in.readInt();
        this.commentTotalNum = in.readInt();
    }

    public static final Creator<CircleInfo> CREATOR = new Creator<CircleInfo>() {
        @Override public CircleInfo createFromParcel(Parcel source) {return new CircleInfo(source);}

        @Override public CircleInfo[] newArray(int size) {return new CircleInfo[size];}
    };
}
