/*
 * Parcelable record of quoted text: chapter and book numbers, chapter name, summary and creation
 * time, with plain getters and setters.
 */
package com.torbedor.iReader.idea.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Quotation implements Parcelable {
    /**
     * Numbers default to 0 and strings to null until set.
     */
    private int chapter;
    private int book;
    private String chapterName;
    private String summary;
    /**
     * Kept as a string; nothing here parses it.
     */
    private String makeTime;

    public Quotation() {
    }

    public String getChapterName() {
        return chapterName;
    }
    public String getSummary() {
        return summary;
    }
    public void setBook(int book) {
        this.book = book;
    }
    public String getMakeTime() {
        return makeTime;
    }
    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }
    public void setMakeTime(String makeTime) {
        this.makeTime = makeTime;
    }
    public void setChapter(int chapter) {
        this.chapter = chapter;
    }
    public int getChapter() {
        return chapter;
    }
    public int getBook() {
        return book;
    }
    public void setSummary(String summary) {
        this.summary = summary;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes chapter and book, then three strings; the Parcel constructor reads the same sequence,
     * so the two ints must precede the strings on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.chapter);
        dest.writeInt(this.book);
        dest.writeString(this.chapterName);
        dest.writeString(this.summary);
        dest.writeString(this.makeTime);
    }

    /**
     * Reads in the write order; a null string comes back null.
     */
    protected Quotation(Parcel in) {
        this.chapter = in.readInt();
        this.book = in.readInt();
        this.chapterName = in.readString();
        this.summary = in.readString();
        this.makeTime = in.readString();
    }

    public static final Creator<Quotation> CREATOR = new Creator<Quotation>() {
        @Override
        public Quotation createFromParcel(Parcel source) {
            return new Quotation(source);
        }

        @Override
        public Quotation[] newArray(int size) {
            return new Quotation[size];
        }
    };
}
