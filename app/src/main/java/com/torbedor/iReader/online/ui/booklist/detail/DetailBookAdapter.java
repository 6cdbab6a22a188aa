/*
 * Starts empty and grows by appended pages.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.app.Activity;

import java.util.ArrayList;

/** The list's own books, page after page. */
public class DetailBookAdapter extends BookListAdapter<AbsBeanDetail> {

    public DetailBookAdapter(Activity activity) {
        super(activity, null);
    }

    public void addAll(ArrayList<AbsBeanDetail> books) {
        // Appends without notifying, so the caller must call notifyDataSetChanged; a null list
        // throws.
        mData.addAll(books);
    }
}
