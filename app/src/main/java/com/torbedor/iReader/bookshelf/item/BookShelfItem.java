package com.torbedor.iReader.bookshelf.item;

/**
 * A book as the shelf shows it: its booklist row joined with its shelfitem place (order, folder).
 * Serialized as it stands into the shelf's cloud backup.
 */
public class BookShelfItem {
    public long mID;
    public int mBookId;
    public String mBookName;
    public String mAuthor;
    public int mBookType;
    public String mBookPath;
    public String mCoverPath;
    public int mBookSrc;
    public String mBookClass;
    public String mISBN;
    public String mPublisher;
    public String mDRMToken;
    public String mTags;
    public String mCharset;

    public String mReadPosition;
    public String mReadPercent;
    public String mReadsummary;
    public String mReadTime;
    public long mReadTotalTime;
    public int mTotalChapCount;
    public int mCurChapIndex;
    public String mCurChapName;
    public int mHasRead;
    public int mReadZoom;
    public String mReadOffsetX;
    public String mReadOffsetY;
    public String mPinYin;
    public String mQuanPin;

    public String mResourceName;
    public int mResourceType;
    public int mResourceId;
    public int mResourceVersion;

    public int mDownTotalSize;
    public int mDownStatus;
    public String mDownUrl;
    public boolean mIsDeleteable;

    public int mShelfOrderWeight;
    public long mShelfOrder;
    public long mFolderOrder;
    public boolean mShelfHide;
    public boolean mIsUpdateCover;
    public int mNewChapCount;
    public boolean mNewChapter;
    public int mAutoOrder;
    public int mBookOverStatus;
    public String mLastUploadDate;
    public String mLastRestoreDate;
    public long mLastUpdateDate;

    public boolean mIsPlayingVoice;
    public boolean mIsShowRemindTag;

    public String getName() {
        return mBookName;
    }

    public int getType() {
        return mBookType;
    }

    /**
     * True when the book is finished (over status 1), not only read up to its latest chapter.
     */
    public boolean getOverStatus() {
        return mBookOverStatus == 1;
    }

    /**
     * The text under the cover: the chapter the reader is at.
     */
    public String getLabel() {
        return mCurChapName == null ? "" : mCurChapName;
    }
}
