package com.torbedor.iReader.read.ui;

import android.app.Activity;

import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.Book.AbsBook;

/** The reading page's parts as one open book holds them: host, page view, highlighter, engine, book. */
public class ReadViewController {

    private final Activity mActivity;
    private final BookView mBookView;
    private final HighLighter mHighLighter;
    private final LayoutCore mCore;
    private final AbsBook mBook;

    public ReadViewController(Activity activity, BookView bookView, HighLighter highLighter, LayoutCore core, AbsBook book) {
        mActivity = activity;
        mBookView = bookView;
        mHighLighter = highLighter;
        mCore = core;
        mBook = book;
    }
}
