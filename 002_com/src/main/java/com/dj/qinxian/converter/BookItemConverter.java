/*
 * Copies a reader-side book record field by field into a new bookshelf item, turning null strings
 * into empty ones and some values into text, and logs each outcome. convert runs six copy helpers
 * in a fixed order on one fresh target; any exception along the way discards the partly filled
 * target and yields null. convertAll calls convert once per element, while isValid and describe
 * only inspect converted items or raw input without changing them.
 */
package com.dj.qinxian.converter;

import android.text.TextUtils;

import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;

/**
 * Adapter to convert BookItem to BookHolder
 * Handles data type differences and batch conversion
 */
public class BookItemConverter {

    private static final String TAG = "BookItemConverter";

    /**
     * Returns null for null input or on any exception from the copy helpers; otherwise it returns
     * a new item whose string fields copied through nullToEmpty are never null, so callers can
     * read them without null checks.
     */
    public static BookShelfItem convert(BookItem item) {
        if (item == null) {
            LOG.W(TAG, "BookItem is null, cannot convert to BookHolder");
            return null;
        }

        try {
            BookShelfItem holder = new BookShelfItem();

            // Copy basic information
            copyBasicInfo(item, holder);

            // Copy reading state
            copyReadState(item, holder);

            // Copy resource information
            copyResource(item, holder);

            // Copy download information
            copyDownload(item, holder);

            // Copy shelf information
            copyShelfInfo(item, holder);

            // Copy date information
            copyDates(item, holder);
            // mBookName here is at least an empty string, never null, because copyBasicInfo
            // already passed it through nullToEmpty.
            LOG.D(TAG, "Successfully converted BookItem to BookHolder: " + holder.mBookName);
            return holder;

        } catch (Exception e) {
            LOG.E(TAG, "Error converting BookItem to BookHolder: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Convert array of BookItems to array of BookHolders
     *
     * @param books Array of BookItems to convert
     * @return Array of BookHolders
     */
    public static BookShelfItem[] convertAll(BookItem[] books) {
        // Null and empty input both give a new zero-length array rather than null.
        if (books == null || books.length == 0) {
            LOG.W(TAG, "BookItem array is null or empty");
            return new BookShelfItem[0];
        }

        // The result keeps the input length and index order; a slot whose convert returned null
        // stays null, so callers must skip null entries. For example three inputs with a null
        // middle element give [item, null, item] and log 2/3.
        BookShelfItem[] holders = new BookShelfItem[books.length];
        int successCount = 0;

        for (int i = 0; i < books.length; i++) {
            BookShelfItem convertedHolder = convert(books[i]);
            if (convertedHolder != null) {
                holders[i] = convertedHolder;
                successCount++;
            } else {
                LOG.W(TAG, "Failed to convert BookItem at index " + i);
            }
        }

        LOG.D(TAG, "Converted " + successCount + "/" + books.length + " BookItems successfully");
        return holders;
    }

    /**
     * Copy basic book information
     */
    private static void copyBasicInfo(BookItem source, BookShelfItem target) {
        // IDs, type and source are copied as they are; only the string fields are normalized to
        // empty.
        target.mID = source.mID;
        target.mBookId = source.mBookID;
        target.mBookName = nullToEmpty(source.mName);
        target.mAuthor = nullToEmpty(source.mAuthor);
        target.mBookType = source.mType;
        target.mBookPath = nullToEmpty(source.mFile);
        target.mCoverPath = nullToEmpty(source.mCoverPath);
        target.mBookSrc = source.mBookSrc;
        target.mBookClass = nullToEmpty(source.mClass);
        target.mISBN = nullToEmpty(source.mISBN);
        target.mPublisher = nullToEmpty(source.mPublisher);
        target.mDRMToken = nullToEmpty(source.mDRMToken);
        target.mTags = nullToEmpty(source.mTags);
        target.mCharset = nullToEmpty(source.mCharset);
    }

    /**
     * Copy reading state information
     */
    private static void copyReadState(BookItem source, BookShelfItem target) {
        // Read position and progress
        target.mReadPosition = nullToEmpty(source.mReadPosition);
        // String.valueOf renders these source values as text for the target's string fields; the X
        // and Y offsets below are handled the same way.
        target.mReadPercent = String.valueOf(source.mReadPercent);
        target.mReadsummary = nullToEmpty(source.mReadSumary);
        target.mReadTime = String.valueOf(source.mReadTime);
        target.mReadTotalTime = source.mReadTotalTime;

        // Chapter information
        target.mTotalChapCount = source.mTotalChapCount;
        target.mCurChapIndex = source.mCurChapIndex;
        target.mCurChapName = nullToEmpty(source.mCurChapName);

        // Other reading states
        target.mHasRead = source.mHasRead;
        target.mReadZoom = source.mReadZoom;
        target.mReadOffsetX = String.valueOf(source.mReadOffsetX);
        target.mReadOffsetY = String.valueOf(source.mReadOffsetY);

        // Pinyin for search
        target.mPinYin = nullToEmpty(source.mPinYin);
        // The full-pinyin target field is fed from mPinYinAll, while mPinYin maps to the field of
        // the same name.
        target.mQuanPin = nullToEmpty(source.mPinYinAll);
    }

    /**
     * Copy resource information
     */
    private static void copyResource(BookItem source, BookShelfItem target) {
        target.mResourceName = nullToEmpty(source.mResourceName);
        target.mResourceType = source.mResourceType;
        target.mResourceId = source.mResourceId;
        target.mResourceVersion = source.mResourceVersion;
    }

    /**
     * Copy download information
     */
    private static void copyDownload(BookItem source, BookShelfItem target) {
        target.mDownTotalSize = source.mDownTotalSize;
        target.mDownStatus = source.mDownStatus;
        target.mDownUrl = nullToEmpty(source.mDownUrl);
        target.mIsDeleteable = source.mIsDeleteable;
    }

    /**
     * Copy shelf organization information
     */
    private static void copyShelfInfo(BookItem source, BookShelfItem target) {
        target.mShelfOrderWeight = source.mShelfOrderWeight;
        // Both order values get this fixed constant for every converted item whatever the source
        // holds; only mShelfOrderWeight carries over from the source.
        target.mShelfOrder = 100000000L; // Default shelf order
        target.mFolderOrder = 100000000L; // Default folder order
        target.mShelfHide = source.mShelfHide;
        target.mIsUpdateCover = !source.mIsUserDefCover; // Inverse the user-defined cover flag
        target.mNewChapCount = source.mNewChapCount;
        // Derived from the count just copied rather than read from the source: 3 new chapters
        // gives true, while 0 or a negative count gives false.
        target.mNewChapter = target.mNewChapCount > 0;
        target.mAutoOrder = source.mAutoOrder;

        // Book status
        target.mBookOverStatus = source.mBookOverStatus;
    }

    /**
     * Copy date information
     */
    private static void copyDates(BookItem source, BookShelfItem target) {
        target.mLastUploadDate = nullToEmpty(source.mLastUploadDate);
        target.mLastRestoreDate = nullToEmpty(source.mLastRestoreDate);
        // Unlike the two dates above, this one is copied without null handling.
        target.mLastUpdateDate = source.mLastUpdateDate;
    }

    /**
     * Helper method to handle null strings
     */
    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Validate converted BookHolder
     *
     * @param holder BookHolder to validate
     * @return true if holder is valid, false otherwise
     */
    public static boolean isValid(BookShelfItem holder) {
        // Rejects null, an empty or null book name, and a book ID of zero or below; an item
        // converted from a source without a name fails here because nullToEmpty turned it into an
        // empty string.
        if (holder == null) {
            return false;
        }

        // Check essential fields
        if (TextUtils.isEmpty(holder.mBookName)) {
            LOG.W(TAG, "BookHolder has empty book name");
            return false;
        }

        if (holder.mBookId <= 0) {
            LOG.W(TAG, "BookHolder has invalid book ID: " + holder.mBookId);
            return false;
        }

        return true;
    }

    /**
     * Get conversion statistics for logging
     *
     * @param books Array of BookItems
     * @return String with conversion statistics
     */
    public static String describe(BookItem[] books) {
        if (books == null) {
            return "No items to convert";
        }

        int total = books.length;
        int validCount = 0;
        int invalidCount = 0;

        // An element counts as valid when it is non-null with a non-empty mName, so total always
        // equals valid plus invalid; for example [named, null, unnamed] gives Total: 3, Valid: 1,
        // Invalid: 2.
        for (BookItem book : books) {
            if (book != null && !TextUtils.isEmpty(book.mName)) {
                validCount++;
            } else {
                invalidCount++;
            }
        }

        return String.format("Total: %d, Valid: %d, Invalid: %d", total, validCount, invalidCount);
    }
}
