package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.read.task.ReadQuitInfo;

/**
 * The reading screen's answers to leaving: back first closes the reading task's bubble; the
 * leaving popup for new users is off until the server's config for it has come, and the pages of
 * the session are counted for it.
 */
public class ReaderCallback {

    private final BookBrowserFragment mFragment;
    private ReadQuitInfo mQuitInfo;
    private int mLastChapter = -1;
    private int mPagesTurned;

    public ReaderCallback(BookBrowserFragment fragment) {
        mFragment = fragment;
    }

    public void onNewUserConfigUpdated(ReadQuitInfo config) {
        mQuitInfo = config;
    }

    public void onPageChanged(int chapterIndex, int style) {
        mPagesTurned++;
        mLastChapter = chapterIndex;
    }

    /** True when back was taken by a popup of the page. */
    public boolean handleBackPress() {
        PopupHelper popup = mFragment.getReadTaskCallback();
        if (popup.isShowing()) {
            popup.dismiss();
            return true;
        }
        return false;
    }

    public boolean isExitPopupSuppressed() {
        return mQuitInfo == null || mPagesTurned == 0;
    }
}
