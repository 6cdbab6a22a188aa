/*
 * Shows a modal prompt for collecting a weekly reading reward and sends the claim request. The
 * caller first passes task JSON to bindData, which stores it and sets the button labels, then
 * calls show. show sets the shared GlobalFieldRely.isShowingGlobalDialog flag, which the dismiss
 * listener clears, and reports an impression. The bottom button claims directly; the top button
 * first plays a reward video and claims with the video flag only when the video was finished.
 * RewardHttpListener handles the response, retrying after a login or an account binding, and
 * showRewardResult shows the outcome and closes the dialog.
 */
package com.torbedor.iReader.read.task.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dj.qinxian.R;
import com.dj.qinxian.privacy.PrivacyInitializer;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.CommonDBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.ad.video.RewardVideoHelper;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.common.CommonGoldCoinDialog;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeekReadRewardDialog extends Dialog implements View.OnClickListener {
    /**
     * Event name whose stored counts isReceiveLimitReached queries in CommonDBAdapter.
     */
    public static final String weekTaskDialogShowEvent = "week_task_receive_dialog_show";

    /**
     * Formats amounts after dividing by 100, with at most two decimals and no trailing zeros: 150
     * gives 1.5, 100 gives 1 and 1234 gives 12.34.
     */
    private final DecimalFormat moneyFormat = new DecimalFormat("#.##");

    private TextView titleView;

    private View contentView;
    private TextView topButton;
    private TextView bottomButton;
    private View closeButton;

    /**
     * Task JSON stored by bindData and read by getWeek, requestReward and showRewardResult, so
     * bindData must run before any of them or they throw NullPointerException.
     */
    private JSONObject taskData;

    public WeekReadRewardDialog(@NonNull Context context) {
        super(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);

        // Views are inflated here rather than in onCreate so that bindData can set the labels
        // before the dialog is first shown.
        initViews(context);
    }

    private void initViews(Context context) {
        // Back key and outside touches can't close the dialog; only the dismiss calls in onClick,
        // showRewardResult and the login check close it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        contentView = View.inflate(context, R.layout.dialog_task_read_week_receive, null);

        titleView = contentView.findViewById(R.id.dialog_title);
        topButton = contentView.findViewById(R.id.btn_top);
        bottomButton = contentView.findViewById(R.id.btn_bottom);
        closeButton = contentView.findViewById(R.id.close_btn);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the shared flag that show set, so later bindData calls are no longer
                // refused.
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
    }

    /**
     * 显示领取成功提示
     *
     * @param rewardType 奖励类型 1 金币  2 现金
     * @param reward     领取金额
     */
    final void showRewardResult(final int rewardType, final int reward) {
        // Runs on the UI thread because it shows toasts and dialogs and dismisses this one; its
        // caller is the HTTP listener.
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rewardType == 1) { // 金币
                    // onlyToast in the task JSON picks a toast over the coin dialog; a missing key
                    // means false.
                    boolean onlyToast = taskData.optBoolean("onlyToast", false);
                    if (onlyToast) {
                        PluginRely.showToast(String.format("%s金币已到账", reward));
                    } else {
                        Activity activity = PluginRely.getCurrActivity();
                        // The coin dialog needs a live activity; without one, the same toast is
                        // shown instead.
                        if (activity != null && !activity.isFinishing()) {
                            CommonGoldCoinDialog dialog = new CommonGoldCoinDialog(activity, 0, reward);
                            dialog.setEventParams("", "周任务弹窗");
                            dialog.show();
                        } else {
                            PluginRely.showToast(String.format("%s金币已到账", reward));
                        }
                    }
                } else if (rewardType == 2) { // 提现
                    // The reward is in hundredths, so 250 is shown as 2.5.
                    PluginRely.showToast(String.format("已成提现%s元", moneyFormat.format(reward / 100.0F)));
                }

                // Dismisses for every reward type, including values other than 1 and 2, which show
                // nothing.
                dismiss();
            }
        });
    }

    /**
     * Returns ext.week from the task data, or 0 when ext or week is missing; the value goes into
     * the claim body and the analytics position strings.
     */
    private int getWeek() {
        JSONObject ext = taskData.optJSONObject("ext");
        if (ext == null) return 0;

        return ext.optInt("week", 0);
    }

    /**
     * Returns true when the show limit is reached. For the one matching customer id, two or more
     * shows within the last 300000 ms (5 * 60 * 1000) reach it. Otherwise any show today, or two
     * this week, reaches it.
     */
    public static boolean isReceiveLimitReached() {
        if (TextUtils.equals("124002", Device.CUSTOMER_ID)) {
            long fiveMinBefore = Util.getServerTimeOrPhoneTime() - ((5 * 60 * 1000L));
            int count = CommonDBAdapter.getInstance().queryEventNumAfterTime(weekTaskDialogShowEvent, fiveMinBefore);
            return count >= 2;
        } else {
            // 每天一次
            if (CommonDBAdapter.getInstance().queryEventNumToday(weekTaskDialogShowEvent) >= 1) {
                return true;
            }

            // 每周两次
            return CommonDBAdapter.getInstance().queryEventNumThisWeek(weekTaskDialogShowEvent) >= 2;
        }
    }

    private void requestVideoReward() {
        String scene = "VIDEO_WEEKLY_TASK";
        // Scene VIDEO_WEEKLY_TASK is passed as both source and scene; bindData's isShowVideo check
        // uses the same tag, scene and 100.
        RewardVideoHelper.showVideoWithSource(RewardVideoHelper.getFreeVideoTag(), scene, scene, 100, new Callback() {
            @Override
            public void onReply(Bundle p, Object... v) {
                // Callbacks that are not reward callbacks are ignored, and only a finished video
                // (reward_video_result true) leads to a claim with the video flag.
                if (RewardVideoHelper.isRewardCallback(p)) {
                    boolean result = p.getBoolean("reward_video_result");
                    if (!result) {
                        PluginRely.showToast("未看完视频不能领奖哦");
                    } else {
                        requestReward(true);
                    }
                }
            }
        });
    }

    /**
     * Static nested classes carry the dialog and the video flag by explicit fields through the
     * login and retry steps.
     */
    static class RewardHttpListener implements PluginRely.IPluginHttpListener {
        final WeekReadRewardDialog dialog;
        final boolean fromVideo;

        RewardHttpListener(WeekReadRewardDialog dialog, boolean fromVideo) {
            this.dialog = dialog;
            this.fromVideo = fromVideo;
        }

        @Override
        public void onHttpEvent(int event, Object msg, Object... obj) {
            switch (event) {
                // Event 0 shows a generic failure toast, event 5 carries the response text in msg,
                // and any other event value is ignored.
                case 0:
                    PluginRely.showToast("领取失败～");
                    break;

                case 5:
                    try {
                        // Code 0 means success with body.num and body.type; a parse failure shows
                        // the same failure toast as event 0.
                        JSONObject json = new JSONObject(msg.toString());
                        int errCode = json.optInt("code");
                        if (errCode == 50000) { // 需重新登录
                            Activity activity = PluginRely.getCurrActivity();
                            // Without a current activity, the login flow is skipped and nothing is
                            // shown.
                            if (activity != null) {
                                if (fromVideo) {
                                    PluginRely.showToast("视频观看已完成，登录后即可提现至支付宝");
                                }
                                // The user name is captured before login so that
                                // UsernameCheckRunnable can tell whether the login kept the same
                                // account.
                                final String userName = PluginRely.getUserName();
                                PluginRely.runOnUiThread(new LoginRewardRunnable(this, activity, userName));
                            }
                        } else if (errCode == 53008) { // 绑定支付宝
                            // After binding, RetryRewardRunnable repeats the claim with the same
                            // fromVideo value.
                            PluginRely.bindAlipay("周任务弹窗", new RetryRewardRunnable(this), null);
                        } else if (errCode != 0) {
                            // Any other non-zero code shows the server's msg text and leaves the
                            // dialog open.
                            PluginRely.showToast(json.optString("msg"));
                        } else {
                            JSONObject body = json.optJSONObject("body");
                            if (body == null) {
                                PluginRely.showToast("领取失败～");
                            } else {
                                int reward = body.optInt("num");
                                // type defaults to 1 (coins) when missing, and num defaults to 0.
                                int rewardType = body.optInt("type", 1);
                                dialog.showRewardResult(rewardType, reward);
                            }
                        }
                    } catch (JSONException e) {
                        PluginRely.showToast("领取失败～");
                    }
                    break;
            }
        }

        static class LoginRewardRunnable implements Runnable {
            final RewardHttpListener listener;
            final Activity activity;
            final String userName;

            LoginRewardRunnable(RewardHttpListener listener, Activity activity, String userName) {
                this.listener = listener;
                this.activity = activity;
                this.userName = userName;
            }

            @Override
            public void run() {
                // Login receives a runnable that runs afterwards to decide whether to retry.
                PluginRely.login(activity, new UsernameCheckRunnable(this));
            }

            static class UsernameCheckRunnable implements Runnable {
                final LoginRewardRunnable loginRunnable;

                UsernameCheckRunnable(LoginRewardRunnable loginRunnable) {
                    this.loginRunnable = loginRunnable;
                }

                @Override
                public void run() {
                    // Retries only when the user name after login equals the one captured before.
                    // A different account gets a toast pointing to the welfare page, and the
                    // dialog closes.
                    if (TextUtils.equals(loginRunnable.userName, PluginRely.getUserName())) {
                        loginRunnable.listener.dialog.requestReward(loginRunnable.listener.fromVideo);
                    } else {
                        PluginRely.showToast("请前往福利页查看任务并领取奖励吧");
                        loginRunnable.listener.dialog.dismiss();
                    }
                }
            }
        }

        static class RetryRewardRunnable implements Runnable {
            final RewardHttpListener listener;

            RetryRewardRunnable(RewardHttpListener listener) {
                this.listener = listener;
            }

            @Override
            public void run() {
                listener.dialog.requestReward(listener.fromVideo);
            }
        }
    }

    /**
     * Puts usr, the signature params and the task type in the URL query. incrId, week and the
     * video flag (1 or 0) go as JSON in the POST body data=...; smboxid is added only when the box
     * id is non-empty.
     */
    final void requestReward(boolean fromVideo) {
        Map<String, String> params = new HashMap<>();
        params.put("usr", Account.getInstance().getUserName());
        PluginRely.addSignParam(params);
        params.put("type", taskData.optString("type"));
        try {
            JSONObject p = new JSONObject();
            p.put("incrId", taskData.optInt("incrId"));
            p.put("week", getWeek());
            p.put("video", fromVideo ? 1 : 0);
            String oaid = PrivacyInitializer.getBoxId();
            if (!TextUtils.isEmpty(oaid)) {
                params.put("smboxid", oaid);
            }

            // The query string built from params, with usr as the second argument, is appended to
            // the claim URL, then the box id and common params are appended before posting.
            final String url = PluginRely.appendURLParamAndBoxId(URL.URL_GOLD_PUSH + Util.getUrledParamStr(params, "usr"));
            PluginRely.IPluginHttpListener listener = new RewardHttpListener(this, fromVideo);
            PluginRely.postUrlString(false, PluginRely.appendURLParam(url), listener, null, "data=" + p);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

        // Analytics record the tapped button's current label; the close button records a fixed
        // label.
        if (v == closeButton) {
            reportClick("关闭");
            dismiss();
        } else if (v == bottomButton) {
            reportClick(bottomButton.getText().toString());
            // 领取
            requestReward(false);
        } else if (v == topButton) {
            reportClick(topButton.getText().toString());
            requestVideoReward();
        }
        // The auto-track call runs after every click, including clicks on views that match none of
        // the buttons.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Click listeners are set here, on views that were inflated in the constructor and may
        // already carry labels from bindData.
        setContentView(contentView);

        topButton.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    public void reportClick(String button) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("block", "window");
            // position ends with the week number from getWeek, so week 3 gives the fixed prefix
            // followed by 3.
            obj.put("position", "周阅读任务奖励领取提醒弹窗福利" + getWeek());
            obj.put("content", "周阅读任务奖励领取提醒弹窗");
            obj.put("button", button);
            MineRely.sensorsTrack("click_window", obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when another global dialog is showing, data or ext is missing, or ext.type is
     * neither 1 nor 2, and then the dialog should not be shown. taskData is stored before the ext
     * check, so it is set even on some false returns.
     */
    public boolean bindData(JSONObject data) {
        if (GlobalFieldRely.isShowingGlobalDialog) return false;

        if (data == null) return false;
        taskData = data;

        JSONObject ext = data.optJSONObject("ext");
        if (ext == null) return false;

        int type = ext.optInt("type");
        int reward = ext.optInt("num");
        int videoNum = ext.optInt("videoNum");
        // The video button appears only when videoNum is positive and a video is available.
        // videoNum is the video amount and num the direct amount: type 2, videoNum 300 and num 100
        // give labels of 3 and 1.
        if (videoNum > 0 && RewardVideoHelper.isShowVideo(RewardVideoHelper.getFreeVideoTag(), "VIDEO_WEEKLY_TASK", 100)) {
            topButton.setVisibility(View.VISIBLE);

            if (type == 1) { // 金币
                topButton.setText(String.format("看视频领%s金币", videoNum));
                bottomButton.setText(String.format("直接领%s金币", reward));
            } else if (type == 2) { // 提现
                topButton.setText(String.format("看视频领%s元现金", moneyFormat.format(videoNum / 100.0F)));
                bottomButton.setText(String.format("直接领%s元现金", moneyFormat.format(reward / 100.0F)));
            } else {
                return false;
            }
        } else {
            // Without video, the bottom button is the only action and gets the filled background
            // resource and white text.
            topButton.setVisibility(View.GONE);

            bottomButton.setBackgroundResource(R.drawable.bg_color_ff9600_corners);
            bottomButton.setTextColor(Color.WHITE);
            if (type == 1) { // 金币
                bottomButton.setText(String.format("领%s金币奖励", reward));
            } else if (type == 2) { // 提现
                bottomButton.setText(String.format("领%s元现金奖励", moneyFormat.format(reward / 100.0F)));
            } else {
                return false;
            }
        }

        titleView.setText("恭喜完成周阅读任务");
        return true;
    }

    public void reportPopupShow() {
        // The video-entrance event is reported only when bindData made the video button visible.
        if (topButton.getVisibility() == View.VISIBLE) {
            ADEvent.adEvent2VideoEntrance("VIDEO_WEEKLY_TASK");
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("block", "window");
            obj.put("position", "周阅读任务奖励领取提醒弹窗福利" + getWeek());
            obj.put("content", "周阅读任务奖励领取提醒弹窗");
            MineRely.sensorsTrack("popup_Window", obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        super.show();
        // The flag is set after super.show, so bindData is refused while this dialog is visible;
        // onDismiss clears it again.
        GlobalFieldRely.isShowingGlobalDialog = true;

        reportPopupShow();
    }

}
