/*
 * Carries the counts and link for a discussion circle and formats the book-review count for
 * display. getCommentTotalText shortens large review counts into units of 10000. The class is
 * Parcelable, and writeToParcel and the Parcel constructor handle the seven fields in one shared
 * order.
 */
package com.torbedor.iReader.read.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.RoundingMode;
import java.text.NumberFormat;

public class CircleInfo implements Parcelable {
    public int topicNum;//帖子数量
    public int replyNum;
    /**
     * Stored as a String, unlike the other counts, so it is passed along as given and never
     * formatted here.
     */
    public String fansNum;//粉丝数量
    public String circleId;//圈子id
    public String url;//圈子详情
    public int totalNum;
    public int commentTotalNum;//书评数


    public CircleInfo() {
    }

    public String getFansNum() {
        return fansNum;
    }

    public int getTopicNum() {
        return topicNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public void setFansNum(String fansNum) {
        this.fansNum = fansNum;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Counts below 10000 return their plain digits. Larger counts are divided by 10000, formatted
     * with at most one fraction digit using HALF_UP rounding, and given the 万 suffix. For example,
     * 12345 gives 1.2345 and then "1.2万". 15000 gives "1.5万", and 10000 gives "1万" because the
     * number instance drops the trailing zero.
     */
    public String getCommentTotalText() {
        if (commentTotalNum >= 10000) {
            // getNumberInstance uses the default locale, so grouping separators can appear. In a
            // comma-grouping locale, 123456789 gives "12,345.7万".
            NumberFormat nf = NumberFormat.getNumberInstance();
            nf.setMaximumFractionDigits(1);
            nf.setRoundingMode(RoundingMode.HALF_UP);
            double num = commentTotalNum;
            double totalNum = 1.0 * num / 10000;
            return nf.format(totalNum) + "万";
        }
        return String.valueOf(commentTotalNum);
    }

    public void setTopicNum(int topicNum) {
        this.topicNum = topicNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setReplyNum(int replyNum) {
        this.replyNum = replyNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.topicNum);
        dest.writeInt(this.replyNum);
        dest.writeString(this.fansNum);
        dest.writeString(this.circleId);
        dest.writeString(this.url);
        dest.writeInt(this.totalNum);
        dest.writeInt(this.commentTotalNum);
    }

    /**
     * Must read the fields in the same order as writeToParcel, or the counts and strings land in
     * the wrong fields.
     */
    protected CircleInfo(Parcel in) {
        this.topicNum = in.readInt();
        this.replyNum = in.readInt();
        this.fansNum = in.readString();
        this.circleId = in.readString();
        this.url = in.readString();
        this.totalNum = in.readInt();
        this.commentTotalNum = in.readInt();
    }

    public static final Parcelable.Creator<CircleInfo> CREATOR = new Parcelable.Creator<CircleInfo>() {
        @Override
        public CircleInfo createFromParcel(Parcel source) {
            return new CircleInfo(source);
        }

        @Override
        public CircleInfo[] newArray(int size) {
            return new CircleInfo[size];
        }
    };
}
