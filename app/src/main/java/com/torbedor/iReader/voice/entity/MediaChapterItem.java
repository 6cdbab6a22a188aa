package com.torbedor.iReader.voice.entity;

/**
 * A voice album's chapter as the old download records kept it.
 */
public class MediaChapterItem {
    public int mChapterId;
    public String mChapterName;
    public boolean mIsFree;
    public long mSize;
    public int mDuration;

    public int getDuration() {
        return mDuration;
    }
}
