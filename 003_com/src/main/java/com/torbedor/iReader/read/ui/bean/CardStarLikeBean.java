/*
 * Holds the star score, read count and visibility flag for a book card, and turns them into
 * display values. buildReadSpan joins the read count and its description into one styled string.
 * getStarScoreText and getStarRating derive text and a bucketed rating from mStarScore. The bean
 * travels between components as a Parcelable, so writeToParcel and the Parcel constructor must
 * handle the six fields in the same order.
 */
package com.torbedor.iReader.read.ui.bean;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class CardStarLikeBean implements Parcelable {
    public double mStarScore;
    public int mStarStyle;
    public String mReadNum;
    public String mReadNumDesc;
    public String mScoreMark;

    /**
     * Defaults to true. It changes only through setShow or when read back from a Parcel.
     */
    private boolean isShow = true;

    public CardStarLikeBean() {
    }

    /**
     * Joins mReadNum and mReadNumDesc with one space when the description is non-empty, then
     * applies size, bold and color only to the mReadNum part. For example, "120" and "reads" give
     * "120 reads", with the spans covering characters 0 to 3. The method returns null when the
     * joined text is empty.
     */
    public SpannableString buildReadSpan(int color) {
        String content = TextUtils.isEmpty(mReadNumDesc) ? mReadNum : mReadNum + " " + mReadNumDesc;
        if (TextUtils.isEmpty(content)) return null;
        int endIndex = mReadNum.length();
        SpannableString ss = new SpannableString(content);
        // The true flag makes 24 a dip size. INCLUSIVE_EXCLUSIVE means text inserted at the start
        // of the span takes the style, while text inserted at its end does not.
        ss.setSpan(new AbsoluteSizeSpan(24, true), 0, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(color), 0, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public String getStarScoreText() {
        // A zero or negative score shows as "--". Any other score is printed by String.valueOf, so
        // 8.0 becomes "8.0".
        return mStarScore <= 0 ? "--" : String.valueOf(mStarScore);
    }

    /**
     * Maps the score into fixed buckets: 0 or below gives 0, below 7.5 gives 7.5, below 8.5 gives
     * 8, below 9 gives 9 and anything else gives 10. For example, 8.7 falls in the third bucket
     * and returns 9.0.
     */
    public float getStarRating() {
        if(mStarScore <= 0){
            return 0;
        }
        if (mStarScore < 7.5)
            return 7.5f;
        else if(mStarScore < 8.5){
            return 8f;
        } else if (mStarScore < 9){
            return 9.0f;
        } else {
            return 10f;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.mStarScore);
        dest.writeInt(this.mStarStyle);
        dest.writeString(this.mReadNum);
        dest.writeString(this.mReadNumDesc);
        dest.writeString(this.mScoreMark);
        dest.writeByte(this.isShow ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Reordering one side without
     * the other shifts every following value.
     */
    protected CardStarLikeBean(Parcel in) {
        this.mStarScore = in.readDouble();
        this.mStarStyle = in.readInt();
        this.mReadNum = in.readString();
        this.mReadNumDesc = in.readString();
        this.mScoreMark = in.readString();
        this.isShow = in.readByte() != 0;
    }

    public static final Parcelable.Creator<CardStarLikeBean> CREATOR = new Parcelable.Creator<CardStarLikeBean>() {
        @Override
        public CardStarLikeBean createFromParcel(Parcel source) {
            return new CardStarLikeBean(source);
        }

        @Override
        public CardStarLikeBean[] newArray(int size) {
            return new CardStarLikeBean[size];
        }
    };
}
