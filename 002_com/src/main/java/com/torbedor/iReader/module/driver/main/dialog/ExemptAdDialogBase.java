/*
 * Runs a dialog that offers more ad-free reading time through a reward video or an ad wall, or
 * sends the user to buy VIP. bindData stores the caller's callback, lets the subclass read the
 * bundle, then asks AdUtil whether an ad wall may be shown. That reply, handled on the UI thread,
 * sets adWallShown and adWallParams, logs an entrance event and hands the button text to the
 * subclass. onClick later uses adWallShown to choose between MineRely.startAdWall and the reward
 * video, and the results reach subclasses through onRewardGained and onAdDismissed.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.ad.video.RewardVideoHelper;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.EventBuild;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;

public abstract class ExemptAdDialogBase extends BaseDialog implements View.OnClickListener {

    /**
     * Set only in showAdWall's reply and read by onClick; until that reply arrives it stays false,
     * so an early click on the free-ad button requests the reward video.
     */
    protected boolean adWallShown;
    /**
     * The ad-wall check's result bundle, with the max reward and reward type added, later passed
     * unchanged to MineRely.startAdWall.
     */
    protected Bundle adWallParams;

    /**
     * Compared against the two exempt-ad types to decide whether the click count and first show
     * time are persisted.
     */
    protected String dialogType;
    /**
     * Kept as a string; showAdWall parses it as an integer and also puts it into the fallback
     * button text and the video entrance event.
     */
    protected String rewardAmount;
    protected int rewardType;
    protected long noAdTimeMillis;

    public static final String REMAIN_TIME_KEY = "dialog_remain_exempt_ad_time_key";


    /**
     * Called from bindData only for a non-null bundle and before showAdWall, so it must set
     * rewardAmount and rewardType for that method to use.
     */
    abstract void bindBundle(Bundle data);

    abstract String getSubtitle();

    abstract String getAdWallTitle();

    /**
     * When the ad wall is shown, this receives the same ad-wall text twice: once right after it is
     * built and again at the end of the reply.
     */
    abstract void onAdWallText(String adWallText);

    abstract void onButtonClicked(View v, String stat);

    abstract boolean isCloseButton(View view);

    abstract boolean isFreeAdButton(View view);

    abstract boolean isVipButton(View view);

    abstract View createContentView();

    protected abstract String getAdPositionExtra();

    abstract void updateTimeTextAbstract(long timeStamp, String mTimeFormat);

    protected String getAdPosition() {
        return "VIDEOADFREE";
    }

    /**
     * Hook with an empty default, called for each reward callback of the reward video with its
     * result flag.
     */
    public void onRewardGained(boolean gainReward) {


    }

    /**
     * Hook with an empty default, receiving whether the reward video or ad wall granted any
     * reward.
     */
    public void onAdDismissed(boolean hasGainReward) {

    }


    private void requestRewardVideo() {


        RewardVideoHelper.showVideoWithSource("VIDEOFREE", "VIDEO_READ_PAGE", getAdPositionExtra(), 100, new Callback() {

            // Kept in the callback object so the later dismiss event can report the result of the
            // earlier reward event; it stays false if the video is dismissed before any reward
            // arrives.
            private boolean hasGainReward;

            @Override
            public void onReply(Bundle bundle, Object... objects) {
                if (RewardVideoHelper.isRewardCallback(bundle)) {
                    hasGainReward = bundle.getBoolean("reward_video_result");
                    onRewardGained(hasGainReward);
                } else if (RewardVideoHelper.isCallbackType(bundle, "param_video_callback_dismiss")) {
                    onAdDismissed(hasGainReward);
                }
            }
        });
    }


    private boolean isExemptAdDialog() {
        return TextUtils.equals(dialogType, "DIALOG_TYPE_EXEMPT_AD") || TextUtils.equals(dialogType, "DIALOG_TYPE_EXEMPT_AD_MIS_TOUCH");
    }


    private void showAdWall() {

        AdUtil.judgeShowAdWall("VIDEOScPageTextLink_GGQ", new Callback() {
            @Override
            public void onReply(final Bundle result, Object... args) {
                // The reply may come on another thread, and it sets fields and subclass views, so
                // the work is posted to the UI thread.
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isShow = false;
                        String contentAdWall = "";
                        String rewardRules = "";
                        if (result != null) {
                            isShow = result.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
                        }
                        if (isShow) {
                            adWallParams = result;

                            try {
                                // For example, "30" becomes 30.0; a null or non-numeric amount
                                // throws, the catch skips both extra keys, and the ad wall is
                                // still marked as shown.
                                float rew = Integer.parseInt(rewardAmount);
                                adWallParams.putFloat("param_ad_wall_single_show_max_reward", rew);
                                adWallParams.putInt("param_extral_no_ad_reward_type", rewardType);
                            } catch (Exception e) {

                            }

                            adWallShown = true;
                            rewardRules = result.getString("param_ad_wall_gain_reward_rules", "");
                            contentAdWall = AdUtil.getAdWallText("VIDEOADFREE_GGQ", result);
                            onAdWallText(contentAdWall);
                        } else {
                            adWallShown = false;
                            contentAdWall = "看视频加" + rewardAmount + "分钟";
                        }
                        EventBuild eventBuild = EventBuild.createEventBuild();
                        if (adWallShown) {
                            eventBuild.set_entrance("VIDEOADFREE_GGQ");
                            // A rules value of "0" is logged as "time"; any other value, including
                            // the empty default, is logged as "adamount".
                            eventBuild.set_reward_type("0".equals(rewardRules) ? "time" : "adamount");
                            ADEvent.adEvent2AdWallEntrance(eventBuild);
                        } else {
                            eventBuild.set_entrance(getAdPosition());
                            eventBuild.set_reward_amount(rewardAmount);
                            ADEvent.adEvent2VideoEntrance(eventBuild);
                        }
                        onAdWallText(contentAdWall);
                    }
                });
            }
        });
    }

    @Override
    public final View createView() {
        return createContentView();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        String stat = "";
        // Rapid repeated taps are only tracked and otherwise ignored.
        if (PluginRely.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (isCloseButton(v)) {
            stat = "关闭";
            if (callback != null) {
                Bundle bundle = new Bundle();
                // ID_KEY 0 tells the caller that the close button was chosen.
                bundle.putInt("ID_KEY", 0);
                callback.onReply(bundle);
            }
        } else if (isFreeAdButton(v)) {
            if (isExemptAdDialog()) {
                // Persisted tap counter, incremented only for the two exempt-ad dialog types.
                int count = SPHelperTemp.getInstance().getInt("sp_key_give_exempt_ad_dialog_click_count", 0);
                SPHelperTemp.getInstance().setInt("sp_key_give_exempt_ad_dialog_click_count", ++count);
            }
            stat = getSubtitle();
            if (adWallShown) {
                if (adWallParams != null) {
                    MineRely.startAdWall("VIDEOADFREE_GGQ", adWallParams, new Callback() {
                        @Override
                        public void onReply(Bundle result, Object... objects) {
                           if(result != null) {
                               // Only the reward-count command is handled; any nonzero count, for
                               // example 2, is reported as a gained reward.
                               if("listen_ad_wall_gain_ad_wall_reward_command_reward_count".equalsIgnoreCase(result.getString("listen_ad_wall_gain_ad_wall_reward_command_2"))) {
                                   int rewardCount = result.getInt("listen_ad_wall_gain_ad_wall_reward_command_reward_count");
                                   onAdDismissed(rewardCount != 0);
                               }
                           }
                        }
                    });
                }
            }else{
                requestRewardVideo();
            }


        } else if (isVipButton(v)) {
            stat = getAdWallTitle();
            jumpToVipOrder("vip_adfree_window");
        }


        // onButtonClicked runs before dismiss, so a subclass can still match the view against its
        // buttons before dismissal releases them.
        onButtonClicked(v, stat);
        // The free-ad button leaves the dialog open while the video or ad wall runs.
        if (isCloseButton(v) || isVipButton(v)) {
            dismiss();
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void updateReadTime(Bundle msg) {
        if (msg == null) return;
        // A missing key yields 0, which is still formatted and passed on.
        long timeStamp = msg.getLong("param_exempt_ad_read_time_tick_time", 0L);
        String mTimeFormat = AdUtil.getTimeFormatNoZero(timeStamp);
        updateTimeTextAbstract(timeStamp, mTimeFormat);
    }

    public void jumpToVipOrder(String entrance) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("param_close_fee_is_show_video_dialog", false);
        if (!TextUtils.isEmpty(entrance))
            bundle.putString("event_source_detail", entrance);
        // The flag is always false, and the entrance is added only when it is non-empty.
        PluginRely.jumpToPrivilegeOrder(0, false, bundle);
    }

    @Override
    public void bindData(Bundle data, Callback callback) {
        // The callback is stored even for a null bundle, so the close button can still reply.
        this.callback = callback;
        if (data != null) {
            bindBundle(data);
            showAdWall();
        }
    }


    @Override
    public void onShow() {
        if (isExemptAdDialog()) {
            long firstShowTime = SPHelperTemp.getInstance().getLong("sp_key_give_exempt_ad_first_show_dialog_time", 0L);
            // Written only while the stored value is 0, so the first show time is kept across
            // later shows.
            if (firstShowTime == 0) {
                SPHelperTemp.getInstance().setLong("sp_key_give_exempt_ad_first_show_dialog_time", PluginRely.getServerTimeOrPhoneTime());
            }
        }
    }
}
