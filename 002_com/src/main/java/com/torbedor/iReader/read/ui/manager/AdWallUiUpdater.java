/*
 * Decides which unlock options the ad wall dialog offers once the ad wall check replies, then
 * fills its title, content, tip and three buttons to match. It combines the reply's show flag and
 * entrance type, the manager's ad wall replacement settings and whether a video entrance is
 * available. From these it picks one of five layouts: replaced video, ad wall plus video, ad wall
 * only, video only, or VIP only. It writes adWallBundle, adWallOnlyFlag and adWallEventStyle back
 * into the manager, and the dialog's click handlers and showRewardVideo read them afterwards. It
 * reports exposure events for each visible button and one pop_window event per reply.
 */
package com.torbedor.iReader.read.ui.manager;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dj.qinxian.R;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.EventBuild;
import com.torbedor.iReader.tools.Util;

class AdWallUiUpdater implements Runnable {
    final AdWallReplyCallback owner;

    /**
     * Reply bundle from AdUtil.judgeShowAdWall. It is not owner.bundle, which is the unlock data
     * and supplies the video minutes.
     */
    final Bundle bundle;

    AdWallUiUpdater(AdWallReplyCallback n, Bundle bundle) {
        owner = n;
        this.bundle = bundle;
    }

    @Override
    public void run() {

        // A null reply counts as "not shown" with entrance type 0, which leads to the video-only
        // or VIP-only layouts unless adWallOnlyFlag is set.
        boolean adWallShow = bundle != null ? bundle.getBoolean("COMMAND_AD_WALL_IS_SHOW", false) : false;
        int entranceType = bundle != null ? bundle.getInt("param_entrance_type", 0) : 0;
        if (adWallShow) {
            // Only a reply reporting the wall as shown replaces the stored bundle. The ad wall
            // button's click handler passes that bundle to AdUtil.startAdWall.
            owner.manager.adWallBundle = bundle;
        }
        // 广告墙展示且入口类型不为 2 时，不展示视频入口
        Boolean adWallSwitch = adWallShow ? (entranceType == 2 ? false : true) : false;
        // Video is offered only when the ad wall switch is off, the entrance is available and
        // unlock data exists. A reply that is shown with entrance type 2 leaves the switch off, so
        // video can still join the ad wall option in the three-button layout.
        Boolean videoSwitch = adWallSwitch ? false : TtsFreeTimeDialogManager.isVideoEntranceAvailable(owner.manager.rewardPosition, owner.manager.videoEntrance) && owner.bundle != null;
        // Recomputed on every reply. When set, the ad wall button opens showAdWall and the video
        // button plays a reward video instead of opening the ad wall.
        owner.manager.adWallOnlyFlag = owner.manager.isReplaceAdWall && owner.manager.adWallReplaceOrigin == 2;
        // True when the wall is reported shown, whatever the entrance type, or when adWallOnlyFlag
        // holds.
        Boolean mediaSwitch = (!adWallShow && !owner.manager.adWallOnlyFlag) ? false : true;
        // With the ad wall replacing video at origin 1, only the video button and the VIP button
        // remain. The video button takes the configured ad wall text, and clicking it opens the ad
        // wall through showAdWall. Because this branch is checked first, it wins over every reply
        // value.
        if (owner.manager.isReplaceAdWall && owner.manager.adWallReplaceOrigin == 1) {
            owner.titleView.setText("今日免费时长已用完，看一段广告");
            owner.contentView.setText(TtsFreeTimeDialogManager.buildHighlightText("免费解锁", (owner.manager.adWallRewardCount + "分钟")));
            owner.tipView.setVisibility(View.GONE);
            owner.adWallButton.setVisibility(View.GONE);
            if (owner.manager.adWallReplaceOrigin == 1) {
                owner.videoButton.setText(owner.manager.adWallButtonText);
            } else if (owner.manager.adWallReplaceOrigin == 2) {
                owner.videoButton.setText(owner.manager.adWallTitle);
            }
            owner.vipButton.setText("开会员解锁无限时长");
            // 广告墙存在
            owner.videoButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), ContextCompat.getColor(owner.activity, R.color.color_accent_color)));
            owner.videoButton.setTextColor(ContextCompat.getColor(owner.activity, R.color.color_text_primary));
            owner.vipButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));

            // Style 2 marks every layout except the three-button one; showRewardVideo forwards it
            // as param_ad_wall_event_style1.
            owner.manager.adWallEventStyle = 2;
            EventBuild eventBuild = EventBuild.createEventBuild();
            eventBuild.set_scene("听书时长解锁");
            eventBuild.set_entrance("AD_FLOW_WALL");
            ADEvent.adEvent2AdWall3Entrance(eventBuild);
            TtsFreeTimeDialogManager.trackWindowEvent("get_window_content", owner.manager.ttsPopupPosition, owner.videoButton.getText().toString());
            TtsFreeTimeDialogManager.trackWindowEvent("get_window_content", owner.manager.ttsPopupPosition, owner.vipButton.getText().toString());
        } else if (mediaSwitch && videoSwitch) {
            // 浏览资讯/看视频/开会员
            // 广告墙和激励视频都有
            int accountedTime = AdUtil.getAdWallRewardCount(bundle);
            // With adWallOnlyFlag the ad wall minutes come from the preloaded setting instead of
            // the reply.
            if (owner.manager.adWallOnlyFlag) {
                accountedTime = owner.manager.adWallRewardCount;
            }
            int videoUsefulLife = owner.bundle.getInt("param_tts_video_single_convert_duration");
            // The headline promises the larger reward. For example, an ad wall worth 10 minutes
            // and a video worth 15 give 免费解锁15分钟, while the buttons read 看资讯解锁10分钟 and 看视频解锁15分钟.
            int maxTimeGive = Math.max(accountedTime, videoUsefulLife);

            owner.titleView.setText("今日免费时长已用完，看一段广告");
            owner.contentView.setText(TtsFreeTimeDialogManager.buildHighlightText("免费解锁", (maxTimeGive + "分钟")));
            // The tip line is visible only in this three-button layout; every other branch hides
            // it.
            owner.tipView.setVisibility(View.VISIBLE);
            owner.adWallButton.setText(("看资讯解锁" + accountedTime + "分钟"));
            owner.videoButton.setText(("看视频解锁" + videoUsefulLife + "分钟"));
            owner.vipButton.setText("开会员解锁无限时长");

            owner.adWallButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), ContextCompat.getColor(owner.activity, R.color.color_accent_color)));
            owner.adWallButton.setTextColor(ContextCompat.getColor(owner.activity, R.color.color_text_primary));

            owner.videoButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), ContextCompat.getColor(owner.activity, R.color.color_accent_soft)));
            owner.videoButton.setTextColor(ContextCompat.getColor(owner.activity, R.color.color_text_primary));
            owner.vipButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));
            // Style 1 is set only here, and both the ad wall and the video entrance exposures are
            // reported with style1 = 1.
            owner.manager.adWallEventStyle = 1;
            EventBuild eventBuild = EventBuild.createEventBuild();
            eventBuild.set_entrance("VIDEOUNLOCKTIME_GGQ");
            eventBuild.set_style1(String.valueOf(1));
            ADEvent.adEvent2AdWallEntrance(eventBuild);

            eventBuild = EventBuild.createEventBuild();
            eventBuild.set_entrance(owner.manager.videoEntrance);
            eventBuild.set_style1(String.valueOf(1));
            ADEvent.adEvent2VideoEntrance(eventBuild);
            TtsFreeTimeDialogManager.trackWindowEvent("get_window_content", owner.manager.ttsPopupPosition, owner.adWallButton.getText().toString());
            TtsFreeTimeDialogManager.trackWindowEvent("get_window_content", owner.manager.ttsPopupPosition, owner.videoButton.getText().toString());
            TtsFreeTimeDialogManager.trackWindowEvent("get_window_content", owner.manager.ttsPopupPosition, owner.vipButton.getText().toString());
        } else if (mediaSwitch) {
            // Ad wall without video: the video button is hidden, and the ad wall button gets a
            // fixed label and the accent look.
            int accountedTime = AdUtil.getAdWallRewardCount(bundle);
            if (owner.manager.adWallOnlyFlag) {
                accountedTime = owner.manager.adWallRewardCount;
            }
            owner.titleView.setText("今日免费时长已用完，看一段广告");
            owner.contentView.setText(TtsFreeTimeDialogManager.buildHighlightText("免费解锁", (accountedTime + "分钟")));
            owner.tipView.setVisibility(View.GONE);

            owner.adWallButton.setText("看广告加时长");
            owner.videoButton.setVisibility(View.GONE);
            owner.vipButton.setText("开会员解锁无限时长");
            // 广告墙存在
            owner.adWallButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), ContextCompat.getColor(owner.activity, R.color.color_accent_color)));
            owner.adWallButton.setTextColor(ContextCompat.getColor(owner.activity, R.color.color_text_primary));
            owner.vipButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));
            // 埋点
            owner.manager.adWallEventStyle = 2;
            EventBuild eventBuild = EventBuild.createEventBuild();
            eventBuild.set_entrance("VIDEOUNLOCKTIME_GGQ");
            eventBuild.set_style1(String.valueOf(2));
            ADEvent.adEvent2AdWallEntrance(eventBuild);
            TtsFreeTimeDialogManager.trackWindowEvent("get_window_content", owner.manager.ttsPopupPosition, owner.adWallButton.getText().toString());
            TtsFreeTimeDialogManager.trackWindowEvent("get_window_content", owner.manager.ttsPopupPosition, owner.vipButton.getText().toString());
        } else if (videoSwitch) {
            // Video without ad wall: the ad wall button is hidden, and the minutes come from the
            // unlock data rather than the reply.
            int accountedTime = owner.bundle.getInt("param_tts_video_single_convert_duration");
            owner.titleView.setText("今日免费时长已用完，看一段广告");
            owner.contentView.setText(TtsFreeTimeDialogManager.buildHighlightText("免费解锁", (accountedTime + "分钟")));
            owner.tipView.setVisibility(View.GONE);
            owner.adWallButton.setVisibility(View.GONE);
            owner.videoButton.setText("看广告加时长");
            owner.vipButton.setText("开会员解锁无限时长");
            owner.videoButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), ContextCompat.getColor(owner.activity, R.color.color_accent_color)));
            owner.videoButton.setTextColor(ContextCompat.getColor(owner.activity, R.color.color_text_primary));
            owner.vipButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));
            owner.manager.adWallEventStyle = 2;
            EventBuild eventBuild = EventBuild.createEventBuild();
            eventBuild.set_entrance(owner.manager.videoEntrance);
            eventBuild.set_style1(String.valueOf(2));
            ADEvent.adEvent2VideoEntrance(eventBuild);
            TtsFreeTimeDialogManager.trackWindowEvent("get_window_content", owner.manager.ttsPopupPosition, owner.videoButton.getText().toString());
            TtsFreeTimeDialogManager.trackWindowEvent("get_window_content", owner.manager.ttsPopupPosition, owner.vipButton.getText().toString());
        } else {
            // 仅开会员
            owner.titleView.setText("今日免费时长已用完");
            // Neither option is available, so only the VIP button stays, and it is restyled as the
            // primary accent button.
            owner.contentView.setText(TtsFreeTimeDialogManager.buildHighlightText("开会员", "无限畅听"));
            owner.tipView.setVisibility(View.GONE);
            owner.adWallButton.setVisibility(View.GONE);
            owner.videoButton.setVisibility(View.GONE);
            owner.vipButton.setText("立即解锁");
            owner.vipButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), ContextCompat.getColor(owner.activity, R.color.color_accent_color)));
            owner.vipButton.setTextColor(ContextCompat.getColor(owner.activity, R.color.color_text_primary));
            owner.manager.adWallEventStyle = 2;
            TtsFreeTimeDialogManager.trackWindowEvent("get_window_content", owner.manager.ttsPopupPosition, owner.vipButton.getText().toString());
        }
        // The style is also written into the stored ad wall bundle. That bundle may come from an
        // earlier reply, since it is replaced only when the wall is reported shown.
        if (owner.manager.adWallBundle != null) {
            owner.manager.adWallBundle.putInt("param_ad_wall_event_style1", owner.manager.adWallEventStyle);
        }
        // One pop_window event per reply, sent after the per-button content events.
        TtsFreeTimeDialogManager.trackPopWindowEvent("pop_window", owner.manager.ttsPopupPosition);
    }
}
