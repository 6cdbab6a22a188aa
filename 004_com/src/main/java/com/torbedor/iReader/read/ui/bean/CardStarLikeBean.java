/*
 * Carries a star score, a read count with its description and a show flag, and turns them into
 * display values: a bucketed star rating, a score string and a read-count text whose number part
 * is styled. As a Parcelable it writes its six fields in one fixed order in writeToParcel and
 * reads them back in that order in the Parcel constructor.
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

public class CardStarLikeBean implements Parcelable  {
    public double mStarScore;
    public int mStarStyle;
    public String mReadNum;
    public String mReadNumDesc;
    public String mScoreMark;
    /**
     * Starts true; it has no getter, but it is carried through the parcel as one byte.
     */
    private boolean isShow = true;

    public CardStarLikeBean() {
    }

    /**
     * Buckets the score instead of scaling it: 0 or less gives 0, below 7.5 gives 7.5, below 8.5
     * gives 8, below 9 gives 9, anything else 10; e.g. 8.7 gives 9 and 9.0 gives 10.
     */
    public float getStarRating() {
        if (mStarScore <= 0) return 0;
        else if (mStarScore < 7.5d) {
            return 7.5f;
        } else if (mStarScore < 8.5d) {
            return 8f;
        } else if (mStarScore < 9d) {
            return 9f;
        } else return 10f;
    }

    public void setShow(boolean show){
        isShow = show;
    }

    public SpannableString buildReadNumText(int color) {
        String realText = TextUtils.isEmpty(mReadNumDesc) ? mReadNum : mReadNum + " " + mReadNumDesc;
        // Returns null when mReadNum is null, even if a description is set, and also when the
        // joined text is empty.
        if (mReadNum == null || TextUtils.isEmpty(realText)) return null;

        // All three spans cover only the first len characters, so for mReadNum "12" and
        // description "reads" the text is "12 reads" and only "12" becomes 24dp, bold and the
        // given color.
        int len = mReadNum.length();
        SpannableString spanStr = new SpannableString(realText);

        AbsoluteSizeSpan span = new AbsoluteSizeSpan(24, true);
        spanStr.setSpan(span, 0, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        StyleSpan boldStyleSpan = new StyleSpan(Typeface.BOLD);
        spanStr.setSpan(boldStyleSpan, 0, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        spanStr.setSpan(colorSpan, 0, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanStr;
    }

    public String getScoreText () {
        // Scores of 0 or below show as "--"; others print as a double, so 8 shows as "8.0".
        return mStarScore <= 0 ? "--" : String.valueOf(mStarScore);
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
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every later value.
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
