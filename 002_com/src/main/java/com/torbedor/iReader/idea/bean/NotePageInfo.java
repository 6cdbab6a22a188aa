/*
 * Carries paging figures for a note list: current page, page size, total pages and total records.
 * These are stored as given and carried across Android Parcels.
 */
package com.torbedor.iReader.idea.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NotePageInfo implements Parcelable {
    /**
     * None of the four values is checked against the others, so a current page above total_page is
     * kept as is.
     */
    private int current_page;
    private int page_size;
    private int total_page;
    private int total_record;

    public int getPageSize() {
        return page_size;
    }

    public void setTotalPage(int total_page) {
        this.total_page = total_page;
    }

    public void setTotalRecord(int total_record) {
        this.total_record = total_record;
    }

    public void setPageSize(int page_size) {
        this.page_size = page_size;
    }

    public int getTotalRecord() {
        return total_record;
    }

    public void setCurrentPage(int current_page) {
        this.current_page = current_page;
    }

    public int getTotalPage() {
        return total_page;
    }

    public int getCurrentPage() {
        return current_page;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The four ints go out in declaration order; the Parcel constructor reads them back in the
        // same order, so both must change together.
        dest.writeInt(this.current_page);
        dest.writeInt(this.page_size);
        dest.writeInt(this.total_page);
        dest.writeInt(this.total_record);
    }

    public NotePageInfo() {
    }

    protected NotePageInfo(Parcel in) {
        this.current_page = in.readInt();
        this.page_size = in.readInt();
        this.total_page = in.readInt();
        this.total_record = in.readInt();
    }

    /**
     * WonderfulNoteInfo's Parcel constructor uses this through readParcelable to rebuild its
     * pageInfo.
     */
    public static final Parcelable.Creator<NotePageInfo> CREATOR = new Parcelable.Creator<NotePageInfo>() {
        @Override
        public NotePageInfo createFromParcel(Parcel source) {
            return new NotePageInfo(source);
        }

        @Override
        public NotePageInfo[] newArray(int size) {
            return new NotePageInfo[size];
        }
    };
}
