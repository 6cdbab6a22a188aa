/*
 * Receives the ad wall state reply for the unlock dialog and hands the bundle to an
 * AdWallStateUpdater, run through the application's runOnUiThread. The fields hold the manager,
 * the params bundle, the dialog's title and button views, and the activity the updater uses to
 * resolve colours.
 */
package com.torbedor.iReader.read.ui.manager;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.Callback;

class AdWallReplyCallback implements Callback {
    final AdWallManager manager;
    final Bundle params;
    final TextView titleView;
    final TextView mainButton;
    final TextView newsContainer;
    final TextView newsButton;
    final TextView videoButton;
    final TextView vipButton;
    final Activity activity;

    AdWallReplyCallback(AdWallManager manager, Bundle params, TextView titleView,
                        TextView mainButton, TextView newsContainer, TextView newsButton,
                        TextView videoButton, TextView vipButton, Activity activity) {
        this.manager = manager;
        this.params = params;
        this.titleView = titleView;
        this.mainButton = mainButton;
        this.newsContainer = newsContainer;
        this.newsButton = newsButton;
        this.videoButton = videoButton;
        this.vipButton = vipButton;
        this.activity = activity;
    }

    @Override
    public void onReply(Bundle bundle, Object... objects) {
        // Views change only inside the updater, never in onReply itself; a null reply bundle is
        // passed on and treated there as no reward.
        IreaderApplication.getInstance().runOnUiThread(new AdWallStateUpdater(this, bundle));
    }
}
