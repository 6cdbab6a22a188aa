package com.torbedor.iReader.voice.entity;

import java.io.Serializable;

/**
 * A chapter (program) of a voice album or club audio book: what plays, its fee state and where
 * playback stands. Also read from saved chapter lists as JSON.
 */
public class ChapterBean implements Serializable {
    public int mBookId;
    public String mBookName;
    public int mChapterId;
    public String mChapterName;
    public int mType;
    /** Length in seconds. */
    public int mDuration;
    /** File size in bytes, as text. */
    public String mSize;
    public int isFree;
    public int isBuy;
    public String mMediaUrl;
    public String mToken;
    public int mQuality;
    public String mFilePath;
    public int mPosition;
    /** Played share of the chapter, 0..1. */
    public float percent;
    public boolean playFree;
    public boolean isPreview;
    public String preAudioUrl;
    public int preAudioDuration;
    private int checkStatus;

    public String getBookId() {
        return String.valueOf(mBookId);
    }

    public int getChapterId() {
        return mChapterId;
    }

    public int getCheckedStatus() {
        return checkStatus;
    }

    public void setCheckStatus(int status) {
        checkStatus = status;
    }
}
