/*
 * Wraps a single Quotation as a note's extra info and carries it across Android Parcels; the
 * Parcel constructor and writeToParcel handle the one field, and CREATOR rebuilds instances.
 */
package com.torbedor.iReader.idea.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ExtendInfo implements Parcelable{
    private Quotation note;

    public void setNote(Quotation note) {
        this.note = note;
    }

    public Quotation getNote() {

        return note;
    }

    public ExtendInfo() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.note, flags);
    }

    protected ExtendInfo(Parcel in) {
        // Reads with Quotation's class loader so the nested Parcelable can be rebuilt; a null
        // written by writeToParcel comes back null.
        this.note = in.readParcelable(Quotation.class.getClassLoader());
    }

    public static final Parcelable.Creator<ExtendInfo> CREATOR = new Parcelable.Creator<ExtendInfo>() {
        @Override
        public ExtendInfo createFromParcel(Parcel source) {
            return new ExtendInfo(source);
        }

        @Override
        public ExtendInfo[] newArray(int size) {
            return new ExtendInfo[size];
        }
    };
}
