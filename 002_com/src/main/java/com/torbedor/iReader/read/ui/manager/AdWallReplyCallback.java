/*
 * Handles the reply to the ad wall availability check made by the TTS time-used-up ad wall dialog.
 * It keeps the dialog's manager, the TTS unlock data, the six views and the activity. It passes
 * each reply bundle to an AdWallUiUpdater that runs on the UI thread.
 */
package com.torbedor.iReader.read.ui.manager;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.Callback;

class AdWallReplyCallback implements Callback {

    final TtsFreeTimeDialogManager manager;
    /**
     * This is the TTS unlock data captured when the dialog was built, not the reply; the updater
     * reads the per-video minutes from it.
     */
    final Bundle bundle;
    final TextView titleView;
    final TextView contentView;
    final TextView tipView;
    final TextView adWallButton;
    final TextView videoButton;
    final TextView vipButton;
    final Activity activity;

    AdWallReplyCallback(TtsFreeTimeDialogManager n, Bundle bundle, TextView view, TextView view1, TextView view2, TextView view3, TextView view4, TextView view5, Activity activity) {
        manager = n;
        this.bundle = bundle;
        titleView = view;
        contentView = view1;
        tipView = view2;
        adWallButton = view3;
        videoButton = view4;
        vipButton = view5;
        this.activity = activity;
    }

    @Override
    public void onReply(Bundle bundle, Object... objects) {
        final Bundle adWallBundle = bundle;
        // The reply bundle goes to the updater as is, including null, and the updater treats null
        // as "ad wall not shown".
        IreaderApplication.getInstance().runOnUiThread(new AdWallUiUpdater(this, adWallBundle));
    }
}
