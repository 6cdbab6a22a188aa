package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailEdit;

/**
 * Opens a book list: its detail page over the current screen.
 */
public class BookListEntrance {
    public static void openBookList(Activity activity, String bookListId) {
        activity.startActivity(new Intent(activity, ActivityDetailEdit.class)
                .putExtra(ActivityDetailEdit.EXTRA_BOOK_LIST_ID, bookListId));
    }
}
