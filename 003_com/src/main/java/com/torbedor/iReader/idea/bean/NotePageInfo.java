/*
 * Parcelable paging state for a note list: current page, page size, total pages and total records,
 * stored as given with no derived values.
 */
package com.torbedor.iReader.idea.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NotePageInfo implements Parcelable {
    /**
     * No range checks: getters return whatever was set, and a new instance reports 0 for all four.
     */
    private int current_page;
    private int page_size;
    private int total_page;
    private int total_record;

    public NotePageInfo() {
    }

    public int getTotalPage() {
        return total_page;
    }

    public void setCurrentPage(int current_page) {
        this.current_page = current_page;
    }

    public void setPageSize(int pageSize) {
        this.page_size = pageSize;
    }

    public int getTotalRecord() {
        return total_record;
    }

    public void setTotalRecord(int total_record) {
        this.total_record = total_record;
    }

    public void setTotalPage(int total_page) {
        this.total_page = total_page;
    }

    public int getPageSize() {
        return page_size;
    }

    public int getCurrentPage() {
        return current_page;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Four ints written in declaration order and read back in the same order by the Parcel
     * constructor; reordering one side alone mixes up the values, e.g. page_size would be read
     * into current_page.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.current_page);
        dest.writeInt(this.page_size);
        dest.writeInt(this.total_page);
        dest.writeInt(this.total_record);
    }

    protected NotePageInfo(Parcel in) {
        this.current_page = in.readInt();
        this.page_size = in.readInt();
        this.total_page = in.readInt();
        this.total_record = in.readInt();
    }

    public static final Creator<NotePageInfo> CREATOR = new Creator<NotePageInfo>() {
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
