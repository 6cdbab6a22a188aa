/*
 * Opens the idea editor dialog for a text position whose book, chapter, offset and word count it
 * holds for the publish callback. It stores the dialog in the fragment before showing it.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;

import com.torbedor.iReader.idea.IdeaEditDialog;

class BookBrowserFragment$ShowIdeaDialogTask implements Runnable {
    final BookBrowserFragment fragment;
    final String bookId;
    final String bookName;
    final int chapterIndex;
    final String chapterName;
    final double position;
    final int wordCount;
    final Bundle extras;

    BookBrowserFragment$ShowIdeaDialogTask(BookBrowserFragment fragment, String bookId, String bookName,
            int chapterIndex, String chapterName, double position, int wordCount, Bundle extras) {
        this.fragment = fragment;
        this.bookId = bookId;
        this.bookName = bookName;
        this.chapterIndex = chapterIndex;
        this.chapterName = chapterName;
        this.position = position;
        this.wordCount = wordCount;
        this.extras = extras;
    }

    @Override
    public void run() {
        // The dialog is kept on the fragment so that other fragment code can reach it later.
        fragment.mIdeaDialog = new IdeaEditDialog(fragment.getActivity(),
                new BookBrowserFragment$ShowIdeaDialogTask$IdeaPublishCallback(this), extras);
        // Idea mode is switched off before the dialog appears.
        fragment.setIdeaMode(false);
        fragment.mIdeaDialog.show();
    }
}
