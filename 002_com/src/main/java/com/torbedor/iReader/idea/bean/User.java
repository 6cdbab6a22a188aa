/*
 * Describes a note's author: name, nick, avatar and avatar frame strings, a level and a VIP flag.
 * It has setters and getters and Android Parcel support, so it can travel inside a Note.
 */
package com.torbedor.iReader.idea.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable {
    private String name;
    private String avatarFrame;
    /**
     * avatar and nick are public, so they may also be set directly without the setters.
     */
    public String avatar;
    public String nick;
    private int level;
    private boolean is_vip;

    public String getAvatarFrame() {
        return avatarFrame;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAvatarFrame(String avatarFrame) {
        this.avatarFrame = avatarFrame;
    }

    public boolean isVip() {
        return is_vip;
    }

    public String getName() {
        return name;
    }

    public String getNick() {
        return nick;
    }

    public int getLevel() {
        return level;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setVip(boolean is_vip) {
        this.is_vip = is_vip;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is name, avatar, nick, level, the VIP byte, then avatarFrame last; the Parcel
        // constructor reads in this same order, which is not the declaration order.
        dest.writeString(this.name);
        dest.writeString(this.avatar);
        dest.writeString(this.nick);
        dest.writeInt(this.level);
        // The boolean goes out as one byte, 1 for true and 0 for false.
        dest.writeByte(this.is_vip ? (byte) 1 : (byte) 0);
        dest.writeString(this.avatarFrame);
    }

    public User() {
    }

    protected User(Parcel in) {
        this.name = in.readString();
        this.avatar = in.readString();
        this.nick = in.readString();
        this.level = in.readInt();
        // Any non-zero byte reads back as true.
        this.is_vip = in.readByte() != 0;
        this.avatarFrame = in.readString();
    }

    /**
     * Note's Parcel constructor rebuilds its user through this creator.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
