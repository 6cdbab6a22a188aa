/*
 * Finishes the time-used-up dialog once the ad wall check replies. It shows either an ad wall
 * option, a reward video option or only the VIP button, and writes the content text to match. A
 * shown ad wall also stores the reply in the manager's adWallBundle, which sends the right
 * button's click to the ad wall.
 */
package com.torbedor.iReader.read.ui.manager;

import android.os.Bundle;
import android.view.View;

import com.dj.api.component.ui.ConstraintColor;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.tools.Util;

class VipExpireUiUpdater implements Runnable {
    final VipExpireReplyCallback owner;

    final Bundle bundle;

    VipExpireUiUpdater(VipExpireReplyCallback n, Bundle bundle) {
        owner = n;
        this.bundle = bundle;
    }

    @Override
    public void run() {

        // A null reply counts as "not shown".
        boolean adWallShow = bundle != null ? bundle.getBoolean("COMMAND_AD_WALL_IS_SHOW", false) : false;
        // 时长用尽弹窗
        if (adWallShow) {
            // Stored so the right button's click handler opens the ad wall with this bundle
            // instead of playing a video.
            owner.manager.adWallBundle = bundle;
            owner.vipButton.setVisibility(View.VISIBLE);
            owner.videoButton.setVisibility(View.VISIBLE);
            owner.videoButton.setText("浏览资讯");
            // 开会员无限听
            // 浏览资讯加X分钟
            owner.contentView.setText("开会员无限听\n浏览资讯加" + AdUtil.getAdWallRewardCount(bundle) + "分钟");
            ADEvent.adEvent2AdWallEntrance("VIDEOUNLOCKTIME_GGQ");
            // 广告墙存在
            owner.videoButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), ConstraintColor.Companion.getPrimary().getColor()));
            owner.videoButton.setTextColor(ConstraintColor.Companion.getTextAccent().getColor());
            owner.vipButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));
        } else {
            // Without an ad wall, video is offered only when the entrance is available and unlock
            // data exists. For example, unlock data of 5 minutes gives 开会员无限听 followed by 看视频加5分钟
            // on a second line.
            String content = "开会员无限听";
            // 广告墙不存在，走原逻辑，看激励视频
            if (TtsFreeTimeDialogManager.isVideoEntranceAvailable(owner.manager.rewardPosition, owner.manager.videoEntrance) && owner.bundle != null) {
                // 有权限 且 资源拉取完成
                owner.videoButton.setVisibility(View.VISIBLE);
                owner.videoButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), ConstraintColor.Companion.getPrimary().getColor()));
                owner.videoButton.setTextColor(ConstraintColor.Companion.getTextAccent().getColor());
                owner.vipButton.setVisibility(View.VISIBLE);
                owner.vipButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));
                owner.manager.setViewMargins(owner.vipButton, 0, 0);
                // 开会员无限听
                // 看视频加X分钟
                content = "开会员无限听" + "\n看视频加" + owner.bundle.getInt("param_tts_video_single_convert_duration") + "分钟";
                ADEvent.adEvent2VideoEntrance(owner.manager.videoEntrance);
            } else {
                // Neither option is available: the video button is hidden, and the VIP button
                // alone is widened by 30 dp margins and given the primary color.
                owner.videoButton.setVisibility(View.GONE);
                owner.vipButton.setVisibility(View.VISIBLE);
                owner.manager.setViewMargins(owner.vipButton, Util.dipToPixel2(30), Util.dipToPixel2(30));
                owner.vipButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), ConstraintColor.Companion.getPrimary().getColor()));
                owner.vipButton.setTextColor(ConstraintColor.Companion.getTextAccent().getColor());
            }
            owner.contentView.setText(content);
        }
    }
}
