/*
 * Rebuilds the unlock dialog from one reply bundle. It first derives three flags: whether the
 * reply says to show the reward, whether a video offer may be shown, and whether the ad wall
 * applies at all. It then picks one of five layouts in a fixed order, sets texts, visibility and
 * colours, and records the chosen style on the manager. Button texts are reported after they are
 * set, the style is copied into the stored ad wall bundle, and a pop_window event closes every
 * run.
 */
package com.torbedor.iReader.read.ui.manager;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dj.muxiang.R;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.EventBuild;
import com.torbedor.iReader.tools.Util;

/**
 * Updates the ad wall dialog texts and buttons once the ad wall state has been replied.
 */
class AdWallStateUpdater implements Runnable {
    final AdWallReplyCallback callback;
    final Bundle replyBundle;

    AdWallStateUpdater(AdWallReplyCallback callback, Bundle replyBundle) {
        this.callback = callback;
        this.replyBundle = replyBundle;
    }

    @Override
    public void run() {
        boolean isShowReward = false;
        int entranceType = 0;
        // With a null reply both values keep their defaults, false and 0, so the reply counts as
        // no reward.
        if (replyBundle != null) {
            isShowReward = replyBundle.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
            entranceType = replyBundle.getInt("param_entrance_type", 0);
        }
        if (isShowReward) {
            AdWallManager adWallManager = callback.manager;
            // The reply replaces the manager's stored bundle only when it says to show the reward.
            adWallManager.adWallBundle = replyBundle;
        }
        // showVideo starts at 0 when the reward is shown and the reply's entrance type is not 2.
        // Otherwise it starts at 1 and is kept only if the ad wall is ready and params is
        // non-null. For example, a reward reply with type 0 gives 0, and a no-reward reply with a
        // ready wall and params gives 1.
        int showVideo = isShowReward && entranceType != 2 ? 0 : 1;
        if (showVideo != 0) {          //视频入口需要可用且有参数
            if (!(AdWallManager.isAdWallReady(callback.manager.adWallInfo, callback.manager.entrance) && callback.params != null)) {
                showVideo = 0;
            } else {
                showVideo = 1;
            }
        }

        // This uses the manager's own entranceType, not the one read from the reply. rewardActive
        // is stored on the manager and feeds showAdWall and the minutes chosen in the branches
        // below.
        callback.manager.rewardActive = callback.manager.rewardEnabled && callback.manager.entranceType == 2;

        // The ad wall layouts apply when the reply shows the reward or when rewardActive holds,
        // even if the reply itself says no reward.
        int showAdWall = (isShowReward || callback.manager.rewardActive) ? 1 : 0;
        //文案替换
        if (callback.manager.rewardEnabled && callback.manager.entranceType == 1) {
            // This branch is checked before the flags above, so rewardEnabled with manager
            // entrance type 1 always gets this single-video layout whatever the reply says;
            // rewardActive is false here.
            callback.titleView.setText("今日免费时长已用完，看一段广告");
            // The free minutes come from the manager's freeMinutes, not from the reply or params.
            callback.mainButton.setText(AdWallManager.buildUnlockText("免费解锁", callback.manager.freeMinutes + "分钟"));
            callback.newsContainer.setVisibility(View.GONE);
            callback.newsButton.setVisibility(View.GONE);
            if (callback.manager.entranceType == 1) {
                callback.videoButton.setText(callback.manager.unlockTextType1);
            } else if (callback.manager.entranceType == 2) {
                callback.videoButton.setText(callback.manager.unlockTextType2);
            }

            callback.vipButton.setText("开会员解锁无限时长");
            callback.videoButton.setBackground(Util.getShapeRoundBg(0, Color.TRANSPARENT,
                    Util.dipToPixel2(20), ContextCompat.getColor(callback.activity, R.color.color_accent_color)));
            callback.videoButton.setTextColor(ContextCompat.getColor(callback.activity, R.color.color_text_primary));
            callback.vipButton.setBackground(Util.getShapeRoundBg(0, Color.TRANSPARENT,
                    Util.dipToPixel2(20), 0x0D333333));
            // Style 2 is set by every layout except the combined news-and-video one, which sets 1.
            callback.manager.adWallStyle = 2;

            //广告统计
            EventBuild eventBuild = EventBuild.createEventBuild();
            eventBuild.set_scene("听书时长解锁");
            eventBuild.set_entrance("AD_FLOW_WALL");
            ADEvent.adEvent2AdWall3Entrance(eventBuild);
            // These reports read the text back from the views, so they must follow the setText
            // calls above.
            AdWallManager.reportAdWallEvent("get_window_content", callback.manager.windowId, callback.videoButton.getText().toString());
            AdWallManager.reportAdWallEvent("get_window_content", callback.manager.windowId, callback.vipButton.getText().toString());

        } else if (showAdWall != 0 && showVideo != 0) {  //广告墙  资讯和视频
            // The news minutes come from the reply, or from freeMinutes when rewardActive holds.
            int adWallCount = AdUtil.getAdWallRewardCount(replyBundle);
            if (callback.manager.rewardActive) {
                adWallCount = callback.manager.freeMinutes;
            }
            // params is non-null here because showVideo can only be 1 when params exists.
            int videoCount = callback.params.getInt("param_tts_video_single_convert_duration");
            // The headline offers the larger of the two rewards; for example, 5 news minutes and
            // 10 video minutes give 10.
            int freeCount = Math.max(adWallCount, videoCount);
            callback.titleView.setText("今日免费时长已用完，看一段广告");
            callback.mainButton.setText(AdWallManager.buildUnlockText("免费解锁", freeCount + "分钟"));
            // Only this layout makes the news container visible.
            callback.newsContainer.setVisibility(View.VISIBLE);
            callback.newsButton.setText("看资讯解锁" + adWallCount + "分钟");
            callback.videoButton.setText("看视频解锁" + videoCount + "分钟");
            callback.vipButton.setText("开会员解锁无限时长");
            callback.newsButton.setBackground(Util.getShapeRoundBg(0, Color.TRANSPARENT,
                    Util.dipToPixel2(20), ContextCompat.getColor(callback.activity, R.color.color_accent_color)));
            callback.newsButton.setTextColor(ContextCompat.getColor(callback.activity, R.color.color_text_primary));
            callback.videoButton.setBackground(Util.getShapeRoundBg(0, Color.TRANSPARENT,
                    Util.dipToPixel2(20), ContextCompat.getColor(callback.activity, R.color.color_accent_soft)));
            callback.videoButton.setTextColor(ContextCompat.getColor(callback.activity, R.color.color_text_primary));
            callback.vipButton.setBackground(Util.getShapeRoundBg(0, Color.TRANSPARENT,
                    Util.dipToPixel2(20), 0x0D333333));
            callback.manager.adWallStyle = 1;

            //广告统计
            EventBuild eventBuild = EventBuild.createEventBuild();
            // Both the news and the video entrances are logged with style1 1, matching
            // adWallStyle.
            eventBuild.set_entrance("VIDEOUNLOCKTIME_GGQ");
            eventBuild.set_style1(String.valueOf(1));
            ADEvent.adEvent2AdWallEntrance(eventBuild);

            EventBuild adWallVideoBuild = EventBuild.createEventBuild();
            adWallVideoBuild.set_entrance(callback.manager.entrance);
            adWallVideoBuild.set_style1(String.valueOf(1));
            ADEvent.adEvent2VideoEntrance(adWallVideoBuild);

            AdWallManager.reportAdWallEvent("get_window_content", callback.manager.windowId, callback.newsButton.getText().toString());
            AdWallManager.reportAdWallEvent("get_window_content", callback.manager.windowId, callback.videoButton.getText().toString());
            AdWallManager.reportAdWallEvent("get_window_content", callback.manager.windowId, callback.vipButton.getText().toString());
        } else if (showAdWall != 0) {  //广告墙  资讯
            // showVideo is 0 here, so params is not read and the video button is hidden.
            int adWallCount = AdUtil.getAdWallRewardCount(replyBundle);
            // With rewardActive, the manager's freeMinutes replace the reply's count; for example,
            // freeMinutes 20 and a reply count of 5 give 20.
            int freeCount = callback.manager.rewardActive ? callback.manager.freeMinutes : adWallCount;
            callback.titleView.setText("今日免费时长已用完，看一段广告");
            callback.mainButton.setText(AdWallManager.buildUnlockText("免费解锁", freeCount + "分钟"));
            callback.newsContainer.setVisibility(View.GONE);
            callback.newsButton.setText("看广告加时长");
            callback.videoButton.setVisibility(View.GONE);
            callback.vipButton.setText("开会员解锁无限时长");
            callback.newsButton.setBackground(Util.getShapeRoundBg(0, Color.TRANSPARENT,
                    Util.dipToPixel2(20), ContextCompat.getColor(callback.activity, R.color.color_accent_color)));
            callback.newsButton.setTextColor(ContextCompat.getColor(callback.activity, R.color.color_text_primary));
            callback.vipButton.setBackground(Util.getShapeRoundBg(0, Color.TRANSPARENT,
                    Util.dipToPixel2(20), 0x0D333333));
            callback.manager.adWallStyle = 2;

            //广告统计
            EventBuild eventBuild = EventBuild.createEventBuild();
            eventBuild.set_entrance("VIDEOUNLOCKTIME_GGQ");
            eventBuild.set_style1(String.valueOf(2));
            ADEvent.adEvent2AdWallEntrance(eventBuild);
            AdWallManager.reportAdWallEvent("get_window_content", callback.manager.windowId, callback.newsButton.getText().toString());
            AdWallManager.reportAdWallEvent("get_window_content", callback.manager.windowId, callback.vipButton.getText().toString());
        } else if (showVideo != 0) {  //广告墙  视频
            // This layout is reached with showVideo 1 but with neither the reward nor
            // rewardActive, so params is non-null and only the video offer appears.
            int videoCount = callback.params.getInt("param_tts_video_single_convert_duration");
            callback.titleView.setText("今日免费时长已用完，看一段广告");
            callback.mainButton.setText(AdWallManager.buildUnlockText("免费解锁", videoCount + "分钟"));
            callback.newsContainer.setVisibility(View.GONE);
            callback.newsButton.setVisibility(View.GONE);
            callback.videoButton.setText("看广告加时长");
            callback.vipButton.setText("开会员解锁无限时长");
            callback.videoButton.setBackground(Util.getShapeRoundBg(0, Color.TRANSPARENT,
                    Util.dipToPixel2(20), ContextCompat.getColor(callback.activity, R.color.color_accent_color)));
            callback.videoButton.setTextColor(ContextCompat.getColor(callback.activity, R.color.color_text_primary));
            callback.vipButton.setBackground(Util.getShapeRoundBg(0, Color.TRANSPARENT,
                    Util.dipToPixel2(20), 0x0D333333));
            callback.manager.adWallStyle = 2;

            //广告统计
            EventBuild eventBuild = EventBuild.createEventBuild();
            eventBuild.set_entrance(callback.manager.entrance);
            eventBuild.set_style1(String.valueOf(2));
            ADEvent.adEvent2VideoEntrance(eventBuild);
            AdWallManager.reportAdWallEvent("get_window_content", callback.manager.windowId, callback.videoButton.getText().toString());
            AdWallManager.reportAdWallEvent("get_window_content", callback.manager.windowId, callback.vipButton.getText().toString());
        }
        //广告墙  只有开会员
        else {
            // This is the fallback when no ad offer applies: only the VIP button stays, given the
            // accent colour the other layouts use for their first offer, and it alone is reported.
            callback.titleView.setText("今日免费时长已用完");
            callback.mainButton.setText(AdWallManager.buildUnlockText("开会员", "无限畅听"));
            callback.newsContainer.setVisibility(View.GONE);
            callback.newsButton.setVisibility(View.GONE);
            callback.videoButton.setVisibility(View.GONE);
            callback.vipButton.setText("立即解锁");
            callback.vipButton.setBackground(Util.getShapeRoundBg(0, Color.TRANSPARENT,
                    Util.dipToPixel2(20), ContextCompat.getColor(callback.activity, R.color.color_accent_color)));
            callback.vipButton.setTextColor(ContextCompat.getColor(callback.activity, R.color.color_text_primary));
            callback.manager.adWallStyle = 2;

            //广告统计
            AdWallManager.reportAdWallEvent("get_window_content", callback.manager.windowId, callback.vipButton.getText().toString());
        }
        // The style is copied into the stored bundle only when one exists, so a run with no stored
        // bundle skips this step.
        if (callback.manager.adWallBundle != null) {
            callback.manager.adWallBundle.putInt("param_ad_wall_event_style1", callback.manager.adWallStyle);
        }
        //广告统计
        AdWallManager.reportAdWallWindow("pop_window", callback.manager.windowId);
    }
}
