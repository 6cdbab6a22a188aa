package com.torbedor.iReader.read.Book;

import java.io.File;
import java.io.Serializable;

/**
 * A book's row in the shelf database (table booklist): the file, what it is, and where the
 * reader left it. DBAdapter reads and writes it.
 */
public class BookItem implements Serializable {
    /**
     * mDownTotalSize of a comic saved by the cartoon code (CartoonTool.CARTOON_FLAG).
     */
    private static final int CARTOON_FLAG = 0x1111;

    public long mID = -1;
    public String mFile;
    public String mName;
    public String mAuthor;
    public int mBookID;
    public int mType;
    public String mClass;
    public String mCoverPath;
    public int mBookSrc;
    public String mISBN;
    public String mPublisher;
    public String mDRMToken;
    public String mTags;
    public String mCharset;

    public String mReadPosition;
    public float mReadPercent;
    public String mReadSumary;
    public long mReadTime;
    public long mReadTotalTime;
    public int mTotalChapCount;
    public int mCurChapIndex;
    public String mCurChapName;
    public int mHasRead;
    public int mReadZoom;
    public float mReadOffsetX;
    public float mReadOffsetY;
    public String mPinYin;
    public String mPinYinAll;

    public String mResourceName;
    public int mResourceType;
    public int mResourceId;
    public int mResourceVersion;

    public int mDownTotalSize;
    public int mDownStatus;
    public String mDownUrl;
    public boolean mIsDeleteable = true;

    public int mShelfOrderWeight;
    public boolean mShelfHide;
    public boolean mIsUserDefCover;
    public int mNewChapCount;
    public int mAutoOrder;
    public int mBookOverStatus;
    public String mLastUploadDate;
    public String mLastRestoreDate;
    public long mLastUpdateDate;
    public int mRealChapId;
    public String mKocValue;

    public BookItem() {
    }

    /**
     * A new row for the file at path, named after the file without its extension.
     */
    public BookItem(String path) {
        setFileName(path);
        mReadTime = System.currentTimeMillis();
    }

    /**
     * Points the row at another file; the name follows the file's name.
     */
    public void setFileName(String path) {
        mFile = path;
        if (path == null) {
            return;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        mName = dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * A magazine issue (resource type 1).
     */
    public boolean isMagazine() {
        return mResourceType == 1;
    }

    public boolean isCartoon() {
        return mDownTotalSize == CARTOON_FLAG;
    }
}
