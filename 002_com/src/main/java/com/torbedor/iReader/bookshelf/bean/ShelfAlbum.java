/*
 * A shelf album record (id, name, picture, category and a nested two-string Ext) that moves
 * between Android components as a Parcelable. writeToParcel and both readers use one fixed field
 * order: the Parcel constructor that CREATOR calls, and readFromParcel, which refills an existing
 * object. Ext is nested inside with its own CREATOR. ShelfAlbumBanner casts its IMultiData entries
 * to this class and builds card labels from Ext's two strings.
 */
package com.torbedor.iReader.bookshelf.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.torbedor.iReader.bookshelf.ui.shelfBanner.IMultiData;

public class ShelfAlbum implements IMultiData {
    public String id;
    public String name;
    public String pic;
    public String category;
    /**
     * Starts as an empty Ext, so a freshly built album still has an ext to read; reading from a
     * parcel replaces it.
     */
    public Ext ext = new Ext();

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel reads are positional, so this order must match both readers exactly; swapping two
     * writes shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.pic);
        dest.writeString(this.category);
        // A null ext is written as a null marker and reads back as null, replacing the default
        // instance.
        dest.writeParcelable(this.ext, flags);
    }

    /**
     * Refills this instance in place, in the same order as the Parcel constructor, from a parcel
     * that writeToParcel laid out.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readString();
        this.name = source.readString();
        this.pic = source.readString();
        this.category = source.readString();
        this.ext = source.readParcelable(Ext.class.getClassLoader());
    }

    public ShelfAlbum() {
    }

    protected ShelfAlbum(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.pic = in.readString();
        this.category = in.readString();
        this.ext = in.readParcelable(Ext.class.getClassLoader());
    }

    /**
     * Every ShelfAlbum reports item type 0.
     */
    @Override
    public int getItemType() {
        return 0;
    }

    /**
     * Required by Parcelable: rebuilds albums through the protected Parcel constructor and creates
     * typed arrays of the requested size.
     */
    public static final Parcelable.Creator<ShelfAlbum> CREATOR = new Parcelable.Creator<ShelfAlbum>() {
        @Override
        public ShelfAlbum createFromParcel(Parcel source) {
            return new ShelfAlbum(source);
        }

        @Override
        public ShelfAlbum[] newArray(int size) {
            return new ShelfAlbum[size];
        }
    };

    /**
     * Two extra strings that ShelfAlbumBanner concatenates, a then b, into a card label; they are
     * parcelled in that same order.
     */
    public static class Ext implements Parcelable {
        public String a;
        public String b;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.a);
            dest.writeString(this.b);
        }

        public void readFromParcel(Parcel source) {
            this.a = source.readString();
            this.b = source.readString();
        }

        public Ext() {
        }

        protected Ext(Parcel in) {
            this.a = in.readString();
            this.b = in.readString();
        }

        public static final Parcelable.Creator<Ext> CREATOR = new Parcelable.Creator<Ext>() {
            @Override
            public Ext createFromParcel(Parcel source) {
                return new Ext(source);
            }

            @Override
            public Ext[] newArray(int size) {
                return new Ext[size];
            }
        };
    }
}
