/*
 * Holds counts, ids and a url for a circle, exposed both as public fields and through accessors,
 * and parcels all seven fields. Its one derived value is the comment count text, which switches to
 * a 万-suffixed short form at ten thousand.
 */
package com.torbedor.iReader.read.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.RoundingMode;
import java.text.NumberFormat;

public class CircleInfo implements Parcelable {
    public int topicNum;
    public int replyNum;
    public String fansNum;
    public String circleId;
    public int totalNum;
    public String url;
    /**
     * Public field with no accessor; it is parceled and is the only input to getCommentCountText.
     */
    public int commentTotalNum;

    public String getCircleId() {
        return circleId;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTopicNum(int topicNum) {
        this.topicNum = topicNum;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public void setReplyNum(int replyNum) {
        this.replyNum = replyNum;
    }

    public void setFansNum(String fansNum) {
        this.fansNum = fansNum;
    }

    public String getUrl() {
        return url;
    }

    public int getTopicNum() {
        return topicNum;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public String getFansNum() {
        return fansNum;
    }

    /**
     * Below 10000 the exact number is printed; from 10000 up the count is divided by 10000 and
     * rounded half up to at most one decimal, e.g. 12345 gives "1.2万", 15550 gives "1.6万" and
     * 20000 gives "2万".
     */
    public String getCommentCountText() {
        if (commentTotalNum >= 10000) {
            // Uses the default locale, so the decimal separator and digit grouping follow the
            // device settings.
            NumberFormat numberInstance = NumberFormat.getNumberInstance();
            numberInstance.setMaximumFractionDigits(1);
            numberInstance.setRoundingMode(RoundingMode.HALF_UP);
            return numberInstance.format((double) commentTotalNum * 1.0d / 10000.0d) + "万";
        } else return String.valueOf(commentTotalNum);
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

    public CircleInfo() {
    }

    /**
     * Reads in writeToParcel's order, where url comes before totalNum; both methods must change
     * together.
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
