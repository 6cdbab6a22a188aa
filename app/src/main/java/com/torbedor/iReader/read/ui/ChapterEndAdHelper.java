package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.tools.LOG;

/**
 * Shows the ad at a chapter's end when the host activity has none of its own; it records which
 * chapter of which book asked last, so one chapter end asks once.
 */
public class ChapterEndAdHelper {

    private int mLastBookId;
    private int mLastChapter = -1;

    public void showChapterEndAd(String screenName, int bookId, int chapter) {
        if (bookId == mLastBookId && chapter == mLastChapter) {
            return;
        }
        mLastBookId = bookId;
        mLastChapter = chapter;
        LOG.I("ChapterEndAdHelper", "chapter end ad on " + screenName + " book " + bookId + " chapter " + chapter);
    }
}
