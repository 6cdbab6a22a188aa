/*
 * Copies a reader BookItem, field by field, into a new BookShelfItem for the bookshelf. It also
 * offers checks and counts over such data. convert builds one holder by running six private copy
 * helpers in turn, and each helper fills one group of fields. If anything inside them throws,
 * convert logs the error and returns null. convertAll sends an array through convert index by
 * index. isValid and describeCounts are separate checks and share no state with the conversion
 * path.
 */
package com.dj.guaman.bookholder;

import android.text.TextUtils;

import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;

/**
 * 将BookItem转换为书架BookHolder的工具类
 *
 */
public class BookItemConverter {

    private static final String tag = "BookItemConverter";

    /**
     * Returns true only for a non-null holder with a non-empty name and a positive book ID. The
     * first check that fails logs a warning and returns false. convert does not call this, so
     * callers must check converted holders themselves.
     */
    public static boolean isValid(BookShelfItem bookHolder) {
        if (bookHolder == null) return false;
        // 校验必要字段
        if (TextUtils.isEmpty(bookHolder.mBookName)) {
            LOG.W(tag, "BookHolder has empty book name");
            return false;
        }
        if (bookHolder.mBookId <= 0) {
            LOG.W(tag, "BookHolder has invalid book ID: " + bookHolder.mBookId);
            return false;
        }
        return true;
    }


    /**
     * 获取转换统计信息
     *
     * @return 转换统计信息
     */
    public static String describeCounts(BookItem[] bookItems) {
        // A null array gives a fixed message instead of counts, while an empty array gives all
        // three counts as 0.
        if (bookItems == null) {
            return "No items to convert";
        }

        int total = bookItems.length;
        int valid = 0;
        int invalid = 0;

        for (BookItem item : bookItems) {
            // An entry is counted valid when it is non-null and has a non-empty name; the ID is
            // not checked here, unlike isValid. For example, a named item, a null and an item with
            // an empty name give "Total: 3, Valid: 1, Invalid: 2".
            if (item != null && !TextUtils.isEmpty(item.mName)) {
                valid++;
            } else {
                invalid++;
            }
        }

        return String.format("Total: %d, Valid: %d, Invalid: %d",
                total, valid, invalid);
    }


    /**
     * Maps null to "" so copied string fields hold no null. Non-null values, including empty ones,
     * pass through unchanged.
     */
    private static String orEmpty(String value) {
        return value != null ? value : "";
    }

    /**
     * 转换数组
     *
     * @param bookItems BookItem数组
     * @return BookHolder数组
     */
    public static BookShelfItem[] convertAll(BookItem[] bookItems) {
        // Null and empty input both return a new zero-length array, never null.
        if (bookItems == null || bookItems.length == 0) {
            LOG.W(tag, "BookItem array is null or empty");
            return new BookShelfItem[0];
        }

        // The output has the same length and index order as the input, so failed conversions leave
        // null slots that callers must skip. For example, three items with a null in the middle
        // give [holder, null, holder] and log "Converted 2/3".
        BookShelfItem[] bookHolders = new BookShelfItem[bookItems.length];
        int successCount = 0;

        for (int i = 0; i < bookItems.length; i++) {
            BookShelfItem holder = convert(bookItems[i]);
            if (holder != null) {
                bookHolders[i] = holder;
                successCount++;
            } else {
                LOG.W(tag, "Failed to convert BookItem at index " + i);
            }
        }

        LOG.D(tag, "Converted " + successCount + "/" + bookItems.length + " BookItems successfully");
        return bookHolders;
    }

    /**
     * 将BookItem转换为BookHolder
     *
     * @param bookItem 待转换的BookItem
     * @return BookHolder实例，转换失败返回null
     */
    public static BookShelfItem convert(BookItem bookItem) {
        if (bookItem == null) {
            LOG.W(tag, "BookItem is null, cannot convert to BookHolder");
            return null;
        }

        try {
            BookShelfItem bookHolder = new BookShelfItem();

            // The helpers write separate groups of holder fields. copyShelfInfo reads back only
            // the chapter count it sets itself.
            copyBasicInfo(bookItem, bookHolder);
            copyReadInfo(bookItem, bookHolder);
            copyResourceInfo(bookItem, bookHolder);
            copyDownloadInfo(bookItem, bookHolder);
            copyShelfInfo(bookItem, bookHolder);
            copyUploadInfo(bookItem, bookHolder);
            LOG.D(tag, "Successfully converted BookItem to BookHolder: " + bookHolder.mBookName);
            return bookHolder;

        } catch (Exception e) {
            // Any exception thrown while copying is logged with its stack trace and turned into a
            // null result, so within convertAll one bad item only empties its own slot.
            LOG.E(tag, "Error converting BookItem to BookHolder: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * 复制基本信息
     */
    private static void copyBasicInfo(BookItem bookItem, BookShelfItem bookHolder) {
        bookHolder.mID = bookItem.mID;
        bookHolder.mBookId = bookItem.mBookID;
        bookHolder.mBookName = orEmpty(bookItem.mName);
        bookHolder.mAuthor = orEmpty(bookItem.mAuthor);
        bookHolder.mBookType = bookItem.mType;
        bookHolder.mBookPath = orEmpty(bookItem.mFile);
        bookHolder.mCoverPath = orEmpty(bookItem.mCoverPath);
        bookHolder.mBookSrc = bookItem.mBookSrc;
        bookHolder.mBookClass = orEmpty(bookItem.mClass);
        bookHolder.mISBN = orEmpty(bookItem.mISBN);
        bookHolder.mPublisher = orEmpty(bookItem.mPublisher);
        bookHolder.mDRMToken = orEmpty(bookItem.mDRMToken);
        bookHolder.mTags = orEmpty(bookItem.mTags);
        bookHolder.mCharset = orEmpty(bookItem.mCharset);
    }

    /**
     * 复制阅读状态信息
     */
    private static void copyReadInfo(BookItem bookItem, BookShelfItem bookHolder) {
        bookHolder.mReadPosition = orEmpty(bookItem.mReadPosition);
        // These numeric read values are stored as text through String.valueOf; for example, an int
        // 42 becomes "42".
        bookHolder.mReadPercent = String.valueOf(bookItem.mReadPercent);
        bookHolder.mReadsummary = orEmpty(bookItem.mReadSumary);
        bookHolder.mReadTime = String.valueOf(bookItem.mReadTime);
        bookHolder.mReadTotalTime = bookItem.mReadTotalTime;
        bookHolder.mTotalChapCount = bookItem.mTotalChapCount;
        bookHolder.mCurChapIndex = bookItem.mCurChapIndex;
        bookHolder.mCurChapName = orEmpty(bookItem.mCurChapName);
        bookHolder.mHasRead = bookItem.mHasRead;
        bookHolder.mReadZoom = bookItem.mReadZoom;
        bookHolder.mReadOffsetX = String.valueOf(bookItem.mReadOffsetX);
        bookHolder.mReadOffsetY = String.valueOf(bookItem.mReadOffsetY);
        bookHolder.mPinYin = orEmpty(bookItem.mPinYin);
        bookHolder.mQuanPin = orEmpty(bookItem.mPinYinAll);
    }

    /**
     * 复制资源信息
     */
    private static void copyResourceInfo(BookItem bookItem, BookShelfItem bookHolder) {
        bookHolder.mResourceName = orEmpty(bookItem.mResourceName);
        bookHolder.mResourceType = bookItem.mResourceType;
        bookHolder.mResourceId = bookItem.mResourceId;
        bookHolder.mResourceVersion = bookItem.mResourceVersion;
    }

    /**
     * 复制下载信息
     */
    private static void copyDownloadInfo(BookItem bookItem, BookShelfItem bookHolder) {
        bookHolder.mDownTotalSize = bookItem.mDownTotalSize;
        bookHolder.mDownStatus = bookItem.mDownStatus;
        bookHolder.mDownUrl = orEmpty(bookItem.mDownUrl);
        bookHolder.mIsDeleteable = bookItem.mIsDeleteable;
    }

    /**
     * 复制书架信息
     */
    private static void copyShelfInfo(BookItem bookItem, BookShelfItem bookHolder) {
        bookHolder.mShelfOrderWeight = bookItem.mShelfOrderWeight;
        // Both order fields get this fixed value instead of values taken from the item.
        bookHolder.mShelfOrder = 100000000L;
        bookHolder.mFolderOrder = 100000000L;
        bookHolder.mShelfHide = bookItem.mShelfHide;
        // The cover is marked for update only when the user has not set a custom cover.
        bookHolder.mIsUpdateCover = !bookItem.mIsUserDefCover;
        bookHolder.mNewChapCount = bookItem.mNewChapCount;
        // Derived from the count set on the line above: 3 new chapters gives true, while 0 or a
        // negative count gives false.
        bookHolder.mNewChapter = bookHolder.mNewChapCount > 0;
        bookHolder.mAutoOrder = bookItem.mAutoOrder;
        bookHolder.mBookOverStatus = bookItem.mBookOverStatus;
    }

    /**
     * 复制上传同步信息
     */
    private static void copyUploadInfo(BookItem bookItem, BookShelfItem bookHolder) {
        bookHolder.mLastUploadDate = orEmpty(bookItem.mLastUploadDate);
        bookHolder.mLastRestoreDate = orEmpty(bookItem.mLastRestoreDate);
        bookHolder.mLastUpdateDate = bookItem.mLastUpdateDate;
    }


}
