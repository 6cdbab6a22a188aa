/*
 * Describes a tag with a deprecated id, a tagId, a name, a numeric type and a url. isTag tells
 * label tags apart by the type value. The bean is Parcelable, and its write and read order differs
 * from the field declaration order.
 */
package com.torbedor.iReader.read.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class TagBean implements Parcelable {
    public static final int TAG_LABEL = 2;//标签
    @Deprecated
    public String id;
    public String tagId;
    public String name;
    public int type; // 2.标签
    public String url;

    public TagBean() {

    }

    /**
     * True only when type is 2 (TAG_LABEL). The default 0 and any other value return false.
     */
    public boolean isTag(){
        return type == TAG_LABEL;
    }

    /**
     * Writes id, name, url, tagId and then type. This is not the declaration order, and the
     * constructor below must keep this exact order.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.url);
        dest.writeString(this.tagId);
        dest.writeInt(this.type);
    }

    protected TagBean(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.url = in.readString();
        this.tagId = in.readString();
        this.type = in.readInt();
    }

    public static final Parcelable.Creator<TagBean> CREATOR = new Parcelable.Creator<TagBean>() {
        @Override
        public TagBean createFromParcel(Parcel source) {
            return new TagBean(source);
        }

        @Override
        public TagBean[] newArray(int size) {
            return new TagBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
