/*
 * Opens the idea dialog. It builds the dialog from the extras bundle with a ShareCompleteListener
 * over this task, stores it in the fragment's mIdeaDialog, hides the reading menu and shows it.
 * The book, chapter, index, title, price and type fields are carried through for the listener's
 * saveIdea call.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;

import com.torbedor.iReader.idea.IdeaDialog;

class ShareDialogTask implements Runnable {

    final BookBrowserFragment fragment;
    final String bookId;
    final String chapterId;
    final int index;
    final String title;
    final double price;
    final int type;
    final Bundle extras;

    ShareDialogTask(BookBrowserFragment fragment, String bookId, String chapterId, int index,
                           String title, double price, int type, Bundle extras) {
        this.fragment = fragment;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.index = index;
        this.title = title;
        this.price = price;
        this.type = type;
        this.extras = extras;
    }

    @Override
    public void run() {
        fragment.mIdeaDialog = new IdeaDialog(fragment.getActivity(),
                new ShareCompleteListener(this), extras);
        fragment.showReadMenu(false);
        fragment.mIdeaDialog.show();
    }
}
