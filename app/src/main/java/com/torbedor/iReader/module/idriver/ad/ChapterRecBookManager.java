package com.torbedor.iReader.module.idriver.ad;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * The books a reader leaves for a book recommended at a chapter's end: each left book is recorded
 * with its position, and leaving the recommended book opens the last one again there. A
 * recommended book that was opened but not put on the shelf stays hidden from it and is taken off
 * when the reader does not keep it.
 */
public class ChapterRecBookManager {

    public static class RecordBookInfo {
        private final String mBookId;
        private final String mBookName;
        private final String mFrom;
        private BookItem mBookItem;
        private String mReadPosition;
        private boolean mHasClickAddToBookShelf;

        public RecordBookInfo(String bookId, String bookName, String from) {
            mBookId = bookId;
            mBookName = bookName;
            mFrom = from;
        }

        public int getRecordBookId() {
            try {
                return Integer.parseInt(mBookId);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public boolean isHasClickAddToBookShelf() {
            return mHasClickAddToBookShelf;
        }

        public void setBookItem(BookItem item) {
            mBookItem = item;
            if (item != null && !item.mShelfHide) {
                mHasClickAddToBookShelf = true;
            }
        }

        public void setCurrentReadPosition(String position) {
            mReadPosition = position;
        }
    }

    private static final ChapterRecBookManager INSTANCE = new ChapterRecBookManager();

    private final Deque<RecordBookInfo> mBackStack = new ArrayDeque<>();
    private final Map<Integer, RecordBookInfo> mInfos = new HashMap<>();
    private RecordBookInfo mCurrentBack;

    public static ChapterRecBookManager getInstance() {
        return INSTANCE;
    }

    /** The open book is left for a recommended one: it is reopened when that one is left. */
    public synchronized void recordInfo(RecordBookInfo info) {
        if (info == null) {
            return;
        }
        mBackStack.push(info);
        mInfos.put(info.getRecordBookId(), info);
    }

    public synchronized boolean hasRecordBook() {
        return !mBackStack.isEmpty();
    }

    public synchronized Integer getRecordBookId() {
        RecordBookInfo top = mBackStack.peek();
        return top == null ? null : top.getRecordBookId();
    }

    public synchronized boolean isNeedOpenRecordBook() {
        return !mBackStack.isEmpty();
    }

    /** The last left book opens again at its position. */
    public void openRecordBook(Activity activity) {
        RecordBookInfo info;
        synchronized (this) {
            info = mBackStack.poll();
            mCurrentBack = info;
        }
        if (info == null) {
            return;
        }
        Bundle extras = new Bundle();
        if (!TextUtils.isEmpty(info.mReadPosition)) {
            extras.putString(Activity_BookBrowser_TXT.GOTO_POSITION_KEY, info.mReadPosition);
        }
        if (info.mBookItem != null) {
            BookOpener.openBook(info.mBookItem, extras);
        } else {
            BookOpener.openBookByStringId(info.mBookId, extras);
        }
    }

    public synchronized RecordBookInfo getCurrentBackRecordBookInfo() {
        return mCurrentBack;
    }

    public synchronized void setCurrentBackRecordBookInfo(RecordBookInfo info) {
        mCurrentBack = info;
    }

    /** Whether the book was opened by going back to it (its own position wins over the cloud's). */
    public synchronized boolean isBookIdByOpen(String bookId) {
        return mCurrentBack != null && mCurrentBack.mBookId != null && mCurrentBack.mBookId.equals(bookId);
    }

    public synchronized RecordBookInfo findRecordInfoById(int bookId) {
        return mInfos.get(bookId);
    }

    public synchronized RecordBookInfo removeRecordInfoByBookId(int bookId) {
        return mInfos.remove(bookId);
    }

    /** The reader put the book on the shelf (or took it off). */
    public synchronized void fixAddShelf(int bookId, boolean added) {
        RecordBookInfo info = mInfos.get(bookId);
        if (info != null) {
            info.mHasClickAddToBookShelf = added;
        }
    }

    /** A recommended book the reader did not keep leaves the shelf's rows. */
    public void justDeleteBookFromBookShelf(BookItem item) {
        if (item != null && item.mShelfHide && item.mID >= 0) {
            DBAdapter.getInstance().deleteBook(item.mID);
        }
    }

    /** The recorded books not put on the shelf keep their rows hidden from it. */
    public void saveRecordBookNotAddToShelf() {
        RecordBookInfo[] infos;
        synchronized (this) {
            infos = mInfos.values().toArray(new RecordBookInfo[0]);
        }
        for (RecordBookInfo info : infos) {
            if (!info.mHasClickAddToBookShelf && info.mBookItem != null && info.mBookItem.mID >= 0) {
                info.mBookItem.mShelfHide = true;
                DBAdapter.getInstance().updateBook(info.mBookItem);
            }
        }
    }

    /** The reading screen of the book closes: going back to it is over. */
    public synchronized void onDestroyInOpenBook(String bookId) {
        if (isBookIdByOpen(bookId)) {
            mCurrentBack = null;
        }
    }
}
