/*
 * Links the rename dialog to submitBookList. The text the user submits becomes the list name,
 * while the row's original folder name still chooses which local books are uploaded. The reply
 * goes to AutoCreateDialogSubmitCallback, which needs the dialog and the view kept here.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.app.Dialog;

class AutoCreateDialogCallback implements BookListNameDialogView.OnSubmitListener {
    final AutoCreateClickListener clickListener;
    final String folderName;
    final BookListNameDialogView dialogView;
    final Dialog dialog;

    AutoCreateDialogCallback(AutoCreateClickListener clickListener,
                             String folderName, BookListNameDialogView dialogView, Dialog dialog) {
        this.clickListener = clickListener;
        this.folderName = folderName;
        this.dialogView = dialogView;
        this.dialog = dialog;
    }

    @Override
    public void onSubmit(String creatContent) {
        clickListener.adapter.creater.submitBookList(creatContent,
                folderName, true, new AutoCreateDialogSubmitCallback(this));
    }
}
