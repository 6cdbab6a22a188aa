/*
 * Shows the prepared retain dialog unless its activity is null or destroyed, then records the show
 * time through the manager.
 */
package com.torbedor.iReader.read.ui.manager;

class ShowDialogTask implements Runnable {
    final RetainDialogCallback callback;

    ShowDialogTask(RetainDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.activity == null || callback.activity.isDestroyed()) {
            return;
        }
        callback.dialog.show();
        callback.manager.saveBeforeExitShowTime(callback.type);
    }
}
