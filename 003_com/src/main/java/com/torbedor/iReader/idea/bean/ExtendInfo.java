/*
 * Parcelable holder for one optional Quotation, written and read as a single nested parcelable.
 */
package com.torbedor.iReader.idea.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ExtendInfo implements Parcelable {
    private Quotation note;
    public ExtendInfo() {
    }

    public void setNote(Quotation note) {
        this.note = note;
    }

    public Quotation getNote() {
        return note;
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
        // Uses Quotation's class loader so the nested object can be created; this read must match
        // the single write in writeToParcel.
        this.note = in.readParcelable(Quotation.class.getClassLoader());
    }

    /**
     * Android calls createFromParcel to rebuild an instance and newArray to allocate typed arrays.
     */
    public static final Creator<ExtendInfo> CREATOR = new Creator<ExtendInfo>() {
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
