/*
 * Shows a centred dialog offering one more rewarded video, worth coins for reward type 1 or
 * unlocked chapters for any other type. bindContent fills the icon and texts from the bundle and
 * keeps the caller's callback. A click on anything but the close button requests a video whose ad
 * position follows the reward type. When that video closes, its callback reports the reward result
 * and eCPM to the caller and dismisses the dialog, while the close button reports failure with
 * eCPM 0.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.dj.guaman.R;
import com.torbedor.iReader.ad.video.AdVideoHelper;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

public class ExtraVideoRewardDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Set by bindContent, and -1 when the bundle lacks it. It picks the texts, icon and ad
     * position, and -1 blocks the video request.
     */
    private int rewardType;
    private ExtraVideoContentView contentView;
    private Callback replyCallback;

    private void loadRewardVideo() {
        // The anonymous callback keeps ecpm and rewarded between replies. The reward reply stores
        // them and the later dismiss reply reports them, so a dismiss with no earlier reward reply
        // reports false with eCPM 0.
        AdVideoHelper.requestVideo("VIDEOFREE", null, getAdPosition(), 100, new Callback() {
            private int ecpm;
            private boolean rewarded;

            @Override
            public void onReply(Bundle bundle, Object... objects) {
                if (AdVideoHelper.isRewardReply(bundle)) {
                    ecpm = bundle.getInt("reward_video_ecpm", 0);
                    rewarded = bundle.getBoolean("reward_video_result", false);
                    log(" 看激励视频获得奖励？ " + rewarded + " 获取奖励时Ecpm " + ecpm);
                } else if (AdVideoHelper.isCallbackKey(bundle, "param_video_callback_dismiss")) {
                    // 视频关闭时通知观看结果
                    if (rewarded) {
                        log(" 通知额外奖励观看成功 ");
                        notifyReward(true, ecpm);
                    } else {
                        log(" 通知额外奖励观看失败 ");
                        notifyReward(false, ecpm);
                    }
                    dismissDialog();
                } else if(AdVideoHelper.isCallbackKey(bundle, "param_video_callback_no_video")) {
                    log(" 没有可观看的激励视频 ");
                }
            }
        });
    }

    private void log(String content) {
        if (PluginRely.isDebuggable()) {
            LOG.D("[ONE_MORE_REWARD]", content);
        }
    }

    // 已获得
    private String buildRewardAlreadyText(int type, String content) {
        // Example: type 1 with "50" gives "已获得50金币", and type 2 with "3" gives "已成功解锁 3章".
        if (type == 1) {
            return "已获得" + content + "金币";
        } else {
            return "已成功解锁 " + content + "章";
        }
    }

    private String buildRewardReadyText(int type, String content) {
        if (type == 1) {
            return "再看一个最高领" + content + "金币";
        } else {
            return "再看一个继续解锁 " + content + "章";
        }
    }

    private void notifyReward(boolean rewarded, int ecpm) {
        if (replyCallback != null) {
            // The reply uses the same keys the reward reply was read with, so callers read the
            // result under reward_video_result and reward_video_ecpm.
            Bundle extra = new Bundle();
            extra.putBoolean("reward_video_result", rewarded);
            extra.putInt("reward_video_ecpm", ecpm);
            replyCallback.onReply(extra);
        }
    }

    @Override
    protected Drawable createBackground() {
        return null;
    }

    @Override
    public View createContentView() {
        // Returns null when there is no current activity. Otherwise the view is reused until
        // dismissDialog clears it.
        if (PluginRely.getCurrActivity() == null) {
            return null;
        }

        if (contentView == null) {
            contentView = new ExtraVideoContentView(PluginRely.getCurrActivity()) {
                @Override
                protected void dispatchDraw(Canvas canvas) {
                    super.dispatchDraw(canvas);
                    // In night mode, the inherited maskPaint is painted over the drawn children.
                    if (PluginRely.getEnableNight()) {
                        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), ExtraVideoRewardDialog.this.maskPaint);
                    }
                }
            };
        }

        return contentView;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public void bindContent(Bundle bundle, Callback callback) {
        // Without a built view, nothing is bound and the previous callback is kept.
        if (contentView == null) return;

        // The root view also gets this listener, so a tap on the dialog body acts like the reward
        // button.
        contentView.setOnClickListener(this);
        contentView.rewardButton.setOnClickListener(this);
        contentView.closeButton.setOnClickListener(this);

        replyCallback = callback;

        // A null bundle leaves rewardType as set by the previous bind.
        if (bundle != null) {
            rewardType = bundle.getInt("params_extra_video_reward_type", -1);
            String alreadySend = bundle.getString("params_extra_video_reward_already_send", "");
            String readySend = bundle.getString("params_extra_video_reward_ready_send", "");

            log(" 收到的消息信息： 奖励类型 " + rewardType + " 已赠送数量 " + alreadySend + " 准备赠送数量 " + readySend);
            // With -1, the icon and texts keep whatever the view already shows.
            if (rewardType != -1) {
                contentView.rewardIcon.setImageResource(rewardType == 1 ? R.drawable.extra_reward_video_coin_icon : R.drawable.extra_reward_video_book_icon);
                contentView.rewardTitle.setText(buildRewardAlreadyText(rewardType, alreadySend));
                contentView.rewardButton.setText(buildRewardReadyText(rewardType, readySend));
            }
        }
    }

    public String getAdPosition() {
        if (rewardType == 1) {
            return "VIDEO_READ_REWARD_V2_MORE";
        } else {
            return "VIDEOUNLOCKAND_MORE";
        }
    }

    @Override
    public int getAnimationStyle() {
        return R.style.animation_default_dialog_center;
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
        // Clearing the view makes the next show build a new one and makes clicks on the old view
        // return early.
        if (contentView != null) {
            contentView = null;
        }
    }

    @Override
    public void onShown() {
        // The entrance event uses the ad position for the current reward type.
        ADEvent.adEvent2VideoEntrance(getAdPosition());
    }

    @Override
    public void onClick(View v) {
        if (contentView == null || PluginRely.inQuickClick()) {
            return;
        }

        if (v == contentView.closeButton) {
            log(" 点击了关闭按钮！！！ ");
            notifyReward(false, 0);
            dismissDialog();
        } else {
            log(" 奖励类型 " + rewardType + " [备注：-1 为非法不做跳转处理，直接关闭弹窗]");
            // With type -1, the click only logs and the dialog stays open.
            if (rewardType != -1) {
                loadRewardVideo();
            }
        }
    }
}
