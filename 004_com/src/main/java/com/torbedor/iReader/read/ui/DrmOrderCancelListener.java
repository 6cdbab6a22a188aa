/*
 * Closes the reading fragment when the user cancels the chapter-order progress dialog before any
 * book has opened, after the base class has handled the cancel.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.valviVio.task.DrmOrderTask;

class DrmOrderCancelListener extends DrmOrderTask.DrmOrderTaskCallback {
    final DrmDialogListener dialogListener;

    DrmOrderCancelListener(DrmDialogListener listener) {
        this.dialogListener = listener;
    }

    @Override
    public void onCancel(Object o) {
        super.onCancel(o);
        if (!dialogListener.fragment.mBookOpened) {
            dialogListener.fragment.finish();
        }
    }
}
