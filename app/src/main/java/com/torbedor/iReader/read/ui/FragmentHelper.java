package com.torbedor.iReader.read.ui;

/**
 * The reading screen's steps around a book recommended at a chapter's end: the open book is
 * recorded to come back to, and the page is redrawn after a theme change.
 */
public class FragmentHelper {

    private BookBrowserFragment mFragment;

    public FragmentHelper(BookBrowserFragment fragment) {
        mFragment = fragment;
    }

    public void recordBook() {
        if (mFragment != null) {
            mFragment.recordChapterRecBook();
        }
    }

    public void refreshState() {
        if (mFragment != null && mFragment.getView() != null) {
            mFragment.getView().invalidate();
        }
    }

    public void refreshFragment() {
        if (mFragment != null && mFragment.getView() != null) {
            mFragment.getView().requestLayout();
            mFragment.getView().invalidate();
        }
    }

    public void release() {
        mFragment = null;
    }
}
