/*
 * Holds a star rating, its remark and a read count for display. The score is turned into text or
 * into a rounded-up star level, and the read count is styled as a SpannableString. It is a
 * Parcelable whose writeToParcel and Parcel constructor share one fixed field order.
 */
package com.torbedor.iReader.read.ui.bean;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class CardStarLikeBean implements Parcelable {
    /**
     * 평점
     */
    public double mStarScore;
    /**
     * 평점에 대한 평가
     */
    public String mScoreMark;
    /**
     * 판독 수
     */
    public String mReadNum;
    public String mReadNumDesc;
    public int mStarStyle;
    /**
     * 표시 여부
     */
    private boolean isShow = true;

    public CardStarLikeBean() {
    }

    public String getStarScoreText() {
        // A score of 0 or below, including an unset one, shows as "--". Otherwise Java's double
        // text is used, so a score of 8 shows as "8.0".
        if (mStarScore <= 0) {
            return "--";
        } else {
            return String.valueOf(mStarScore);
        }
    }

    /**
     * isShow starts true, so a bean counts as shown until setShow(false) is called; the flag also
     * travels through the Parcel.
     */
    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    /**
     * mReadNum is drawn bold, at 24dip and in the given colour, followed by a space and
     * mReadNumDesc when it is non-empty. mReadNum must be non-null, since its length bounds the spans.
     */
    public SpannableString buildReadNumSpan(int color) {
        String v = TextUtils.isEmpty(mReadNumDesc) ? mReadNum : mReadNum + " " + mReadNumDesc;
        // Null comes back only when the description is empty and mReadNum is null or empty; a
        // non-empty description always yields text.
        if (TextUtils.isEmpty(v))
            return null;
        // The spans cover only the mReadNum part. For "120" and "reads" the text is "120 reads",
        // and the styling runs over indexes 0 to 3.
        int temp = mReadNum.length();
        SpannableString spannableString = new SpannableString(v);
        spannableString.setSpan(new AbsoluteSizeSpan(24, true), 0, temp, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, temp, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(color), 0, temp, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 按评分区间换算星级，未评分返回 0
     */
    public float getStarLevel() {
        if (mStarScore <= 0) {
            return 0;
        }
        // The buckets map scores upward: 6.0 gives 7.5, 8.0 gives 8, 8.7 gives 9, and anything
        // from 9.0 up gives 10.
        if (mStarScore < 7.5) {
            return 7.5f;
        }
        if (mStarScore < 8.5) {
            return 8f;
        }
        if (mStarScore < 9.0) {
            return 9f;
        }
        return 10f;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads back in this same order; reordering one side alone shifts
        // every later field.
        dest.writeDouble(this.mStarScore);
        dest.writeInt(this.mStarStyle);
        dest.writeString(this.mReadNum);
        dest.writeString(this.mReadNumDesc);
        dest.writeString(this.mScoreMark);
        dest.writeByte(this.isShow ? (byte) 1 : (byte) 0);
    }

    protected CardStarLikeBean(Parcel in) {
        this.mStarScore = in.readDouble();
        this.mStarStyle = in.readInt();
        this.mReadNum = in.readString();
        this.mReadNumDesc = in.readString();
        this.mScoreMark = in.readString();
        this.isShow = in.readByte() != 0;
    }

    public static final Creator<CardStarLikeBean> CREATOR = new Creator<CardStarLikeBean>() {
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
