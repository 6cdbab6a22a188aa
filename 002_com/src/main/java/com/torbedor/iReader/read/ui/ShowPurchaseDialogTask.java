/*
 * Holds one paragraph's book, chapter and position data. When run, it opens an IdeaDialog whose
 * submit listener reads those fields back to save the idea the reader writes.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;

import com.torbedor.iReader.idea.IdeaDialog;

class ShowPurchaseDialogTask implements Runnable {

    final BookBrowserFragment fragment;
    final String bookId;
    final String chapterId;
    final int chapterIndex;
    final String paragraphText;
    final double ratio;
    final int paragraphIndex;
    final Bundle bundle;

    ShowPurchaseDialogTask(BookBrowserFragment fragment,
                            String bookId,
                            String chapterId,
                            int chapterIndex,
                            String paragraphText,
                            double ratio,
                            int paragraphIndex,
                            Bundle bundle) {
        this.fragment = fragment;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.chapterIndex = chapterIndex;
        this.paragraphText = paragraphText;
        this.ratio = ratio;
        this.paragraphIndex = paragraphIndex;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        // The dialog is stored on the fragment in alertDialog2, replacing whatever that field held
        // before.
        fragment.alertDialog2 = new IdeaDialog(fragment.getActivity(),
                new XiangfaCompleteListener(this), bundle);
        // TTS page turning is switched off before the dialog shows, so reading aloud does not turn
        // the page under it.
        fragment.setTtsPageTurnEnabled(false);
        fragment.alertDialog2.show();
    }
}
