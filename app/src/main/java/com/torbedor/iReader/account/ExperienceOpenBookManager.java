package com.torbedor.iReader.account;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.read.Book.BookItem;

/**
 * The reader's sessions for the reading-experience log: a book opened (the reader shows it) until
 * it is closed (the reader pauses or exits) makes one session, written as a line of the log of the
 * user it is kept for (ExperienceLogStore; ExperienceSyncManager uploads it).
 */
public final class ExperienceOpenBookManager extends ExperienceLogPaths {
    private static final ExperienceOpenBookManager INSTANCE = new ExperienceOpenBookManager();

    private BookItem openedBook;
    private long openTime;

    public static ExperienceOpenBookManager getInstance() {
        return INSTANCE;
    }

    private ExperienceOpenBookManager() {
    }

    /** Whether the log is kept for a user yet (from the first book opened, or the sync's user). */
    public synchronized boolean isExperienceOpened() {
        return userName != null;
    }

    /** Whether a session is running. */
    public synchronized boolean isBookOpened() {
        return openedBook != null;
    }

    /** The reader shows the book: its session starts now (the log kept for the account's user). */
    public synchronized void openBook(BookItem item) {
        if (item == null) {
            return;
        }
        if (!isExperienceOpened()) {
            setUserName(Account.getInstance().getUserName());
        }
        openedBook = item;
        openTime = System.currentTimeMillis();
    }

    /**
     * The reader leaves the book: the running session goes into the log of userName. The last
     * argument, a flag of the reader's, has no field in the log line.
     */
    public synchronized void closeBook(String userName, BookItem item, boolean flag) {
        if (openedBook == null) {
            return;
        }
        BookItem book = item != null ? item : openedBook;
        if (!TextUtils.equals(userName, this.userName)) {
            setUserName(userName);
        }
        new ExperienceLogStore(this.userName).appendReadLog(String.valueOf(book.mBookID), book.mName,
                book.mAuthor, book.mFile, openTime, System.currentTimeMillis());
        openedBook = null;
    }

    /** The server's order id for the next upload of the log. */
    public void setNextOrderId(String orderId) {
        SPHelperTemp.getInstance().setString(ReadStatConstants.expSynDateOrderIdKey, orderId);
    }

    /** The log is kept for this user from now on (its files: updatePaths). */
    public synchronized void setUserName(String userName) {
        updatePaths(userName);
    }
}
