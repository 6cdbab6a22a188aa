/*
 * Cancel listener for the order progress dialog opened from the DRM dialog. After the base cancel
 * handling runs, it closes the reader if no book has been opened yet.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.valviVio.task.ValviVioTask;

class BookBrowserFragment$DrmDialogListener$DrmCancelCallback extends ValviVioTask.TaskCancelListener {
    private final BookBrowserFragment$DrmDialogListener listener;

    BookBrowserFragment$DrmDialogListener$DrmCancelCallback(BookBrowserFragment$DrmDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(Object extra) {
        super.onCancel(extra);
        // A book that is already on screen stays open when the user cancels the order.
        if (!listener.fragment.bookOpened)
            listener.fragment.finish();

    }
}
