/*
 * Shows a dialog after a reward: it states what was already received (coins or chapters) and
 * offers another rewarded video for more. createView builds the view, then bindData wires the
 * clicks, fills the texts from the bundle and keeps the caller's callback. Clicking anywhere but
 * the close icon plays a video through RewardVideoHelper. When the player dismisses, the result
 * and eCPM go back through that callback and the dialog closes. Closing by hand reports "not
 * rewarded" with an eCPM of 0.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.ad.video.RewardVideoHelper;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

/**
 * 观看额外视频奖励
 */
public class ExtraVideoRewardDialog extends BaseDialog implements View.OnClickListener {
    private static final String LOG_TAG = "[ONE_MORE_REWARD]";
    private ExtraVideoContentView extraVideoView;
    /**
     * -1 means the bundle had no type, and in that case clicks never start a video. 1 (TYPE_COIN)
     * selects the coin texts, and any other value selects the chapter texts.
     */
    private int rewardType;

    /**
     * Set in bindData; sendReward replies to it once the dialog's outcome is known.
     */
    private Callback callback2;

    @Override
    public void bindData(Bundle data, Callback callback) {
        // Requires createView to have run first; otherwise the bundle and callback are ignored.
        if (extraVideoView == null) {
            return;
        }
        // The root view is clickable too, so a tap anywhere outside closeView takes the video
        // branch in onClick.
        extraVideoView.setOnClickListener(this);
        extraVideoView.moreRewardButton.setOnClickListener(this);
        extraVideoView.closeView.setOnClickListener(this);
        callback2 = callback;

        if (data != null) {
            rewardType = data.getInt("params_extra_video_reward_type", -1);
            String alreadySend = data.getString("params_extra_video_reward_already_send", "");
            String readySend = data.getString("params_extra_video_reward_ready_send", "");

            logDebug(" 收到的消息信息： 奖励类型 " + rewardType + " 已赠送数量 "
                    + alreadySend + " 准备赠送数量 " + readySend);
            if (rewardType != -1){

                // For example, type 2 with readySend "3" shows the book icon and the button text
                // "再看一个继续解锁 3章".
                extraVideoView.rewardIcon.setImageResource(rewardType == 1?R.drawable.extra_reward_video_coin_icon:R.drawable.extra_reward_video_book_icon);
                extraVideoView.rewardedText.setText(buildRewardedText(rewardType,alreadySend));
                extraVideoView.moreRewardButton.setText(buildMoreRewardHint(rewardType, readySend));
            }

        }
    }

    private void loadRewardVideo() {
        // The callback keeps state across replies: the reward reply stores the result and eCPM,
        // and the later dismiss reply reports them. If dismiss comes without a reward reply, it
        // reports false with an eCPM of 0.
        RewardVideoHelper.showVideoWithSource("VIDEOFREE", null, getEntranceName(), 100, new Callback() {
            private boolean rewardResult;
            private int ecpm;

            @Override
            public void onReply(Bundle bundle, Object... objects) {
                if (RewardVideoHelper.isRewardCallback(bundle)) {
                    ecpm = bundle.getInt("reward_video_ecpm", 0);
                    rewardResult = bundle.getBoolean("reward_video_result", false);
                    logDebug(" 看激励视频获得奖励？ " + rewardResult + " 获取奖励时Ecpm " + ecpm);
                } else if (RewardVideoHelper.isCallbackType(bundle, "param_video_callback_dismiss")) {
                    if (rewardResult){
                        logDebug(" 通知额外奖励观看成功 ");
                        sendReward(true,ecpm);
                    } else {
                        logDebug(" 通知额外奖励观看失败 ");
                        sendReward(false,ecpm);
                    }
                    dismiss();
                } else if (RewardVideoHelper.isCallbackType(bundle, "param_video_callback_no_video")) {
                    logDebug(" 没有可观看的激励视频 ");
                }
            }
        });
    }

    private String buildRewardedText(int rewardType, String rewardText) {
        // For example, type 1 with "50" gives "已获得50金币", and any non-coin type gives the
        // chapter-unlock wording.
        if (rewardType == RewardTypes.TYPE_COIN) {
            return "已获得" + rewardText + "金币";
        }
        return "已成功解锁 " + rewardText + "章";
    }

    private String buildMoreRewardHint(int rewardType, String rewardText) {
        if (rewardType == RewardTypes.TYPE_COIN) {
            return "再看一个最高领"+rewardText +"金币";
        }
        return "再看一个继续解锁 " + rewardText + "章";
    }

    @Override
    public View createView() {
        if (PluginRely.getCurrActivity() == null) {
            return null;
        }
        if (extraVideoView == null) {
            extraVideoView = new ExtraVideoContentView(PluginRely.getCurrActivity()) {
                @Override
                protected void dispatchDraw(Canvas canvas) {
                    super.dispatchDraw(canvas);
                    if (PluginRely.getEnableNight()) {
                        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), ExtraVideoRewardDialog.this.paint);
                    }
                }
            };
        }
        return extraVideoView;
    }


    @Override
    public void onShow() {
        ADEvent.adEvent2VideoEntrance(getEntranceName());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (extraVideoView != null) {
            extraVideoView = null;
        }
    }

    @Override
    public int getAnimationId() {
        return R.style.animation_default_dialog_center;
    }

    @Override
    protected Drawable createBackground() {
        // No background drawable, so only the content view's own drawing shows.
        return null;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The quick-click guard and a dismissed view both return early, but the click is still
        // reported to tracking.
        if (extraVideoView == null || PluginRely.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v == extraVideoView.closeView) {
            logDebug(" 点击了关闭按钮！！！ ");
            // Reports "not rewarded" before dismissing, so the caller still gets a reply when the
            // user closes the dialog.
            sendReward(false,0);
            dismiss();
        } else {
            logDebug(" 奖励类型 " + rewardType + " [备注：-1 为非法不做跳转处理，直接关闭弹窗]");
            if (rewardType != -1) {
                loadRewardVideo();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void sendReward(boolean isRewarded, int elapsePrice) {
        // Without a callback the outcome is silently dropped.
        if (callback2 == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("reward_video_result", isRewarded);
        bundle.putInt("reward_video_ecpm", elapsePrice);
        callback2.onReply(bundle);
    }

    public String getEntranceName() {
        // Used both for the entrance event in onShow and for the video request. Type -1 and
        // chapter types both get the unlock name.
        if (rewardType == RewardTypes.TYPE_COIN) {
            return "VIDEO_READ_REWARD_V2_MORE";
        } else {
            return "VIDEOUNLOCKAND_MORE";
        }
    }

    private void logDebug(String log) {
        // Logging happens only in debuggable builds.
        if (PluginRely.isDebuggable()) {
            LOG.D(LOG_TAG, log);
        }
    }
}
