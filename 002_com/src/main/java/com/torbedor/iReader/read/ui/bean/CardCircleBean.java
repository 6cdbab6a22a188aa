/*
 * Holds one circle post card: ids and counters, author profile fields, post text and links, an
 * optional nested CircleInfo, and view flags. A bean is built empty or from a JSONObject through
 * parseJson. It moves between Android components as a Parcelable, so writeToParcel and the
 * protected Parcel constructor must stay in step field by field. parseJson and the Parcel each
 * fill a different subset of fields, so which fields hold values depends on how the instance was
 * made.
 */
package com.torbedor.iReader.read.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;

import org.json.JSONObject;

public class CardCircleBean implements Parcelable {
    public boolean isShowVoteLayout;//是否显示投票布局

    public String bookId;
    public String id;
    public boolean liked;
    public String name;
    public int likeNum;
    public int replyNum;
    public boolean isAuthor;
    public boolean isAdmin;
    public float vote;

    public String usr;
    public String nick;
    public boolean isVip;
    public String level;
    public boolean isV;
    public String vType;
    public String source;
    public String ts;
    public String content;

    public int commentSwitch;
    public String currentAccountCreated;
    public int currentAccountVote;
    public String url;
    public String avatar;
    public String spaceUrl;

    public String sUrl;
    public CircleInfo circleInfo;

    public boolean isShowTopLayout;
    public boolean isShowBottomLayout;
    public String avatarFrame;

    /**
     * Neither parseJson nor the Parcel round trip sets position or mContentSpanned, so a bean
     * rebuilt from a Parcel holds 0 and null here.
     */
    public int position;
    public Spanned mContentSpanned;

    public CardCircleBean() {}

    /**
     * A null json leaves every field at its Java default, because parseJson returns at once.
     */
    public CardCircleBean(JSONObject json) {
        parseJson(json);
    }

    /**
     * Uses the org.json opt getters, so a missing key gives an empty string, false or 0 instead of
     * throwing. bookId, circleInfo, commentSwitch, currentAccountCreated, currentAccountVote and
     * the layout flags are not touched, so parsing into an existing bean keeps their old values.
     */
    public void parseJson(JSONObject json) {
        if (json == null){
            return;
        }
        id = json.optString("id");
        liked = json.optBoolean("liked");
        name = json.optString("name");
        likeNum = json.optInt("likeNum");
        replyNum = json.optInt("replyNum");
        isAuthor = json.optBoolean("isAuthor");
        isAdmin = json.optBoolean("isAdmin");
        // optDouble yields NaN for a missing or non-numeric vote, and the cast keeps it NaN as a
        // float.
        vote = (float) json.optDouble("vote");
        usr = json.optString("usr");
        nick = json.optString("nick");
        isVip = json.optBoolean("isVip");
        level = json.optString("level");
        isV = json.optBoolean("isV");
        vType = json.optString("vType");
        source = json.optString("source");
        ts = json.optString("ts");
        content = json.optString("content");
        avatar = json.optString("avatar");
        avatarFrame = json.optString("avatarFrame");
        spaceUrl = json.optString("spaceUrl");
        url = json.optString("url");
        sUrl = json.optString("sUrl");
        nick = json.optString("nick");
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Booleans go out as one byte, 1 or 0. isShowVoteLayout, commentSwitch, position and
     * mContentSpanned are not written, so they come back at their defaults after unparceling.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bookId);
        dest.writeString(this.id);
        dest.writeByte(this.liked ? (byte) 1 : (byte) 0);
        dest.writeString(this.name);
        dest.writeInt(this.likeNum);
        dest.writeInt(this.replyNum);
        dest.writeByte(this.isAuthor ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAdmin ? (byte) 1 : (byte) 0);
        dest.writeString(this.usr);
        dest.writeString(this.source);
        dest.writeString(this.content);
        dest.writeString(this.avatar);
        dest.writeString(this.avatarFrame);
        dest.writeString(this.spaceUrl);
        dest.writeString(this.url);
        dest.writeByte(this.isVip ? (byte) 1 : (byte) 0);
        dest.writeString(this.level);
        dest.writeByte(this.isV ? (byte) 1 : (byte) 0);
        dest.writeString(this.vType);
        dest.writeString(this.ts);
        dest.writeFloat(this.vote);
        dest.writeString(this.sUrl);
        dest.writeString(this.nick);
        // The nested CircleInfo writes itself through its own writeToParcel; a null circleInfo is
        // written as a null marker and read back as null.
        dest.writeParcelable(this.circleInfo, flags);
        dest.writeByte(this.isShowTopLayout ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShowBottomLayout ? (byte) 1 : (byte) 0);
        dest.writeInt(this.currentAccountVote);
        dest.writeString(this.currentAccountCreated);
    }

    protected CardCircleBean(Parcel in) {
        this.bookId = in.readString();
        this.id = in.readString();
        this.liked = in.readByte() != 0;
        this.name = in.readString();
        this.likeNum = in.readInt();
        this.replyNum = in.readInt();
        this.isAuthor = in.readByte() != 0;
        this.isAdmin = in.readByte() != 0;
        this.usr = in.readString();
        this.source = in.readString();
        this.content = in.readString();
        this.avatar = in.readString();
        this.avatarFrame = in.readString();
        this.spaceUrl = in.readString();
        this.url = in.readString();
        this.isVip = in.readByte() != 0;
        this.level = in.readString();
        this.isV = in.readByte() != 0;
        this.vType = in.readString();
        this.ts = in.readString();
        this.vote = in.readFloat();
        this.sUrl = in.readString();
        this.nick = in.readString();
        // CircleInfo's class loader lets the Parcel find its CREATOR when it rebuilds the nested
        // object.
        this.circleInfo = in.readParcelable(CircleInfo.class.getClassLoader());
        this.isShowTopLayout = in.readByte() != 0;
        this.isShowBottomLayout = in.readByte() != 0;
        this.currentAccountVote = in.readInt();
        this.currentAccountCreated = in.readString();
    }

    public static final Creator<CardCircleBean> CREATOR = new Creator<CardCircleBean>() {
        @Override public CardCircleBean createFromParcel(Parcel source) {return new CardCircleBean(source);}

        @Override public CardCircleBean[] newArray(int size) {return new CardCircleBean[size];}
    };
}
