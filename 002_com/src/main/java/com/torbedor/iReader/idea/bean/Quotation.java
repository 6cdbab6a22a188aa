/*
 * Holds a quoted passage with its summary, chapter name, book and chapter numbers and make time.
 * ExtendInfo carries one inside a Note, and the Parcel methods move all five fields together.
 */
package com.torbedor.iReader.idea.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Quotation implements Parcelable{
    private String summary;
    private String chapterName;
    private int book;
    private String makeTime;
    private int chapter;

    public int getChapter(){

        return chapter;
    }
    public void setChapter(int chapter){
        this.chapter = chapter;
    }
    public void setChapterName(String chapterName){
        this.chapterName  = chapterName;
    }
    public void setBook(int book){
        this.book = book;
    }

    public String getMakeTime() {
        return makeTime;
    }

    public String getSummary() {
        return summary;
    }

    public String getChapterName() {
        return chapterName;
    }

    public int getBook() {
        return book;
    }

    public void setSummary(String summary){
        this.summary = summary;
    }
    public void setMakeTime(String makeTime){
        this.makeTime = makeTime;
    }
    /**
     * Empty constructor for building a Quotation through the setters.
     */
    public Quotation() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is chapter, book, chapterName, summary, makeTime, which differs from
        // declaration order; the Parcel constructor follows this exact order, so edit both
        // together.
        dest.writeInt(this.chapter);
        dest.writeInt(this.book);
        dest.writeString(this.chapterName);
        dest.writeString(this.summary);
        dest.writeString(this.makeTime);
    }

    protected Quotation(Parcel in) {
        this.chapter = in.readInt();
        this.book = in.readInt();
        this.chapterName = in.readString();
        this.summary = in.readString();
        // A null makeTime or other string written out reads back as null.
        this.makeTime = in.readString();
    }

    /**
     * Android calls this through readParcelable in ExtendInfo, which passes Quotation's class
     * loader.
     */
    public static final Parcelable.Creator<Quotation> CREATOR = new Parcelable.Creator<Quotation>() {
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
