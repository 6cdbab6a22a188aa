/*
 * Holds one book's display and author data, filled through setters by BookDetailBean's book-info
 * parser and read through getters and derived helpers. canFollowAuthor combines isAuthorFollowed,
 * hasAuthorDJUsr and a comparison with the current user name to decide whether following is
 * offered. getBookInfoText joins category, status and word count into one line. Parceling writes
 * the scalars, then a hand-counted tag list, then the alias names, and the Parcel constructor must
 * read them back in that order.
 */
package com.torbedor.iReader.read.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.torbedor.iReader.plugin.PluginRely;

import java.util.ArrayList;
import java.util.List;

public class CardBookInfoBean implements Parcelable {
    private String bookId;
    private String bookName;
    private String picUrl;
    private String author;
    private String completeState;
    private String wordCount;
    private String activePrice;
    private boolean memberBookFlag;
    private String subCategory;
    private int authorId;
    private String authorDJUsr;
    private int authorFollowStatus;
    private String authorAvatar;
    /**
     * Placed between the parts of getBookInfoText, with a space on each side.
     */
    private static final String SEPARATION_DOT = " · ";
    private List<TagBean> mTagList;
    private ArrayList<String> mAliasNameList;

    public CardBookInfoBean() {
    }

    public void setAuthorDJUsr(String authorDJUsr) {
        this.authorDJUsr = authorDJUsr;
    }

    public void setCompleteState(String completeState) {
        this.completeState = completeState;
    }

    public void setMemberBookFlag(boolean memberBookFlag) {
        this.memberBookFlag = memberBookFlag;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public void setWordCount(String wordCount) {
        this.wordCount = wordCount;
    }

    public void setTagList(List<TagBean> tagList) {
        mTagList = tagList;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setAuthorFollowStatus(int authorFollowStatus) {
        this.authorFollowStatus = authorFollowStatus;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public void setAliasNameList(ArrayList<String> aliasNameList) {
        mAliasNameList = aliasNameList;
    }

    public void setAuthorAvatar(String authorAvatar) {
        this.authorAvatar = authorAvatar;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setActivePrice(String activePrice) {
        this.activePrice = activePrice;
    }

    public boolean isMemberBookFlag() {
        return memberBookFlag;
    }

    public String getActivePrice() {
        return activePrice;
    }

    public int getAuthorFollowStatus() {
        return authorFollowStatus;
    }

    public int getAuthorId() {
        return authorId;
    }

    public String getAuthorDJUsr() {
        return authorDJUsr;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorAvatar() {
        return authorAvatar;
    }

    public ArrayList<String> getAliasNameList() {
        return mAliasNameList;
    }

    /**
     * Returns false when authorDJUsr equals the name PluginRely.getUserName returns, so users are
     * not offered to follow themselves. Otherwise it returns true only if the author is not yet
     * followed and authorDJUsr is non-empty, so a null authorDJUsr gives false either way.
     */
    public boolean canFollowAuthor() {
        boolean isSelf = TextUtils.equals(authorDJUsr, PluginRely.getUserName());
        if (isSelf) {
            return false;
        }
        return !isAuthorFollowed() && hasAuthorDJUsr();
    }

    public String getBookName() {
        return bookName;
    }

    public boolean isAuthorFollowed() {
        // Status 3 and 4 count as followed; every other value, including the default 0, does not.
        switch (authorFollowStatus) {
            case 3:
            case 4:
                return true;
            default:
                return false;
        }
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public boolean hasAuthorInfo() {
        // True with a non-empty authorDJUsr or a positive authorId; an absent authorId parses to 0
        // and does not count.
        return !TextUtils.isEmpty(authorDJUsr) || authorId > 0;
    }

    public boolean hasAuthorDJUsr() {
        return !TextUtils.isEmpty(authorDJUsr);
    }

    public List<TagBean> getTagList() {
        return mTagList;
    }

    public String getBookInfoText() {
        // Joins the non-empty parts with SEPARATION_DOT, adding it only when text already
        // precedes. Example: subCategory "玄幻", completeState "Y" and wordCount "120万字" give "玄幻 ·
        // 完结 · 120万字"; with no subCategory the text starts at "完结". The status part is never
        // empty, so it always appears.
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(getSubCategory())) {
            stringBuilder.append(getSubCategory());
        }
        if (!TextUtils.isEmpty(getCompleteStateText())) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(SEPARATION_DOT);
            }
            stringBuilder.append(getCompleteStateText());
        }
        if (!TextUtils.isEmpty(getWordCount())) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(SEPARATION_DOT);
            }
            stringBuilder.append(getWordCount());
        }
        return stringBuilder.toString();
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getWordCount() {
        return wordCount;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public String getCompleteStateText() {
        // Only the exact string "Y" means finished; null, "" or any other value yields 连载中.
        boolean completeState = TextUtils.equals("Y", this.completeState);
        return completeState ? "完结" : "连载中";
    }

    public String getBookId() {
        return bookId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bookId);
        dest.writeString(this.bookName);
        dest.writeString(this.picUrl);
        dest.writeString(this.author);
        dest.writeString(this.completeState);
        dest.writeString(this.wordCount);
        dest.writeString(this.activePrice);
        dest.writeString(this.subCategory);
        dest.writeInt(this.authorId);
        dest.writeString(this.authorDJUsr);
        dest.writeInt(this.authorFollowStatus);
        dest.writeString(this.authorAvatar);
        // Written as an int 1 or 0; the reader treats only 1 as true.
        dest.writeInt(this.memberBookFlag ? 1 : 0);
        // Tags are counted by hand and each TagBean writes itself inline, so TagBean's
        // writeToParcel and its Parcel constructor must cover the same fields. A null list and an
        // empty list both write 0.
        if (mTagList == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(mTagList.size());
            for (TagBean tagBean : mTagList) {
                tagBean.writeToParcel(dest, flags);
            }
        }
        // A null alias list is written as a marker that createStringArrayList turns back into
        // null.
        dest.writeStringList(this.mAliasNameList);

    }

    protected CardBookInfoBean(Parcel in) {
        this.bookId = in.readString();
        this.bookName = in.readString();
        this.picUrl = in.readString();
        this.author = in.readString();
        this.completeState = in.readString();
        this.wordCount = in.readString();
        this.activePrice = in.readString();
        this.subCategory = in.readString();
        this.authorId = in.readInt();
        this.authorDJUsr = in.readString();
        this.authorFollowStatus = in.readInt();
        this.authorAvatar = in.readString();
        this.memberBookFlag = in.readInt() == 1;
        int size = in.readInt();
        // With size 0, mTagList stays null, so an empty list comes back from the Parcel as null.
        if (size > 0) {
            mTagList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                mTagList.add(new TagBean(in));
            }
        }
        this.mAliasNameList = in.createStringArrayList();

    }

    /**
     * Parcel readers use this to rebuild the bean through the protected constructor.
     */
    public static final Parcelable.Creator<CardBookInfoBean> CREATOR = new Parcelable.Creator<CardBookInfoBean>() {
        @Override
        public CardBookInfoBean createFromParcel(Parcel source) {
            return new CardBookInfoBean(source);
        }

        @Override
        public CardBookInfoBean[] newArray(int size) {
            return new CardBookInfoBean[size];
        }
    };
}
