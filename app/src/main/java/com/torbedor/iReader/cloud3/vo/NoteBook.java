package com.torbedor.iReader.cloud3.vo;

/**
 * A book with notes in the cloud; the newest notes first.
 */
public class NoteBook extends CloudBook {
    public long mLastUpdateTime;

    @Override
    public long getTime() {
        return mLastUpdateTime;
    }
}
