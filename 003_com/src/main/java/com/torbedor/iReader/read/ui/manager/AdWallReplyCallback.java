/*
 * Receives the ad-wall availability reply for the VIP-over dialog. It hands the reply to an
 * AdWallRefreshTask run on the UI thread, together with the manager, the three dialog views and
 * the video config captured at construction.
 */
package com.torbedor.iReader.read.ui.manager;

import android.os.Bundle;
import android.widget.TextView;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.Callback;

class AdWallReplyCallback implements Callback {
    final TtsFreeTimeDialogManager manager;

    final TextView vipButton;
    final TextView rightButton;
    final TextView contentText;
    final Bundle configBundle;

    AdWallReplyCallback(TtsFreeTimeDialogManager mm, TextView vipButton, TextView right, TextView content, Bundle config) {
        this.manager = mm;
        this.vipButton = vipButton;
        this.rightButton = right;
        this.contentText = content;
        this.configBundle = config;
    }

    @Override
    public void onReply(Bundle data, Object... objects) {
        // 切换到主线程更新UI
        IreaderApplication.getInstance().runOnUiThread(new AdWallRefreshTask(this, data));
    }
}
