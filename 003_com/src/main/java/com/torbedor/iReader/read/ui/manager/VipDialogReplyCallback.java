/*
 * Carries the manager, the video config and the six views of the buildVipWithAdView dialog. When
 * the ad-wall reply arrives, it posts a VipDialogRefreshTask to the UI thread, which chooses the
 * title, content and buttons from the reply.
 */
package com.torbedor.iReader.read.ui.manager;

import android.os.Bundle;
import android.widget.TextView;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.Callback;

class VipDialogReplyCallback implements Callback {
    final TtsFreeTimeDialogManager manager;
    /**
     * 配置数据包
     */
    final Bundle configBundle;
    final TextView title;
    final TextView content;
    final TextView tip;
    final TextView adWallButton;
    final TextView videoButton;
    final TextView vipButton;

    VipDialogReplyCallback(TtsFreeTimeDialogManager mm, Bundle bundle, TextView title, TextView content, TextView tip, TextView adWallButton, TextView videoButton, TextView vipButton) {
        this.manager = mm;
        this.configBundle = bundle;
        this.title = title;
        this.content = content;
        this.tip = tip;
        this.adWallButton = adWallButton;
        this.videoButton = videoButton;
        this.vipButton = vipButton;
    }

    @Override
    public void onReply(Bundle data, Object... objects) {
        // 切换到主线程更新UI
        IreaderApplication.getInstance().runOnUiThread(new VipDialogRefreshTask(this, data));
    }
}
