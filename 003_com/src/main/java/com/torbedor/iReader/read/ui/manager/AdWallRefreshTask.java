/*
 * Applies an ad-wall availability reply to the two-button time-used dialog on the UI thread. When
 * the ad wall can be shown, it stores the reply bundle on the manager. Otherwise it offers a
 * reward video if canShowAdWallFor allows it and a config exists, and failing both it leaves only
 * the VIP button. Each branch sets the buttons, margins and content text, and sends an entrance
 * event where one applies.
 */
package com.torbedor.iReader.read.ui.manager;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.tools.Util;

class AdWallRefreshTask implements Runnable {

    final AdWallReplyCallback replyCallback;
    final Bundle replyBundle;

    AdWallRefreshTask(AdWallReplyCallback cb, Bundle bundle) {
        this.replyCallback = cb;
        this.replyBundle = bundle;
    }

    @Override
    public void run() {
        // A null reply bundle counts as the ad wall not being shown.
        boolean isAdWallShow = false;
        if (replyBundle != null) {
            isAdWallShow = replyBundle.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
        }
        String noAdStr = "";
        if (isAdWallShow) {
            // The watch-button handler in buildVipOverView checks this field to open the ad wall
            // instead of playing a reward video.
            replyCallback.manager.mAdWallBundle = replyBundle;
            replyCallback.vipButton.setVisibility(View.VISIBLE);
            replyCallback.rightButton.setVisibility(View.VISIBLE);
            replyCallback.rightButton.setText("浏览资讯");
            noAdStr = "开会员无限听\n浏览资讯加" + AdUtil.getAdWallRewardCount(replyBundle) + "分钟";
            ADEvent.adEvent2AdWallEntrance("VIDEOUNLOCKTIME_GGQ");
            replyCallback.rightButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
            replyCallback.vipButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));
        } else {
            if (TtsFreeTimeDialogManager.canShowAdWallFor(replyCallback.manager.mRewardPosition, replyCallback.manager.mTacticPosition)
                    && replyCallback.configBundle != null) {
                replyCallback.rightButton.setVisibility(View.VISIBLE);
                replyCallback.rightButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));

                replyCallback.vipButton.setVisibility(View.VISIBLE);
                replyCallback.vipButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));
                // Zero side margins let the VIP button share the row with the right button; the
                // VIP-only branch below widens them to 30dp instead.
                replyCallback.manager.setMargins(replyCallback.vipButton, 0, 0);

                // configBundle is non-null here because of the condition above; a missing key
                // reads as 0 minutes.
                int length = replyCallback.configBundle.getInt("param_tts_video_single_convert_duration");
                noAdStr = "开会员无限听\n看视频加" + length + "分钟";
                ADEvent.adEvent2VideoEntrance(replyCallback.manager.mTacticPosition);
            } else {
                replyCallback.rightButton.setVisibility(View.GONE);
                replyCallback.vipButton.setVisibility(View.VISIBLE);
                replyCallback.manager.setMargins(replyCallback.vipButton, Util.dipToPixel2(30), Util.dipToPixel2(30));
                noAdStr = "开会员无限听";
                replyCallback.vipButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
            }
        }
        replyCallback.contentText.setText(noAdStr);
    }
}
