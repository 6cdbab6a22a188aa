package com.torbedor.iReader.voice.entity;

/**
 * A voice album as the old download records kept it.
 */
public class MediaBookItem {
    public int mBookId;
    public String mBookName;
    public String mAuthor;
    public String mPlayer;
    public String mPicUrl;
    public int mChapterCount;
    public int mFreeChapterNum;
    /** Downloaded chapters, and the space they take. */
    public int count;
    public long storageSpace;
}
