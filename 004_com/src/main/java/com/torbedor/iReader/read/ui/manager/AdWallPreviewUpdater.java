/*
 * Fills an ad wall preview from one reply bundle, choosing one of three layouts. When the bundle's
 * COMMAND_AD_WALL_IS_SHOW flag is true, the bundle is stored on the manager and the news offer is
 * shown with its reward minutes. Otherwise the video offer is shown if the manager reports the ad
 * wall ready and params exist. If neither holds, only the secondary button stays, with 30dp
 * margins and accent colours. The news and video layouts each log their entrance through ADEvent;
 * the button-only layout logs nothing.
 */
package com.torbedor.iReader.read.ui.manager;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.dj.api.component.ui.ConstraintColor;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.tools.Util;

/**
 * Updates the ad wall preview texts and buttons once the ad wall state has been replied.
 */
class AdWallPreviewUpdater implements Runnable {
    final AdWallPreviewCallback callback;
    final Bundle replyBundle;

    AdWallPreviewUpdater(AdWallPreviewCallback callback, Bundle replyBundle) {
        this.callback = callback;
        this.replyBundle = replyBundle;
    }

    @Override
    public void run() {
        boolean isShowReward = false;
        // A null reply counts as no reward, so the code falls through to the video layout or the
        // button-only layout.
        if (replyBundle != null) {
            isShowReward = replyBundle.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
        }
        if (isShowReward) {
            // The manager's stored bundle is replaced only in this branch; the other branches
            // leave any earlier bundle in place.
            callback.manager.adWallBundle = replyBundle;
            callback.secondaryView.setVisibility(View.VISIBLE);

            //****************文案替换
            callback.titleView.setVisibility(View.VISIBLE);
            callback.titleView.setText("浏览资讯");
            // The reward minutes are read from the reply bundle, which is non-null here because
            // the flag was true.
            int adWallCount = AdUtil.getAdWallRewardCount(replyBundle);
            callback.descriptionView.setText("开会员无限听\n浏览资讯加" + adWallCount + "分钟");

            //广告统计
            ADEvent.adEvent2AdWallEntrance("VIDEOUNLOCKTIME_GGQ");
            callback.titleView.setBackground(Util.getShapeRoundBg(0, Color.TRANSPARENT,
                    Util.dipToPixel2(20), ConstraintColor.Companion.getPrimary().getColor()));
            callback.titleView.setTextColor(ConstraintColor.Companion.getTextAccent().getColor());

            callback.secondaryView.setBackground(Util.getShapeRoundBg(0, Color.TRANSPARENT,
                    Util.dipToPixel2(20), 0x0D333333));
        } else {
            String desc = "开会员无限听";
            // Both checks are needed: the params bundle supplies the video minutes read below, so
            // without it the video offer is not shown.
            if (AdWallManager.isAdWallReady(callback.manager.adWallInfo, callback.manager.entrance) && callback.params != null) {
                callback.titleView.setVisibility(View.VISIBLE);
                callback.titleView.setBackground(Util.getShapeRoundBg(0, Color.TRANSPARENT,
                        Util.dipToPixel2(20), ConstraintColor.Companion.getPrimary().getColor()));
                callback.titleView.setTextColor(ConstraintColor.Companion.getTextAccent().getColor());
                callback.secondaryView.setVisibility(View.VISIBLE);
                callback.secondaryView.setBackground(Util.getShapeRoundBg(0, Color.TRANSPARENT,
                        Util.dipToPixel2(20), 0x0D333333));
                // Margins are zero here, compared with 30dp for both values in the button-only
                // layout below.
                callback.manager.setButtonMargin(callback.secondaryView, 0, 0);

                // Bundle.getInt yields 0 for a missing key; a stored value of 10 makes the
                // description end with a line offering 10 minutes for a video.
                int videoCount = callback.params.getInt("param_tts_video_single_convert_duration");
                //****************文案替换
                desc += "\n看视频加" + videoCount + "分钟";
                //广告统计
                ADEvent.adEvent2VideoEntrance(callback.manager.entrance);
            } else {
                callback.titleView.setVisibility(View.GONE);
                callback.secondaryView.setVisibility(View.VISIBLE);
                callback.manager.setButtonMargin(callback.secondaryView, Util.dipToPixel2(30), Util.dipToPixel2(30));
                callback.secondaryView.setBackground(Util.getShapeRoundBg(0, Color.TRANSPARENT,
                        Util.dipToPixel2(20), ConstraintColor.Companion.getPrimary().getColor()));
                callback.secondaryView.setTextColor(ConstraintColor.Companion.getTextAccent().getColor());
            }
            //****************文案替换
            callback.descriptionView.setText(desc);
        }
    }
}
