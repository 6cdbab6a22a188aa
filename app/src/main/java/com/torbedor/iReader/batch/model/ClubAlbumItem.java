package com.torbedor.iReader.batch.model;

/**
 * A club (member column) album as the old download records kept it ("_book.info").
 */
public class ClubAlbumItem {
    public int mAlbumId;
    public String mAlbumName;
    public int mAudioMaxCount;
    public String mPicUrl;
    public String mCoverPic;
    public String mPlayer;
    /** Downloaded audios, and the bytes they take. */
    public int count;
    public long storageSpace;
}
