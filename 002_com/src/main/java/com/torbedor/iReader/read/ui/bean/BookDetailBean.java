/*
 * Turns a book-detail response string into one Parcelable object and formats numbers for display.
 * parseBookDetail is the entry point: it checks the response envelope, then hands each section of
 * the body to a private parser that fills the public fields. isValid becomes true only when a
 * bookInfo section is present. The format methods all go through buildStyledText, which styles the
 * number part and appends a unit. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order, including a hand-written layout for VideoInfo.
 */
package com.torbedor.iReader.read.ui.bean;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;

import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookDetailBean implements Parcelable {
    /**
     * Set true only by parseBookDetail when the body carries bookInfo; each early failure there
     * sets it false.
     */
    public boolean isValid = false;
    public String desc;
    public String reDesc;
    public CardStarLikeBean attribute;
    public CircleInfo circleInfo;
    public CardCircleBean cardCircleBean;
    public List<CardCircleBean> cardCircleBeanList;
    /**
     * Copied from the body's commentSwitch; only the value 1 lets the comment list be parsed, and
     * any other value clears both circle card fields.
     */
    public int commentSwitch;
    public BookNavigationBean mNavigationBean;
    public VideoInfo mVideoInfo;
    public CardBookInfoBean mCardBookInfoBean;
    public String mSubCategory;

    public BookDetailBean() {
    }

    /**
     * 解析圈子信息
     */
    private void parseCircleInfo(JSONObject contentJson) {
        // The circleInfo block is optional; when present, a fresh CardCircleBean is created and
        // shares the same CircleInfo instance with the circleInfo field.
        JSONObject circleInfoJson = contentJson.optJSONObject("circleInfo");
        CircleInfo circleInfo;
        if (circleInfoJson != null) {
            cardCircleBean = new CardCircleBean();
            circleInfo = new CircleInfo();
            circleInfo.topicNum = circleInfoJson.optInt("topicNum");
            circleInfo.replyNum = circleInfoJson.optInt("replyNum");
            circleInfo.totalNum = circleInfoJson.optInt("totalNum");
            circleInfo.commentTotalNum = circleInfoJson.optInt("commentTotalNum");
            circleInfo.fansNum = circleInfoJson.optString("fansNum");
            circleInfo.circleId = circleInfoJson.optString("circleId");
            circleInfo.url = circleInfoJson.optString("url");
            this.circleInfo = circleInfo;
            cardCircleBean.circleInfo = circleInfo;
        }
        JSONArray array = contentJson.optJSONArray("list");
        if (array != null && array.length() > 0) {
            // The full card list is built only when the ABTestUtil switch is on; when it is off,
            // only the first entry below is used.
            if (ABTestUtil.isShowNewIntroductionPage()) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    if (jsonObject != null) {
                        // Created on the first object entry, so absent or non-object entries alone
                        // add nothing.
                        if (cardCircleBeanList == null) {
                            cardCircleBeanList = new ArrayList<>();
                        }
                        CardCircleBean cardCircleBean = new CardCircleBean(jsonObject);
                        cardCircleBeanList.add(cardCircleBean);
                    }
                }
            }
            // The first entry always fills the single cardCircleBean: it is parsed into the bean
            // built above, so that bean's circleInfo is kept, or it constructs a new bean when no
            // circleInfo block came.
            JSONObject object = array.optJSONObject(0);
            if (cardCircleBean == null) {
                cardCircleBean = new CardCircleBean(object);
            } else {
                cardCircleBean.parseJson(object);
            }
        }
    }

    private void parseNavigation(JSONObject contentJson) {
        // Absent keys become empty strings, since optString returns "" for missing names.
        BookNavigationBean book = new BookNavigationBean();
        book.url = contentJson.optString("url");
        book.desc = contentJson.optString("desc");
        book.urlNew = contentJson.optString("urlNew");
        book.descNew = contentJson.optString("descNew");
        book.recTagId = contentJson.optString("recTagId");
        book.recTagName = contentJson.optString("recTagName");
        this.mNavigationBean = book;
    }

    private void parseBookInfo(JSONObject jsonObject) {
        // Each call replaces any earlier CardBookInfoBean; absent string keys become "", absent
        // ints 0, and memberBookFlag defaults to false.
        this.mCardBookInfoBean = new CardBookInfoBean();
        this.mCardBookInfoBean.setBookId(jsonObject.optString("bookId"));
        this.mCardBookInfoBean.setBookName(jsonObject.optString("bookName"));
        this.mCardBookInfoBean.setPicUrl(jsonObject.optString("picUrl"));
        this.mCardBookInfoBean.setAuthor(jsonObject.optString("author"));
        this.mCardBookInfoBean.setCompleteState(jsonObject.optString("completeState"));
        this.mCardBookInfoBean.setWordCount(jsonObject.optString("wordCount"));
        this.mCardBookInfoBean.setSubCategory(jsonObject.optString("subCategory"));
        this.mCardBookInfoBean.setAuthorId(jsonObject.optInt("authorId"));
        this.mCardBookInfoBean.setAuthorDJUsr(jsonObject.optString("authorDJUsr"));
        this.mCardBookInfoBean.setAuthorFollowStatus(jsonObject.optInt("authorFollowStatus"));
        this.mCardBookInfoBean.setAuthorAvatar(jsonObject.optString("authorAvatar"));
        this.mCardBookInfoBean.setMemberBookFlag(jsonObject.optBoolean("memberBookFlag", false));
        // desc and reDesc are kept on this bean, not on mCardBookInfoBean.
        desc = jsonObject.optString("desc");
        reDesc = jsonObject.optString("reDesc");

        // Only activePrice is taken from priceInfo; without that block it stays null.
        JSONObject priceInfoObj = jsonObject.optJSONObject("priceInfo");
        if (priceInfoObj != null) {
            this.mCardBookInfoBean.setActivePrice(priceInfoObj.optString("activePrice"));
        }
        JSONObject attributeJson = jsonObject.optJSONObject("attribute");
        if (attributeJson != null) {
            attribute = new CardStarLikeBean();
            // optDouble yields NaN when star is absent, unlike the int and string reads, which
            // fall back to 0 and "".
            attribute.mStarScore = attributeJson.optDouble("star");
            attribute.mStarStyle = attributeJson.optInt("starStyle");
            attribute.mScoreMark = attributeJson.optString("scoreMark");
            attribute.mReadNum = attributeJson.optString("readNum");
            attribute.mReadNumDesc = attributeJson.optString("readNumDesc");
        }
        JSONArray tabListArray = jsonObject.optJSONArray("tagInfo");
        if (tabListArray != null && tabListArray.length() > 0) {
            // Each tagInfo entry becomes a TagBean in array order; the list is set only when the
            // array has at least one entry.
            List<TagBean> tagList = new ArrayList<>();
            int length = tabListArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObj = tabListArray.optJSONObject(i);
                TagBean tagBean = new TagBean();
                tagBean.id = jsonObj.optString("id");
                tagBean.name = jsonObj.optString("name");
                tagBean.url = jsonObj.optString("url");
                tagBean.tagId = jsonObj.optString("tagId");
                tagBean.type = jsonObj.optInt("type");

                tagList.add(tagBean);
            }
            this.mCardBookInfoBean.setTagList(tagList);
        }

        JSONArray aliasNameListArray = jsonObject.optJSONArray("alias_name");
        if (aliasNameListArray != null && aliasNameListArray.length() > 0) {
            ArrayList<String> aliasNameList = new ArrayList<>();
            for (int i = 0; i < aliasNameListArray.length(); i++) {
                String name = aliasNameListArray.optString(i);
                // Empty names are dropped before the Util.isEmpty check decides whether the list
                // is stored.
                if (!TextUtils.isEmpty(name)) {
                    aliasNameList.add(name);
                }
            }
            if (!Util.isEmpty(aliasNameList)) {
                this.mCardBookInfoBean.setAliasNameList(aliasNameList);
            }
        }
    }

    /**
     * Styles content at 18 dip bold, then appends unit. Spans marked SPAN_INCLUSIVE_EXCLUSIVE do
     * not grow over text appended at their end, so the unit stays plain unless the ABTestUtil
     * switch gives it its own 14 dip bold spans. Example: content "12.5" and unit "万" give 18 dip
     * over [0,4) and, with the switch on, 14 dip over [4,5).
     */
    private CharSequence buildStyledText(String content, String unit) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
        int length = spannableStringBuilder.length();
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(18, true), 0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(unit);
        if (ABTestUtil.isShowNewIntroductionPage()) {
            int len = unit.length();
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(14, true), length, length + len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), length, length + len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

    private void parseVideoInfo(JSONObject jsonObject) {
        // An absent width or height reads as 0, and an absent url as "".
        String url = jsonObject.optString("url");
        int width = jsonObject.optInt("width");
        int height = jsonObject.optInt("height");
        mVideoInfo = new VideoInfo(url, width, height);
    }

    /**
     * Public entry to buildStyledText for callers that already have the number and the unit apart.
     */
    public CharSequence formatStyledText(String content, String unit) {
        return buildStyledText(content, unit);
    }

    /**
     * Splits on 万 so a unit already in the price is not doubled. "12.3万字" gives amount "12.3" and
     * unit "万字". "12.3万" gives "12.3" and "万", because split drops the trailing empty part. "850"
     * has no 万, so "万" is simply appended.
     */
    public CharSequence formatWanText(String price) {
        String amountText = price;
        String unit = "万";
        if (amountText != null && amountText.contains("万")) {
            String[] priceParts = amountText.split("万");
            amountText = priceParts[0];
            if (priceParts.length > 1) {
                unit = unit + priceParts[1];
            }
        }
        return buildStyledText(amountText, unit);
    }

    public void parseBookDetail(Object data) {
        // Only a non-empty String is accepted; any other object, or null, marks the bean invalid
        // without parsing.
        if (data == null || !(data instanceof String) || TextUtils.isEmpty(data.toString())) {
            isValid = false;
            return;
        }
        try {
            JSONObject json = new JSONObject(data.toString());
            int code = json.optInt("code");
            String msg = json.optString("msg");
            // 0 is the only success code; any other code marks the bean invalid.
            if (code == 0) {
                JSONObject contentJson = json.optJSONObject("body");
                if (contentJson == null) {
                    isValid = false;
                    return;
                }
                // bookInfo alone decides validity; the later sections are parsed whether or not it
                // was present, each only when its own object exists.
                JSONObject jsonObject = contentJson.optJSONObject("bookInfo");
                if (jsonObject != null) {
                    isValid = true;
                    parseBookInfo(jsonObject);
                }
                jsonObject = contentJson.optJSONObject("navigation");
                if (jsonObject != null) {
                    parseNavigation(jsonObject);
                }

                // optInt gives 0 when commentSwitch is missing, which takes the clearing branch.
                commentSwitch = contentJson.optInt("commentSwitch");
                if (commentSwitch == 1) {
                    jsonObject = contentJson.optJSONObject("commentList");
                    if (jsonObject != null) {
                        parseCircleInfo(jsonObject);
                    } else {
                        cardCircleBean = null;
                        cardCircleBeanList = null;
                    }
                } else {
                    cardCircleBean = null;
                    cardCircleBeanList = null;
                }

                jsonObject = contentJson.optJSONObject("videoInfo");
                if (jsonObject != null) {
                    parseVideoInfo(jsonObject);
                }
            } else {
                isValid = false;
            }
        } catch (JSONException e) {
            isValid = false;
            e.printStackTrace();
        }
    }

    public CharSequence formatCentPrice(double price) {
        // String.valueOf keeps Java's double form, so 5 becomes "5.0" and the result reads "5.0分".
        String priceStr = String.valueOf(price);
        String unit = "分";
        return buildStyledText(priceStr, unit);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel stores no field names, so this order must match the Parcel constructor exactly.
        dest.writeByte(this.isValid ? (byte) 1 : (byte) 0);
        dest.writeString(this.desc);
        dest.writeString(this.reDesc);
        dest.writeParcelable(this.attribute, flags);
        dest.writeParcelable(this.circleInfo, flags);
        dest.writeParcelable(this.cardCircleBean, flags);
        // written in the format read back by createTypedArrayList
        dest.writeTypedList(this.cardCircleBeanList);
        dest.writeInt(this.commentSwitch);
        dest.writeParcelable(this.mNavigationBean, flags);
        // VideoInfo is not Parcelable: a flag for null, then its fields.
        dest.writeByte(this.mVideoInfo != null ? (byte) 1 : (byte) 0);
        if (this.mVideoInfo != null) {
            dest.writeString(this.mVideoInfo.url);
            dest.writeInt(this.mVideoInfo.width);
            dest.writeInt(this.mVideoInfo.height);
        }
        dest.writeParcelable(this.mCardBookInfoBean, flags);
        dest.writeString(this.mSubCategory);
    }

    protected BookDetailBean(Parcel in) {
        this.isValid = in.readByte() != 0;
        this.desc = in.readString();
        this.reDesc = in.readString();
        this.attribute = in.readParcelable(CardStarLikeBean.class.getClassLoader());
        this.circleInfo = in.readParcelable(CircleInfo.class.getClassLoader());
        this.cardCircleBean = in.readParcelable(CardCircleBean.class.getClassLoader());
        this.cardCircleBeanList = in.createTypedArrayList(CardCircleBean.CREATOR);
        this.commentSwitch = in.readInt();
        this.mNavigationBean = in.readParcelable(BookNavigationBean.class.getClassLoader());
        // A 0 flag means no VideoInfo fields follow, and mVideoInfo stays null.
        if (in.readByte() != 0) {
            // Java evaluates arguments left to right, so url, width and height are read in the
            // order they were written.
            this.mVideoInfo = new VideoInfo(in.readString(), in.readInt(), in.readInt());
        }
        this.mCardBookInfoBean = in.readParcelable(CardBookInfoBean.class.getClassLoader());
        this.mSubCategory = in.readString();
    }

    /**
     * Parcel readers use this to rebuild the bean through the protected constructor.
     */
    public static final Creator<BookDetailBean> CREATOR = new Creator<BookDetailBean>() {
        @Override
        public BookDetailBean createFromParcel(Parcel source) {
            return new BookDetailBean(source);
        }

        @Override
        public BookDetailBean[] newArray(int size) {
            return new BookDetailBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
