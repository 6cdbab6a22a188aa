/*
 * Holds the six navigation strings that BookDetailBean.parseNavigation copies from a response's
 * navigation object, and carries them across a Parcel. writeToParcel and the Parcel constructor
 * handle the fields in the same order, and both must change together when a field is added.
 */
package com.torbedor.iReader.read.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BookNavigationBean implements Parcelable {
    public String url;
    public String desc;
    public String descNew;
    public String urlNew;
    public String recTagId;
    public String recTagName;

    public BookNavigationBean() {
    }

    @Override
    public String toString() {
        // Builds a debug string of all six fields; null fields print as null.
        return "BookNavigationBean{" +
                "url='" + url + '\'' +
                ", desc='" + desc + '\'' +
                ", descNew='" + descNew + '\'' +
                ", urlNew='" + urlNew + '\'' +
                ", recTagid='" + recTagId + '\'' +
                ", recTagName='" + recTagName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order url, desc, descNew, urlNew, recTagId, recTagName is the layout the constructor
        // below reads back.
        dest.writeString(this.url);
        dest.writeString(this.desc);
        dest.writeString(this.descNew);
        dest.writeString(this.urlNew);
        dest.writeString(this.recTagId);
        dest.writeString(this.recTagName);
    }

    protected BookNavigationBean(Parcel in) {
        this.url = in.readString();
        this.desc = in.readString();
        this.descNew = in.readString();
        this.urlNew = in.readString();
        this.recTagId = in.readString();
        this.recTagName = in.readString();
    }

    public static final Parcelable.Creator<BookNavigationBean> CREATOR = new Parcelable.Creator<BookNavigationBean>() {
        @Override
        public BookNavigationBean createFromParcel(Parcel source) {
            return new BookNavigationBean(source);
        }

        @Override
        public BookNavigationBean[] newArray(int size) {
            return new BookNavigationBean[size];
        }
    };
}
