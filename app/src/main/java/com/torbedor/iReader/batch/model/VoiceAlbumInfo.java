package com.torbedor.iReader.batch.model;

/**
 * A downloaded album (voice book 26, club 27, cartoon 28) as its archive file "_bk.a" keeps it:
 * what the download list shows, and how much of it is on the device.
 */
public class VoiceAlbumInfo {
    public int mVoiceAlbumId;
    public String mAlbumName;
    /** The album's type (26, 27, 28) as text. */
    public String mAlbumType;
    public String mTotalPrograms;
    public String mAuthor;
    public String mPlayer;
    public String mPicUrl;
    public String mCoverPic;
    /** Downloaded chapters, and the bytes they take. */
    public int count;
    public long storageSpace;
    /** When the album was last touched by a download; the newest albums are kept when files are trimmed. */
    public long timeStamp;
}
