package com.torbedor.iReader.online.ui.booklist.detail;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The supplementary books of the list bookListId (named bookListName); canAdd tells whether the
 * user may add books to it. The total is that of all its pages.
 */
public class ReplenishAdapter extends BookListAdapter<AbsBeanDetail> {
    protected final String mBookListId;
    protected final String mBookListName;
    protected final String mCanAdd;
    protected int mTotalCount;

    public ReplenishAdapter(Activity activity, ArrayList books, String bookListId, String bookListName, String canAdd) {
        super(activity, books);
        mBookListId = bookListId;
        mBookListName = bookListName;
        mCanAdd = canAdd;
    }

    public void setTotalCount(int totalCount) {
        mTotalCount = totalCount;
    }
}
