/*
 * Cancel listener for the progress dialog of the DRM auto-order flow: after the base handling, it
 * finishes the reading fragment only if the book was never opened.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.valviVio.task.PayToFreeHelper;

    class CancelCallback extends PayToFreeHelper.OpenProgressDialogListener {
        final DrmDialogListener drmListener;

        CancelCallback(DrmDialogListener drmListener) {
            this.drmListener = drmListener;
        }

        @Override
        public void onCancel(Object o) {
            super.onCancel(o);
            if (!drmListener.fragment.bookOpened) {
                drmListener.fragment.finish();
            }
        }
    }
