package com.torbedor.iReader.cloud3.vo;

/**
 * A book the user owns in the cloud (row of cloud.db's cloudbook_&lt;user&gt; table).
 */
public class CloudBook extends CloudItem {
    public int mBookId;
    public String mFileName;
    public String mAuthor;
    public long mUpdateTime;
    public int mLastestCid;
    /** 1 = epub book, else chapter pack types. */
    public int mResType;
    /** 1 = hidden. */
    public int mStatus;
    public int mEpubSerial;
    public int mIsAsset;
    public int mRelEbkId;
    public boolean mIsInBookShelf;

    private String mBookName;
    private String mFilePath;
    private String mPinYinAll;

    public String getBookName() {
        return mBookName;
    }

    public void setBookName(String name) {
        mBookName = name;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String path) {
        mFilePath = path;
    }

    public String getPinYinALL() {
        return mPinYinAll;
    }

    public void setPinYinAll(String pinyin) {
        mPinYinAll = pinyin;
    }

    /**
     * The sort key: the full pinyin when known, else the name.
     */
    @Override
    public String getPinYin() {
        String key = mPinYinAll == null || mPinYinAll.length() == 0 ? mBookName : mPinYinAll;
        return key == null ? "" : key.toLowerCase();
    }

    @Override
    public long getTime() {
        return mUpdateTime;
    }

    public boolean isEpubSerial() {
        return mEpubSerial == 1;
    }
}
