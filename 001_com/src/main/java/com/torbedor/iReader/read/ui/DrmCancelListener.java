/*
 * Cancel listener for a DRM task: after the base handling, it finishes the book browser only if
 * the DRM book has not been opened yet, so an already opened book stays on screen.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.valviVio.task.CancelableTask;

class DrmCancelListener extends CancelableTask.CancelListener {
    final DrmDialogListener dialogListener;
    DrmCancelListener(DrmDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onCancel(Object o) {
        super.onCancel(o);
        if (!dialogListener.bookBrowser.drmBookOpened) {
            dialogListener.bookBrowser.finish();
        }
    }
}
