package com.torbedor.iReader.Entrance;

import android.app.Activity;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher;

/**
 * Opens a book list: its page (name, description, books) over the current screen.
 */
public class BookListEntrance {
    public static void openBookList(Activity activity, String bookListId) {
        DynamicPageLauncher.openPage(activity, URL.URL_BOOKLIST_SHARE + bookListId, null, -1, true);
    }
}
