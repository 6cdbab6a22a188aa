/*
 * Decides whether to show a dialog offering a reward video for gold coins, shows it, and runs the
 * video and reward flow behind it. tryShow checks the home tab, the Activity, other open dialogs,
 * one show per start time, a daily show limit and a consecutive-close limit, then
 * loadConfigAndShow reads a config Bundle from AdUtil before showDialog runs. Accepting the dialog
 * leads through login if needed, then showVideoReward, exchangeVideoReward and onRewardResult.
 * Show counts, close counts and the last start time are kept in SPHelperTemp. The global dialog
 * flag is held while the dialog is up.
 */
package com.torbedor.iReader.ad.window;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dj.muxiang.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.ad.video.RewardVideoHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.Fetcher.GoldFetcher;
import com.torbedor.iReader.task.gold2.bean.VideoReportResponseBean;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * 客户端主动激励视频弹窗
 */
public class ActiveIncentiveVideoDialog {

    public static final String TAG = "ad_ActiveIncentiveVideo";

    /**
     * One shared instance keeps the last Activity passed to tryShow and the current dialog between
     * calls, until that Activity is destroyed.
     */
    private static ActiveIncentiveVideoDialog sInstance;
    /**
     * The dialog now on screen. It is cleared by its dismiss listener or when its Activity is
     * destroyed, so the delayed reward-success step checks it for null.
     */
    private ActiveIncentiveDialog mDialog;
    /**
     * The Activity last passed to tryShow. Every later and asynchronous step checks that it is
     * non-null and not finishing before it touches the UI.
     */
    private Activity mActivity;

    /**
     * Created on the first reward exchange and reused after that.
     */
    private GoldFetcher mFetcher;

    /**
     * Set just before the dialog is shown and cleared by the dismiss listener, so showDialog
     * refuses to open a second dialog while one is up.
     */
    private boolean mIsShowing = false;

    /**
     * Keeps the lifecycle callbacks to one registration, on the Application of the first Activity
     * that gets past the early checks.
     */
    private boolean mLifecycleRegistered = false;

    private final Application.ActivityLifecycleCallbacks mLifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity a) {
                }

                @Override
                public void onActivityResumed(Activity a) {
                }

                @Override
                public void onActivityPaused(Activity a) {
                }

                @Override
                public void onActivityStopped(Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity a) {
                    // Only the tracked Activity clears the references, so destroying any other
                    // Activity leaves the dialog state as it is.
                    if (a == mActivity) {
                        mActivity = null;
                        mDialog = null;
                    }
                }
            };

    private ActiveIncentiveVideoDialog() {
    }

    public static ActiveIncentiveVideoDialog getInstance() {
        if (sInstance == null) {
            synchronized (ActiveIncentiveVideoDialog.class) {
                if (sInstance == null) {
                    sInstance = new ActiveIncentiveVideoDialog();
                }
            }
        }
        return sInstance;
    }

    /**
     * 尝试展示激励视频弹窗
     */
    public void tryShow(Activity activity) {
        // The checks run from cheapest to most specific, and each failed check only logs and
        // returns.
        if (!MainTabConfig.isDefaultTabSelected()) {
            LOG.I(TAG, "位于非首页");
            return;
        }
        if (activity == null || activity.isFinishing()) {
            LOG.I(TAG, "activity == null");
            return;
        }
        if (!mLifecycleRegistered) {
            activity.getApplication().registerActivityLifecycleCallbacks(mLifecycleCallbacks);
            mLifecycleRegistered = true;
        }
        // The Activity is stored before the dialog and limit checks, so a later callback can use
        // it even when this call shows nothing.
        mActivity = activity;
         if (GlobalFieldRely.isShowingDialogOnBookshelf() ||
                 GlobalFieldRely.isShowingGlobalDialog) {
            LOG.I(TAG, "有其他弹窗");
            return;
        }
        // The rest of tryShow enforces three limits: one show per stored start time, at most 7
        // shows today, and no show after 3 consecutive closes today.
        if (isInColdLaunchPeriod()) {
            LOG.I(TAG, "冷启周期内已展示");
            return;
        }
        if (getTodayShowCount() >= 7) {
            LOG.I(TAG, "今日展示次数已满");
            return;
        }
        if (getTodayContinuousCloseCount() >= 3) {
            LOG.I(TAG, "关闭次数已满");
            return;
        }
        loadConfigAndShow();
    }

    private void loadConfigAndShow() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // The config Bundle from AdUtil decides whether the dialog may show and how many rewards
        // it offers. A null Bundle, a false flag or a missing count all stop the flow.
        Bundle config = AdUtil.getShowActiveIncentiveAdVideoDialogConfig(100,
                "VIDEO_POP_WINDOW",
                "客户端看激励视频领金币弹窗");
        if (config == null) {
            LOG.I(TAG, "config==null");
            return;
        }
        boolean isShow = config.getBoolean("param_is_show_active_incentive_ad_video_dialog", false);
        if (!isShow) {
            LOG.I(TAG, "isShow == false");
            return;
        }
        // The default of -1 means a missing key counts as invalid, the same as 0 or any negative
        // number.
        int maxRewardCount = config.getInt("param_active_incentive_video_max_reward_count", -1);
        if (maxRewardCount <= 0) {
            LOG.I(TAG, "maxRewardCount=" + maxRewardCount);
            return;
        }
        showDialog(maxRewardCount);
    }

    private void showDialog(int maxRewardCount) {
        if (mActivity == null || mActivity.isFinishing() || mIsShowing) {
            return;
        }
        mDialog = new ActiveIncentiveDialog(mActivity);
        if (maxRewardCount > 0) {
            mDialog.setMaxRewardCount(maxRewardCount);
        }
        mDialog.setOnActionListener(new ActiveIncentiveDialog.OnActionListener() {
            @Override
            public void onAction(int type) {
                // Type 1 is accepting the offer, which clears the consecutive-close streak. Type 2
                // is closing the dialog, which adds to that streak.
                if (type == 1) {
                    resetContinuousCloseCount();
                    reportWindowClick("开启");
                    showVideoReward();
                } else if (type == 2) {
                    onDialogClosed();
                    reportWindowClick("关闭");
                }
            }
        });
        mDialog.setOnDismissListener(new ActiveIncentiveDialog.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resetDialogState();
            }
        });
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                reportWindowShow();
            }
        });

        // The limits are recorded when show is called, not in onShow. The show event is reported
        // only from onShow.
        saveColdLaunchTime();
        resetTodayShowCount();
        GlobalFieldRely.isShowingGlobalDialog = true;
        mIsShowing = true;
        LOG.I(TAG, "展示弹窗");
        mDialog.show();
    }

    /**
     * Runs on every dismiss, whether the user accepted or closed the dialog, and frees the global
     * dialog slot for other dialogs.
     */
    private void resetDialogState() {
        mIsShowing = false;
        GlobalFieldRely.isShowingGlobalDialog = false;
        mDialog = null;
    }


    private void showVideoReward() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // A user who is not logged in is sent to login first. The lambda calls this method again
        // after login, so the same checks run once more.
        if (!PluginRely.isLoginSuccess()) {
            Bundle bundle = new Bundle();
            bundle.putString("loginTriggerPosition", "阅读惊喜红包");
            MineRely.login(mActivity, bundle, () -> showVideoReward());
            return;
        }
        // Per-playback state. The reward callback must arrive before the dismiss callback, or
        // rewarded is still false when dismiss is handled and the flow reports a failure.
        Callback callback = new Callback() {
            private boolean rewarded = false;
            private boolean dismissed = false;
            private String settingId = "";

            @Override
            public void onReply(Bundle bundle, Object... objects) {
                if (bundle == null) {
                    return;
                }
                if (RewardVideoHelper.isRewardCallback(bundle)) {
                    rewarded = bundle.getBoolean("reward_video_result", false);
                    settingId = bundle.getString("param_video_setting_id", "");
                }else if (RewardVideoHelper.isCallbackType(bundle, "param_video_callback_dismiss")) {
                    // The eCPM is read from the dismiss Bundle and passed on to the exchange
                    // request only when the video was rewarded.
                    float ecpm = bundle.getFloat("param_video_reward_ecpm");
                    if (rewarded) {
                        exchangeVideoReward(settingId, "VIDEO_POP_WINDOW", ecpm);
                    } else {
                        onRewardResult(false, 0);
                    }
                }
            }
        };
         RewardVideoHelper.showVideoWithSource("VIDEOFREE",
                 "APP_ACTIVE_COIN_VIDEO",
                 "APP_ACTIVE_COIN_VIDEO",
                 100, callback);
    }

    /**
     * Here s is the source string, which showVideoReward passes as VIDEO_POP_WINDOW. Every outcome
     * ends in one onRewardResult call.
     */
    private void exchangeVideoReward(String settingId, String s, float ecpm) {
        if (mActivity == null || mActivity.isFinishing()) {
            onRewardResult(false, 0);
            return;
        }
        if (mFetcher == null) {
            mFetcher = new GoldFetcher();
        }
        mFetcher.reportVideoReward(settingId, s, false, ecpm, new GoldFetcher.OnGoldResultListener() {
            @Override
            public void onLoadSuccess(VideoReportResponseBean bean) {
                if (bean != null) {
                    int goldNum = bean.goldNum;
                    APP.showToast(R.string.video_exchange_gold_success);
                    onRewardResult(true, goldNum);
                } else {
                    APP.showToast(R.string.video_exchange_gold_fail);
                    onRewardResult(false, 0);
                }
            }
            @Override
            public void onLoadFail(int code, String msg) {
                onRewardResult(false, 0);
                // A server message is shown only when the code is not -1 and the text is
                // non-empty. Otherwise the generic failure string is shown.
                if (code != -1 && msg != null && !msg.isEmpty()) {
                    APP.showToast(msg);
                } else {
                    APP.showToast(R.string.video_exchange_gold_fail);
                }
            }
        });
    }


    private void onRewardResult(boolean reward, int goldNum) {
        // Success needs both a reward and a positive gold count. For example, a successful
        // response with goldNum 0 still takes the failure branch and its toast.
        if (reward && goldNum > 0) {
            showGlobalDialogAd(goldNum);

            if (mActivity != null && !mActivity.isFinishing()) {
                // After 300 ms the dialog is updated, but only if the Activity and the dialog are
                // both still alive by then.
                IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity != null && !mActivity.isFinishing()) {
                            if (null != mDialog) {
                                mDialog.onRewardSuccess();
                            }
                        }
                    }
                }, 300);
            }

        } else {
            PluginRely.showToast("视频未观看完成，奖励领取失败");
        }
    }

    private void showGlobalDialogAd(int goldNum) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // The judgment comes back through a callback. The Activity is checked again inside it
        // because it may have finished while the check ran.
        AdUtil.isCanShowGlobalDialogAd(mActivity, new AdUtil.GlobalDialogAdJudgeListener() {
            @Override
            public void judgeCanShow(boolean canShow, IAdView ad) {
                if (canShow && ad != null) {
                    if (mActivity == null || mActivity.isFinishing()) {
                        return;
                    }
                    AdUtil.showGlobalAdDialogAd(ad, mActivity, goldNum,
                            "主动激励视频任务", new AdUtil.GlobalDialogAdListener() {
                                @Override
                                public void onDismiss(IAdView adv) {

                                }

                                @Override
                                public void onShow(IAdView adv) {

                                }
                            });
                }
            }
        });
    }

    private void reportWindowShow() {
        // JSONObject.put declares JSONException, so building the event is wrapped in try and
        // failures are only logged.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("window_name", "客户端看激励视频领金币弹窗");
            SensorsDataHelper.trackEvent2("pop_window", jsonObject);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private void reportWindowClick(String button) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("window_name", "客户端看激励视频领金币弹窗");
            jsonObject.put("button", button);
            SensorsDataHelper.trackEvent2("click_window", jsonObject);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private static final String COLD_LAUNCH_TIME_KEY = "sp_key_active_incentive_video_cold_launch_time";

    private void saveColdLaunchTime() {
        long codeStartTime = getCodeStartTime();
        SPHelperTemp.getInstance().setLong(COLD_LAUNCH_TIME_KEY, codeStartTime);
    }

    /**
     * Returns true only when a positive start time was saved and it equals the current one. For
     * example, saved 5000 and current 5000 give true, while saved 5000 and current 6000 give
     * false. A start time of 0 is saved as 0 and never blocks.
     */
    private boolean isInColdLaunchPeriod() {
        long startTime = getCodeStartTime();
        long coldlaunchTime = SPHelperTemp.getInstance().getLong(COLD_LAUNCH_TIME_KEY, -1);

        return coldlaunchTime > 0 && startTime == coldlaunchTime;
    }

    private long getCodeStartTime() {
        // Returns 0 when no start time is stored, which isInColdLaunchPeriod never treats as
        // already shown.
        return SPHelper.getInstance().getLong("sp_key_code_start_time", 0);
    }

    private static final String TODAY_SHOW_COUNT_KEY = "sp_key_active_incentive_video_today_show_count";
    private static final int MAX_TODAY_SHOW_COUNT = 7;

    /**
     * Updates the per-day count that getTodayShowCount reads back from SPHelperTemp under the same
     * key.
     */
    private void resetTodayShowCount() {
        AdUtil.setTodayCount(TODAY_SHOW_COUNT_KEY);
    }

    private int getTodayShowCount() {
        return AdUtil.getCountByTodayCount(SPHelperTemp.getInstance().getString(
                TODAY_SHOW_COUNT_KEY, ""));
    }

    private static final String CONTINUOUS_CLOSE_COUNT_KEY = "sp_key_active_incentive_video_today_continuous_close_count";
    private static final int MAX_CONTINUOUS_CLOSE_COUNT = 3;

    private void resetContinuousCloseCount() {
        // Sets the streak to 0 with the two-argument form. onDialogClosed uses the one-argument
        // form on the same key.
        AdUtil.setTodayCount(CONTINUOUS_CLOSE_COUNT_KEY, 0);
    }

    private void onDialogClosed() {
        AdUtil.setTodayCount(CONTINUOUS_CLOSE_COUNT_KEY);
        getTodayContinuousCloseCount();
    }

    /**
     * The value under this key is the input to the 3-close limit in tryShow.
     */
    private int getTodayContinuousCloseCount() {
        return AdUtil.getCountByTodayCount(SPHelperTemp.getInstance().getString(
                CONTINUOUS_CLOSE_COUNT_KEY, ""));
    }

}
