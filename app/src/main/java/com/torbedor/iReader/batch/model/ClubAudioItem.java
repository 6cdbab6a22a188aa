package com.torbedor.iReader.batch.model;

/**
 * An audio of a club album as the old download records kept it ("_chapters.info").
 */
public class ClubAudioItem {
    public int mAudioId;
    public String mAudioName;
    /** Length in seconds. */
    public int mDuration;
    public boolean mIsFree;
    public long mSize;
}
