/*
 * Decides, on the UI thread, which unlock options the buildVipWithAdView dialog offers, and fills
 * its title, content, tip and three buttons to match. It combines the ad-wall reply with the
 * ad-wall-3 settings that preloadAdWallConfig already stored on the manager. It then picks one of
 * five layouts: ad wall 3 in place of the video, ad wall plus video, ad wall only, video only, or
 * VIP only. It also sets mAdWallOnlyVip and mEventStyle, which the dialog's click handler and
 * showRewardVideo read later, and sends content and show tracking events.
 */
package com.torbedor.iReader.read.ui.manager;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.EventBuild;
import com.torbedor.iReader.tools.Util;

class VipDialogRefreshTask implements Runnable {
    final VipDialogReplyCallback replyCallback;
    final Bundle replyBundle;
    VipDialogRefreshTask(VipDialogReplyCallback cb, Bundle data) {
        this.replyCallback = cb;
        this.replyBundle = data;
    }

    @Override
    public void run() {
        // 读取广告墙回调结果
        boolean isAdWallShow = false;
        // The entrance type is 0 when the reply is null or lacks the key.
        int entranceType = 0;
        if (replyBundle != null) {
            isAdWallShow = replyBundle.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
            entranceType = replyBundle.getInt("param_entrance_type", 0);
        }
        if (isAdWallShow) { // 更新广告墙数据包
            replyCallback.manager.mAdWallBundle = replyBundle;
        }
        // 判断是否可展示激励视频
        boolean isAdNotShow = !isAdWallShow || entranceType == 2;
        if (isAdNotShow) {
            isAdNotShow = TtsFreeTimeDialogManager.canShowAdWallFor(
                    replyCallback.manager.mRewardPosition, replyCallback.manager.mTacticPosition) && replyCallback.configBundle != null;
        }

        // In this origin 2 form, the ad-wall button opens ad wall 3 in the click handler even
        // without a reply bundle.
        replyCallback.manager.mAdWallOnlyVip = replyCallback.manager.mReplaceAdWallFlag
                && (replyCallback.manager.mAdWallReplaceOrigin == 2);

        // True when an ad-wall button is offered, either from the reply or through the origin 2
        // form of ad wall 3.
        boolean isAd3 = isAdWallShow || replyCallback.manager.mAdWallOnlyVip;

        // Origin 1: ad wall 3 takes over the video button, and the click handler, seeing the flag
        // without mAdWallOnlyVip, calls startAdWall3 from it. This branch ignores the reply and
        // video availability.
        if (replyCallback.manager.mReplaceAdWallFlag && replyCallback.manager.mAdWallReplaceOrigin == 1) {
            replyCallback.title.setText("今日免费时长已用完，看一段广告");
            // Highlights the reward count preloaded from the video config, not a value from the
            // reply.
            String highLightTime = replyCallback.manager.mAdWallRewardCount + "分钟";
            replyCallback.content.setText(TtsFreeTimeDialogManager.buildHighlightText("免费解锁", highLightTime));
            replyCallback.tip.setVisibility(View.GONE);
            replyCallback.adWallButton.setVisibility(View.GONE);
            if (replyCallback.manager.mAdWallReplaceOrigin == 1) {
                replyCallback.videoButton.setText(replyCallback.manager.mAdWallButtonText);
            } else if (replyCallback.manager.mAdWallReplaceOrigin == 2) {
                replyCallback.videoButton.setText(replyCallback.manager.mAdWallTitle);
            }
            replyCallback.vipButton.setText("开会员解锁无限时长");
            replyCallback.videoButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
            replyCallback.vipButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));
            replyCallback.manager.mEventStyle = 2;
            EventBuild eventBuild = EventBuild.createEventBuild();
            eventBuild.set_scene("听书时长解锁");
            eventBuild.set_entrance("AD_FLOW_WALL");
            ADEvent.adEvent2AdWall3Entrance(eventBuild);
            TtsFreeTimeDialogManager.trackTtsEvent("get_window_content", replyCallback.manager.mCurrentPopupName, replyCallback.videoButton.getText().toString());
            TtsFreeTimeDialogManager.trackTtsEvent("get_window_content", replyCallback.manager.mCurrentPopupName, replyCallback.vipButton.getText().toString());
        } else if (isAd3 && isAdNotShow) {
            // 同时展示广告墙与激励视频
            int adWallMinutes = AdUtil.getAdWallRewardCount(replyBundle); // 广告墙领取时长
            // In the origin 2 form the minutes come from the preloaded ad-wall-3 reward count
            // instead of the reply.
            if (replyCallback.manager.mAdWallOnlyVip) {
                adWallMinutes = replyCallback.manager.mAdWallRewardCount;
            }
            // configBundle is non-null whenever isAdNotShow is true, so this read and the one in
            // the video-only branch always have a bundle.
            int videoMinutes = replyCallback.configBundle.getInt("param_tts_video_single_convert_duration"); // 激励视频领取时长
            int highlightMinutes = Math.max(adWallMinutes, videoMinutes);
            String highLightTime = highlightMinutes + "分钟";
            replyCallback.title.setText("今日免费时长已用完，看一段广告");
            replyCallback.content.setText(TtsFreeTimeDialogManager.buildHighlightText("免费解锁", highLightTime));
            replyCallback.tip.setVisibility(View.VISIBLE);
            replyCallback.adWallButton.setText("看资讯解锁" + adWallMinutes + "分钟");
            replyCallback.videoButton.setText("看视频解锁" + videoMinutes + "分钟");
            replyCallback.vipButton.setText("开会员解锁无限时长");
            replyCallback.adWallButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
            // The video button gets a more transparent fill of the same colour, which leaves the
            // ad-wall button as the main action.
            replyCallback.videoButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x40FFD76E));
            replyCallback.vipButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));
            // Style 1 marks this combined layout, and every other branch uses 2. The value is
            // copied into mAdWallBundle below and sent by showRewardVideo.
            replyCallback.manager.mEventStyle = 1;
            EventBuild eventBuild = EventBuild.createEventBuild();
            eventBuild.set_entrance("VIDEOUNLOCKTIME_GGQ");
            eventBuild.set_style1(String.valueOf(1));
            ADEvent.adEvent2AdWallEntrance(eventBuild);
            EventBuild eventBuild1 = EventBuild.createEventBuild();
            eventBuild1.set_entrance(replyCallback.manager.mTacticPosition);
            eventBuild1.set_style1(String.valueOf(1));
            ADEvent.adEvent2VideoEntrance(eventBuild1);
            TtsFreeTimeDialogManager.trackTtsEvent("get_window_content", replyCallback.manager.mCurrentPopupName, replyCallback.adWallButton.getText().toString());
            TtsFreeTimeDialogManager.trackTtsEvent("get_window_content", replyCallback.manager.mCurrentPopupName, replyCallback.videoButton.getText().toString());
            TtsFreeTimeDialogManager.trackTtsEvent("get_window_content", replyCallback.manager.mCurrentPopupName, replyCallback.vipButton.getText().toString());
        } else if (isAd3) {
            // 仅展示广告墙
            int adWallMinutes = AdUtil.getAdWallRewardCount(replyBundle); // 广告墙领取时长
            if (replyCallback.manager.mAdWallOnlyVip) {
                adWallMinutes = replyCallback.manager.mAdWallRewardCount;
            }
            String highLightTime = adWallMinutes + "分钟";
            replyCallback.title.setText("今日免费时长已用完，看一段广告");
            replyCallback.content.setText(TtsFreeTimeDialogManager.buildHighlightText("免费解锁", highLightTime));
            replyCallback.tip.setVisibility(View.GONE);
            replyCallback.adWallButton.setText("看广告加时长");
            replyCallback.videoButton.setVisibility(View.GONE);
            replyCallback.vipButton.setText("开会员解锁无限时长");
            replyCallback.adWallButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
            replyCallback.vipButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));
            replyCallback.manager.mEventStyle = 2;
            EventBuild eventBuild = EventBuild.createEventBuild();
            eventBuild.set_entrance("VIDEOUNLOCKTIME_GGQ");
            eventBuild.set_style1(String.valueOf(2));
            ADEvent.adEvent2AdWallEntrance(eventBuild);
            TtsFreeTimeDialogManager.trackTtsEvent("get_window_content", replyCallback.manager.mCurrentPopupName, replyCallback.adWallButton.getText().toString());
            TtsFreeTimeDialogManager.trackTtsEvent("get_window_content", replyCallback.manager.mCurrentPopupName, replyCallback.vipButton.getText().toString());
        } else if (isAdNotShow) {
            // 仅展示激励视频
            int highlightMinutes = replyCallback.configBundle.getInt("param_tts_video_single_convert_duration"); // 激励视频领取时长
            String highLightTime = highlightMinutes + "分钟";
            replyCallback.title.setText("今日免费时长已用完，看一段广告");
            replyCallback.content.setText(TtsFreeTimeDialogManager.buildHighlightText("免费解锁", highLightTime));
            replyCallback.tip.setVisibility(View.GONE);
            replyCallback.adWallButton.setVisibility(View.GONE);
            replyCallback.videoButton.setText("看广告加时长");
            replyCallback.vipButton.setText("开会员解锁无限时长");
            replyCallback.videoButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
            replyCallback.vipButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));
            replyCallback.manager.mEventStyle = 2;
            EventBuild eventBuild = EventBuild.createEventBuild();
            eventBuild.set_entrance(replyCallback.manager.mTacticPosition);
            eventBuild.set_style1(String.valueOf(2));
            ADEvent.adEvent2VideoEntrance(eventBuild);
            TtsFreeTimeDialogManager.trackTtsEvent("get_window_content", replyCallback.manager.mCurrentPopupName, replyCallback.videoButton.getText().toString());
            TtsFreeTimeDialogManager.trackTtsEvent("get_window_content", replyCallback.manager.mCurrentPopupName, replyCallback.vipButton.getText().toString());
        } else {
            // 不展示广告
            replyCallback.title.setText("今日免费时长已用完");
            String highLightTime = "无限畅听";
            replyCallback.content.setText(TtsFreeTimeDialogManager.buildHighlightText("开会员", highLightTime));
            replyCallback.tip.setVisibility(View.GONE);
            replyCallback.adWallButton.setVisibility(View.GONE);
            replyCallback.videoButton.setVisibility(View.GONE);
            replyCallback.vipButton.setText("立即解锁");
            replyCallback.vipButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
            replyCallback.manager.mEventStyle = 2;
            TtsFreeTimeDialogManager.trackTtsEvent("get_window_content", replyCallback.manager.mCurrentPopupName, replyCallback.vipButton.getText().toString());
        }

        // 更新参数，之后打开广告墙时传给下游
        if (replyCallback.manager.mAdWallBundle != null) {
            // mAdWallBundle is non-null only after some reply allowed the ad wall. Writing the
            // style into it makes AdUtil.startAdWall receive the same style as the entrance
            // events.
            replyCallback.manager.mAdWallBundle.putInt("param_ad_wall_event_style1", replyCallback.manager.mEventStyle);
        }
        // The show event is sent only after the layout is chosen, under the popup name that
        // buildVipWithAdView set.
        TtsFreeTimeDialogManager.trackPopupShow("pop_window", replyCallback.manager.mCurrentPopupName);
    }
}
