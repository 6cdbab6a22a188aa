/*
 * Holds one tag's name, link, ids and numeric type, with isTagType reporting type 2. It passes
 * through a Parcel in the order id, name, url, tagId, type.
 */
package com.torbedor.iReader.read.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class TagBean implements Parcelable {
    /**
     * id is deprecated, yet it is still written to and read from the Parcel; tagId is a separate
     * field.
     */
    @Deprecated
    public String id;
    public String name;//tag名称
    public String url;//跳转链接
    public String tagId;
    /**
     * 2=标签
     */
    public int type;

    public TagBean() {
    }

    public boolean isTagType() {
        // Only the exact value 2 counts, so the int default 0 of a new bean gives false.
        return type == 2;
    }

    @Override public int describeContents() {return 0;}

    @Override public void writeToParcel(@NonNull Parcel dest, int flags) {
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

    public static final Creator<TagBean> CREATOR = new Creator<TagBean>() {
        @Override public TagBean createFromParcel(Parcel source) {return new TagBean(source);}

        @Override public TagBean[] newArray(int size) {return new TagBean[size];}
    };
}
