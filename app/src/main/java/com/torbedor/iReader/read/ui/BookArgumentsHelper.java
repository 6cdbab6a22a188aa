package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;

/** The reading screen's launch extras that it can work out itself. */
public class BookArgumentsHelper {

    /**
     * A store book opened without its download path gets the file its shelf row names (where the
     * book's file is, or will be, downloaded).
     */
    public static void fillDownloadPath(Bundle arguments, String bookId) {
        if (arguments == null || TextUtils.isEmpty(bookId)) {
            return;
        }
        try {
            BookItem item = DBAdapter.getInstance().queryBookID(Integer.parseInt(bookId));
            if (item != null && !TextUtils.isEmpty(item.mFile)) {
                arguments.putString(Activity_BookBrowser_TXT.DOWNLOAD_PATH_KEY, item.mFile);
            }
        } catch (NumberFormatException ignored) {
        }
    }
}
