package com.torbedor.iReader.online;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.read.Book.BookItem;

/**
 * The book the reading screen has open, and whether it is read online: a store book that is not
 * on the shelf (a hidden row the reader keeps while it is read), whose chapters come from the
 * server as they are read. Online reading needs the network: when the reader comes back without
 * one, it drops the hidden book and closes (BookBrowserFragment.onResume).
 */
public class OnlineBookManager {

    private static final OnlineBookManager INSTANCE = new OnlineBookManager();

    /** The open book's row id (BookItem.mID), -1 with no book open. */
    private long bookRowId = -1;
    private boolean onlineMode;

    private OnlineBookManager() {
    }

    public static OnlineBookManager getInstance() {
        return INSTANCE;
    }

    /** A book is opened in the reader: it is read online when its row is a hidden store book. */
    public synchronized void onBookOpen(long bookRowId) {
        this.bookRowId = bookRowId;
        refresh();
    }

    /** Reads the open book's row again (it may have been put on the shelf meanwhile). */
    public synchronized void refresh() {
        BookItem book = bookRowId < 0 ? null : queryBook(bookRowId);
        onlineMode = book != null && book.mShelfHide && book.mBookID > 0;
    }

    /** The reader is left: no book is open. */
    public synchronized void release() {
        bookRowId = -1;
        onlineMode = false;
    }

    public synchronized boolean isOnlineModeActive() {
        return onlineMode;
    }

    /** Whether the online book can still be read: the device has a network. */
    public boolean hasOnlineAccess() {
        return Device.getNetType() != -1;
    }

    /** The online book was dropped: the reader no longer reads online. */
    public synchronized void clearOnlineState() {
        onlineMode = false;
    }

    private static BookItem queryBook(long rowId) {
        Cursor cursor = null;
        try {
            cursor = DBAdapter.getInstance().queryBooks("id=?", null, new String[]{String.valueOf(rowId)});
            return cursor != null && cursor.moveToFirst() ? DBAdapter.readBook(cursor) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
