/*
 * Handles the reply to the ad wall check made by the time-used-up dialog. It keeps the manager,
 * the VIP and video buttons, the content view and the TTS unlock data, and passes each reply to a
 * VipExpireUiUpdater run on the UI thread.
 */
package com.torbedor.iReader.read.ui.manager;

import android.os.Bundle;
import android.widget.TextView;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.Callback;

class VipExpireReplyCallback implements Callback {
    final TtsFreeTimeDialogManager manager;

    final TextView vipButton;
    final TextView videoButton;
    final TextView contentView;
    final Bundle bundle;

    VipExpireReplyCallback(TtsFreeTimeDialogManager n, TextView view, TextView view1, TextView view2, Bundle bundle) {
        manager = n;
        vipButton = view;
        videoButton = view1;
        contentView = view2;
        this.bundle = bundle;
    }

    @Override
    public void onReply(Bundle bundle, Object... objects) {
        final Bundle adWallBundle = bundle;
        // The reply is forwarded unchanged, including null, which the updater reads as "ad wall
        // not shown".
        IreaderApplication.getInstance().runOnUiThread(new VipExpireUiUpdater(this, adWallBundle));
    }
}
