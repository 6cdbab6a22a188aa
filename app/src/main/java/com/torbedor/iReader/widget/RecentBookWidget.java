package com.torbedor.iReader.widget;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.Book.BookItem;

/**
 * The book read last, as the home-screen entry to continue reading shows it: its file, name,
 * store id and when it was opened.
 */
public class RecentBookWidget {

    static final String KEY_PATH = "recent_book_path";
    static final String KEY_NAME = "recent_book_name";
    static final String KEY_ID = "recent_book_id";
    static final String KEY_TIME = "recent_book_time";

    public static void updateBook(BookItem item) {
        if (item == null || item.mFile == null) {
            return;
        }
        SPHelper sp = SPHelper.getInstance();
        sp.setString(KEY_PATH, item.mFile);
        sp.setString(KEY_NAME, item.mName);
        sp.setInt(KEY_ID, item.mBookID);
        sp.setLong(KEY_TIME, System.currentTimeMillis());
    }
}
