/*
 * Describes one channel tab: its id, display name, URL, content-carrier type and flags, in a form
 * that can be passed between Android components through a Parcel. Equality and hashing depend only
 * on id, so two instances with the same id count as the same channel in lists and hash-based
 * collections. Parcel writing and reading use one fixed field order; extra and mFragmentClient are
 * not carried, so a copy rebuilt from a Parcel has them null.
 */
package com.torbedor.iReader.bookLibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.torbedor.iReader.ui.fragment.base.FragmentClient;

public class Channel implements Parcelable, Cloneable {
    /**
     * Key names as plain strings; nothing in this class reads them itself.
     */
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String URL = "url";
    public static final String EXTRA = "extra";
    public static final String TYPE = "type";
    public static final String IS_EDIT = "isEdit";
    public static final String SHOW_NEW_ICON = "showNewIcon";
    public static final String SORT_INDEX = "sortIndex";
    public static final String PREFERENCE = "preferenceKey";
    public static final String ISNATIVE = "isNative";
    /********
     * 内容类型：
     * Fragment:channel 原有的默认类型
     * Fragment:video 扩展其他自定义内容载体Fragment，比如视频类型
     ******/
    public static final String TYPE_CHANNEL = "channel";
    public static final String TYPE_VIDEO = "video";

    public String id;

    public String name;

    public String url;
    public String type;// fragment 的类型，channel,video
    public boolean isEditable;
    public boolean showNewIcon;
    public int sortIndex; // 排序
    public int preference;//偏好
    public boolean isNative; // 是否是原生页面
    /******
     * 这个成员不写入 Parcel。
     ****/
    public String extra;

    /**
     * Client for the fragment shown for this channel; ChannelManager.releaseFragments tears down
     * its host and sets this back to null.
     */
    public FragmentClient mFragmentClient;


    public Channel() {
    }

    /**
     * Object.clone makes a shallow copy, so a clone shares the same mFragmentClient as the
     * original.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return (Channel) super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Channel) {
            Channel chan = (Channel) obj;
            // Only id is compared; name, url, flags and sort order are ignored.
            return chan.id.equals(this.id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, and two channels with equal ids get the same hash, as equals
        // requires.
        return id == null ? 0 : id.hashCode();
    }




    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here must match the read order in Channel(Parcel); a field added on
        // one side must be added on the other at the same position.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.url);
        dest.writeString(this.type);
        // Booleans are packed as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (this.isEditable ? 1 : 0));
        dest.writeByte((byte) (this.showNewIcon ? 1 : 0));
        dest.writeInt(this.sortIndex);
        dest.writeInt(this.preference);
        // isNative is written as an int rather than a byte, so the reader must use readInt for it.
        dest.writeInt(isNative?1:0);
    }

    protected Channel(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.url = in.readString();
        this.type = in.readString();
        this.isEditable = in.readByte() != 0;
        this.showNewIcon = in.readByte() != 0;
        this.sortIndex = in.readInt();
        this.preference = in.readInt();
        // Only the value 1 becomes true; any other int read here gives false.
        isNative = in.readInt()==1?true:false;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel source) {
            return new Channel(source);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };
}
