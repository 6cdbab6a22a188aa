package com.torbedor.iReader.account;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.read.Book.BookItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The reader's sessions for the reading-experience log: a book opened (the reader shows it) until
 * it is closed (the reader pauses or exits) makes one session, written as a line of the log of the
 * user it is kept for (ExperienceReadLog; ExperienceSyncManager uploads it under the order id the
 * server gave for the next upload).
 */
public final class ExperienceOpenBookManager extends AccountBase {
    private static final ExperienceOpenBookManager INSTANCE = new ExperienceOpenBookManager();

    private BookItem openedBook;
    private long openTime;
    private String nextOrderId = "";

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

    /** The reader leaves the book (read to its end or not): the running session goes into the log of userName. */
    public synchronized void closeBook(String userName, BookItem item, boolean readToEnd) {
        if (openedBook == null) {
            return;
        }
        BookItem book = item != null ? item : openedBook;
        if (!TextUtils.equals(TextUtils.isEmpty(userName) ? "" : userName, this.userName)) {
            setUserName(userName);
        }
        long closeTime = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        new ExperienceReadLog(this.userName).appendReadRecord(readToEnd ? "1" : "0", book.mName,
                format.format(new Date(openTime)), format.format(new Date(closeTime)), openTime, closeTime);
        openedBook = null;
    }

    /** The order id the server gave for the upload after the one just answered. */
    public synchronized void saveNextOrderId(String orderId) {
        nextOrderId = orderId == null ? "" : orderId;
    }

    /** The user's log was uploaded and emptied: its next upload goes under the saved order id. */
    public synchronized void resetOrderId(String userName) {
        setUserName(userName);
        SPHelperTemp.getInstance().setString(ReadStatsFile.EXP_SYN_DATE_ORDER_ID, nextOrderId);
    }
}
