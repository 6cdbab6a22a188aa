/*
 * Holds what is kept of the book being read aloud so the read-aloud screens can return to it: the
 * book's id and path, the position, the chapter index and name, a voice flag and the cover path.
 * TtsUtils.setTTSSaveBean saves these fields as a JSON array in constructor order, and
 * loadSaveBean reads them back by index.
 */
package com.torbedor.iReader.read.TtsNew.bean;

/**
 * The book being read aloud and where: what the read-aloud screens keep to come back to it.
 */
public class TTSSaveBean {
    public int mBookID;
    public String mBookPath;
    public String mPosition;
    public int mCurChapterIndex;
    public String mChapterName;
    public boolean mIsVoice;
    public String mCoverPath;

    /**
     * Fields keep their defaults here: ints 0, strings null, mIsVoice false.
     */
    public TTSSaveBean() {
    }

    /**
     * Parameter order matches the indexes 0 to 6 that TtsUtils.loadSaveBean reads, so a new field
     * must be added in both places.
     */
    public TTSSaveBean(int bookId, String bookPath, String position, int chapIndex, String chapName,
                       boolean isVoice, String coverPath) {
        mBookID = bookId;
        mBookPath = bookPath;
        mPosition = position;
        mCurChapterIndex = chapIndex;
        mChapterName = chapName;
        mIsVoice = isVoice;
        mCoverPath = coverPath;
    }

    public int getBookID() {
        return mBookID;
    }

    public String getBookPath() {
        return mBookPath;
    }

    public String getPosition() {
        return mPosition;
    }

    public int getCurChapterIndex() {
        return mCurChapterIndex;
    }

    public String getChapterName() {
        return mChapterName;
    }

    public String getCoverPath() {
        return mCoverPath;
    }
}
