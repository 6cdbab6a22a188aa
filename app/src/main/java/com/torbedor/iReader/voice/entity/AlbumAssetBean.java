package com.torbedor.iReader.voice.entity;

/**
 * The play right of a downloaded audio chapter: its token and url, saved as JSON beside the file.
 */
public class AlbumAssetBean {
    public int mAlbumId;
    public int mAudioId;
    public String mToken;
    public String mTokenType;
    public int mQuality;
    public String mVipCode;
    public int mStatus;
    public String mUrl;

    public boolean isValid() {
        return mAlbumId > 0 && mAudioId > 0 && mToken != null && mToken.length() > 0;
    }
}
