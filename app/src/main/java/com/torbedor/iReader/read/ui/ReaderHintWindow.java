package com.torbedor.iReader.read.ui;

import android.app.Activity;

import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.Book.AbsBook;

/**
 * The hint over the page (a selection's or a note's tip): redrawn with the page, and moved with
 * the page when the page is shifted (position 1: the shifted page, 0: in place).
 */
public class ReaderHintWindow {

    private final Activity mActivity;
    private final BookView mBookView;
    private final HighLighter mHighLighter;
    private final LayoutCore mCore;
    private final AbsBook mBook;
    private int mPosition;

    public ReaderHintWindow(Activity activity, BookView bookView, HighLighter highLighter, LayoutCore core, AbsBook book) {
        mActivity = activity;
        mBookView = bookView;
        mHighLighter = highLighter;
        mCore = core;
        mBook = book;
    }

    public void refresh() {
        if (mBookView != null) {
            mBookView.invalidate();
        }
    }

    public void updatePosition(int position) {
        mPosition = position;
        if (mBookView != null) {
            mBookView.setTranslationY(position == 0 ? 0 : mBookView.getTranslationY());
            mBookView.invalidate();
        }
    }
}
