/*
 * Shows the dialog posted by RetainDialogCallback only if the activity is non-null and not
 * destroyed, then stamps the exit show time so it is not offered again today.
 */
package com.torbedor.iReader.read.ui.manager;

import android.app.Activity;

class RetainDialogShowTask implements Runnable {
    final RetainDialogCallback callback;

    RetainDialogShowTask(RetainDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Activity activity = this.callback.activity;
        if (activity != null && !activity.isDestroyed()) {
            this.callback.dialog.show();
            this.callback.manager.recordExitBookShowTime(this.callback.scene);
        }
    }
}
