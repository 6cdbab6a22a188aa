/*
 * Receives the outcome of RetainUsersManager.reportRetainAction and holds the manager, activity,
 * dialog, scene and caller callback that the outcome needs. On ACTION_SUCCESS it hides the
 * progress dialog and posts RetainDialogShowTask to the application handler. On ACTION_FAILED it
 * hides the progress dialog, records the exit show time and passes a fresh ACTION_FAILED bundle to
 * the caller.
 */
package com.torbedor.iReader.read.ui.manager;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.read.ui.RetainUserDialog;

class RetainDialogCallback implements Callback {
    final RetainUsersManager manager;
    final Activity activity;
    final RetainUserDialog dialog;
    final int scene;
    final Callback callback;

    RetainDialogCallback(RetainUsersManager manager, Activity activity, RetainUserDialog dialog, int scene, Callback callback) {
        this.manager = manager;
        this.activity = activity;
        this.dialog = dialog;
        this.scene = scene;
        this.callback = callback;
    }

    @Override
    public void onReply(Bundle bundle, Object... objects) {
        // A null bundle, or any action other than success or failure, is ignored.
        if (bundle != null) {
            int action = bundle.getInt(RetainUsersManager.KEY_ACTION);
            switch (action) {
                case RetainUsersManager.ACTION_SUCCESS:
                    APP.hideProgressDialog();
                    // Posting defers the show to the handler, where the task first checks that the
                    // activity is still alive.
                    IreaderApplication.getInstance().getHandler().post(new RetainDialogShowTask(this));
                    break;
                case RetainUsersManager.ACTION_FAILED:
                    APP.hideProgressDialog();
                    // Stamping the time even though nothing was shown makes shouldShowRetain
                    // return false for the reader-exit scene for the rest of the day.
                    manager.recordExitBookShowTime(scene);
                    Bundle result = new Bundle();
                    result.putInt(RetainUsersManager.KEY_ACTION, RetainUsersManager.ACTION_FAILED);
                    callback.onReply(result);
                    break;
            }
        }
    }
}
