package com.torbedor.iReader.read.history.model;

/**
 * One row of the reading history: the book, where it was left and when.
 */
public class ReadHistoryModel {
    public String userId;
    public String bookId;
    public String bookName;
    public String bookAuthor;
    public String bookPath;
    public String bookPinYin;
    public String bookPinYinAll;
    /** The book's file type (see FileItem). */
    public int type;
    public int uiType;
    public int chapIndex;
    public String chapterName;
    public String position;
    public String readposition;
    public float percent;
    public int mDbPosition;
    public int mTotalChapCount;
    public int playId;
    public int playSourceType;
    public String isLastReadStatusTTS;
    public String kocValue;
    public long updateTime;

    public ReadHistoryModel() {
    }

    @Override
    public String toString() {
        return "ReadHistoryModel{bookId=" + bookId + ", bookName=" + bookName + ", type=" + type
                + ", chapIndex=" + chapIndex + ", position=" + position + ", updateTime=" + updateTime + "}";
    }
}
