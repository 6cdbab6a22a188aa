/*
 * Groups a page of Notes with its NotePageInfo, a rel string and a note count, and carries them
 * across Android Parcels. The list is written element by element with writeList and read back into
 * a fresh LinkedList.
 */
package com.torbedor.iReader.idea.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;

public class WonderfulNoteInfo implements Parcelable{
    private LinkedList<Note> list;
    private NotePageInfo pageInfo;
    private String rel;
    private int noteCount;

    public int getNoteCount() {
        return noteCount;
    }

    public void setPageInfo(NotePageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public void setRel(String rel) {
        this.rel = rel;
    }

    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
    }

    public String getRel() {
        return rel;
    }

    public void setList(LinkedList<Note> list) {
        this.list = list;
    }

    public NotePageInfo getPageInfo() {
        return pageInfo;
    }

    public LinkedList<Note> getList() {
        return list;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is list, rel, noteCount, pageInfo, unlike declaration order; the Parcel
        // constructor must read in this same order.
        dest.writeList(this.list);
        dest.writeString(this.rel);
        dest.writeInt(this.noteCount);
        dest.writeParcelable(this.pageInfo, flags);
    }

    public WonderfulNoteInfo() {
    }

    protected WonderfulNoteInfo(Parcel in) {
        // A new LinkedList is always created here, so after unparceling the list getter returns
        // this new list rather than the one that was written.
        this.list = new LinkedList<Note>();
        // Note's class loader lets each element be rebuilt as a Note through its CREATOR.
        in.readList(this.list, Note.class.getClassLoader());
        this.rel = in.readString();
        this.noteCount = in.readInt();
        this.pageInfo = in.readParcelable(NotePageInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<WonderfulNoteInfo> CREATOR = new Parcelable.Creator<WonderfulNoteInfo>() {
        @Override
        public WonderfulNoteInfo createFromParcel(Parcel source) {
            return new WonderfulNoteInfo(source);
        }

        @Override
        public WonderfulNoteInfo[] newArray(int size) {
            return new WonderfulNoteInfo[size];
        }
    };
}
