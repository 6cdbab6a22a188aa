/*
 * Receives the result of the retain report that RetainUserManager.showDialog starts, and decides
 * what happens to the dialog it prepared. A success bundle hides the progress dialog and posts a
 * ShowDialogTask to the application handler, which shows the dialog and records its show time. A
 * failure bundle hides the progress dialog, records the show time here and sends an ACTION_FAILED
 * bundle to the caller's callback. A null bundle or any other action is ignored.
 */
package com.torbedor.iReader.read.ui.manager;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.read.ui.RetainPopupDialog;

class RetainDialogCallback implements Callback {
    final Activity activity;
    final RetainPopupDialog dialog;
    final int type;
    final Callback callback;
    final RetainUserManager manager;

    RetainDialogCallback(RetainUserManager manager, Activity activity, RetainPopupDialog dialog, int type, Callback callback) {
        this.manager = manager;
        this.activity = activity;
        this.dialog = dialog;
        this.type = type;
        this.callback = callback;
    }

    @Override
    public void onReply(Bundle bundle, Object... objects) {
        if (bundle == null) {
            return;
        }

        int action = bundle.getInt(RetainUserManager.ACTION_KEY);
        switch (action) {
            case RetainUserManager.ACTION_SUCCESS:
                APP.hideProgressDialog();
                // Showing is posted instead of done inline, so ShowDialogTask can first check that
                // the activity still exists.
                IreaderApplication.getInstance().getHandler().post(new ShowDialogTask(this));
                break;
            case RetainUserManager.ACTION_FAILED:
                APP.hideProgressDialog();
                // Recording the time on failure too makes hasShownBeforeExitToday true for
                // TYPE_READER, so the exit popup is not offered again today.
                manager.saveBeforeExitShowTime(type);
                Bundle bundle1 = new Bundle();
                bundle1.putInt(RetainUserManager.ACTION_KEY, RetainUserManager.ACTION_FAILED);
                callback.onReply(bundle1);
                break;
            default:
                break;
        }
    }
}
