/*
 * Builds and shows the modal dialogs offered when free TTS listening time runs out, plus a
 * download dialog, a daily gift dialog and a plain two-button prompt. Each new dialog is kept in
 * one shared dialog field. showDialogInternal stores the ad position, entrance, book id and reward
 * callback in fields, builds the layout chosen by eventStyle, wires one click listener per dialog
 * and widens the window to 80% of the display. The time-used-up and ad wall layouts are completed
 * later: AdUtil.judgeShowAdWall replies through VipExpireReplyCallback or AdWallReplyCallback.
 * Their UI-thread updaters write adWallBundle, adWallOnlyFlag and adWallEventStyle back here for
 * the click handlers and showRewardVideo. GlobalFieldRely.isShowingGlobalDialog is set after each
 * show and cleared when the current dialog is dismissed.
 */
package com.torbedor.iReader.read.ui.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dj.api.component.ui.ConstraintColor;
import com.dj.qinxian.R;
import com.dj.qinxian.privilege.AppVipHelper;
import com.dj.qinxian.privilege.VipTagFetcher;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.ad.video.RewardVideoHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.EventBuild;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoicePlayerManager;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * TTS 免费时长弹窗管理器
 * <p>
 * 负责管理与 TTS 免费时长相关的 UI 对话框，包括：
 * <ul>
 *   <li>时长用尽弹窗（VIP 过期弹窗）</li>
 *   <li>下载弹窗</li>
 *   <li>广告墙弹窗</li>
 *   <li>每日赠送时长弹窗</li>
 *   <li>无标题弹窗</li>
 * </ul>
 * </p>
 */
public class TtsFreeTimeDialogManager {

    /**
     * The first two tags are sent as the position property of window tracking events for the ad
     * wall dialog and the daily gift dialog.
     */
    public static final String TTS_DURATION_DIALOG_TAG = "时长用尽弹窗";
    public static final String DAILY_GIFT_DIALOG_TAG = "每日赠送时长弹窗";
    public static final String VIP_GUIDE_DIALOG_TAG = "时长用尽仅VIP引导弹窗";
    // 弹窗常量
    public static final int TYPE_VIP_EXPIRE_DIALOG = 3;
    /**
     * createDialogView picks the layout from these eventStyle values: 3 for time used up, 4 for
     * download, 6 for ad wall. 5 is handled only by showNoTitleDialog. Any other value builds no
     * view, so nothing is shown.
     */
    public static final int TYPE_DOWNLOAD_DIALOG = 4;
    public static final int TYPE_NO_TITLE_DIALOG = 5;
    public static final int TYPE_AD_WALL_DIALOG = 6;
    // 弹窗点击监听的返回 code
    public static final int ACTION_CONFIRM = DialogClickListener.ACTION_PRIMARY;
    public static final int ACTION_CANCEL = DialogClickListener.ACTION_SECONDARY;
    // 默认弹窗类型
    public static final int DEFAULT_DIALOG_TYPE = 1;
    /**
     * Floor applied by both setCachedChapterCount and getCachedChapterCount.
     */
    public static final int MIN_CHAPTER_COUNT = 7;
    /**
     * Removing this message id on dismiss drops pending countdown ticks.
     */
    private static final int MSG_UPDATE_COUNTDOWN = 920047;
    /**
     * Drives the per-second countdown on the download dialog's right button. arg1 holds the
     * seconds on screen, arg2 a value passed on to the finished state, and obj the button. Each
     * tick decrements arg1 and reposts itself after 1000 ms while the result is above zero. For
     * example, starting from arg1 = 3 the button shows 2, then 1, and the tick holding 1 computes
     * 0 and switches the button to its clickable finished look.
     */
    private static Handler COUNTDOWN_HANDLER = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_COUNTDOWN) {
                TextView btnRight = (TextView) msg.obj;
                if (btnRight != null) {
                    int seconds = msg.arg1 - 1;
                    int srcSeconds = msg.arg2;
                    if (seconds > 0) {
                        updateCountdownText(false, btnRight, seconds);
                        Message msg2 = Message.obtain();
                        msg2.what = MSG_UPDATE_COUNTDOWN;
                        msg2.arg1 = seconds;
                        msg2.arg2 = srcSeconds;
                        msg2.obj = btnRight;
                        COUNTDOWN_HANDLER.sendMessageDelayed(msg2, 1000);
                    } else {
                        updateCountdownText(true, btnRight, srcSeconds);
                        // Also drops any other queued tick, so no countdown can overwrite the
                        // finished state afterwards.
                        COUNTDOWN_HANDLER.removeMessages(MSG_UPDATE_COUNTDOWN);
                    }

                }

            }
        }
    };
    // 弹窗
    private AlertDialog dialog;
    // 章节数量
    private int cachedChapterCount = 0;
    // 是否正在弹窗
    private boolean dialogFlag;
    // 激励视频结果回调
    private com.torbedor.iReader.module.idriver.Callback replyCallback;
    /**
     * Pending VIP tag request for the badge above the left button. Starting a new one cancels the
     * old one, and dismissing the current dialog cancels and clears it.
     */
    private VipTagFetcher singleTextRequest;
    /**
     * Package-private so the reply updaters can read them. showDialogInternal sets them before
     * building the view, and the click handlers and isDialogShowingFor reuse them later.
     */
    String rewardPosition;
    String videoEntrance;
    /**
     * Reply bundle from the last ad wall check that reported the wall as shown. Only the updaters
     * write it, and nothing here clears it, so a value set for one dialog is still seen by the
     * next.
     */
    Bundle adWallBundle;
    private String bookId;

    /**
     * @param rewardPosition 广告位
     */
    private static int getType(String rewardPosition) {
        // Returns 100 for the two named positions and 20 for anything else, including null,
        // because the constant is the receiver of equals. The result is sent as the fee unit.
        if ("VIDEOVIPEXPIRE".equals(rewardPosition) || "VIDEOTINGFREE".equals(rewardPosition)) {
            return 100;
        } else {
            return 20;
        }
    }

    /**
     * 弹出广告墙
     */
    private void showAdWall() {
        // Without a network only the retry toast appears. Otherwise the ad proxy receives a
        // command bundle to open the ad wall under AD_FLOW_WALL with bottom enter and exit
        // animations. No callback is passed, so this class learns nothing of the outcome.
        if (NetUtil.isNetInvalid()) {
            APP.showToast(R.string.net_error_retry_tips);
            return;
        }
        Proxy mAdProxy = ProxyFactory.createProxy(AdProxy.class);
        Bundle bundle = new Bundle();
        if (mAdProxy != null) {
            bundle.putBoolean("inBottomAnim", true);
            bundle.putBoolean("outBottomAnim", true);
            bundle.putString("scene", "听书时长解锁");
            bundle.putString("show_position", "AD_FLOW_WALL");
            bundle.putString("transact_command", "command_start_ad_wall3");
            mAdProxy.transact(bundle, null);
        }
    }

    /**
     * 修改按钮左右间距
     */
    final void setViewMargins(TextView textView, int startDp, int stopDp) {
        // Margins are written as given, in pixels; callers convert with Util.dipToPixel2. The
        // params are cast to ConstraintLayout.LayoutParams, so the view's parent must be a
        // ConstraintLayout or the cast throws.
        if (textView == null) {
            return;
        }
        ViewGroup.LayoutParams lp = textView.getLayoutParams();

        if (lp != null && lp instanceof ViewGroup.LayoutParams) {
            ConstraintLayout.LayoutParams flp = (ConstraintLayout.LayoutParams) lp;
            flp.leftMargin = startDp;
            flp.rightMargin = stopDp;
            textView.setLayoutParams(lp);
        }
    }

    /**
     * Finished state: the label depends on AdUtil.isCSJEcommerce, the button becomes clickable
     * with the primary background, and seconds is ignored. Counting state: the label reads
     * "<seconds>秒后可观看", clicks are disabled and the background is the soft accent. The text color
     * is the same in both.
     */
    private static void updateCountdownText(boolean downloadEnd, TextView btnRight, int seconds) {
        String btnText;
        if (downloadEnd) {
            btnText = (AdUtil.isCSJEcommerce() ? "逛一逛" : "看视频");
            btnRight.setClickable(true);
            btnRight.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), ConstraintColor.Companion.getPrimary().getColor()));
            btnRight.setTextColor(ConstraintColor.Companion.getTextAccent().getColor());
        } else {
            btnText = seconds + "秒后可观看";
            btnRight.setClickable(false);
            btnRight.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), ConstraintColor.Companion.getAccent().getSoft()));
            btnRight.setTextColor(ConstraintColor.Companion.getTextAccent().getColor());

        }
        btnRight.setText(btnText);
    }

    // 免费时长赠送逻辑
    // ---
    // 赠送弹窗固定参数
    private int giveMinutes;// 单次赠送时长
    private String giveButtonText;
    String ttsPopupPosition = "";
    String adWallButtonText = "";
    int adWallRewardCount = 0;
    String adWallTitle = "";
    boolean isReplaceAdWall;
    int adWallReplaceOrigin;
    boolean adWallOnlyFlag;
    int adWallEventStyle;

    /**
     * A positive per-video minute count from the unlock data sets both the label and giveMinutes;
     * for example, 5 gives 看视频再加5分钟. Otherwise the fields keep whatever an earlier call set.
     */
    private void prepareGiveDialogData() {
        Bundle bundle = RewardVideoHelper.getTtsVideoUnlockData();
        if (bundle != null) {
            int singleConvertDuration = bundle.getInt("param_tts_video_single_convert_duration");
            if (singleConvertDuration > 0) {
                giveButtonText = "看视频再加" + singleConvertDuration + "分钟";
                giveMinutes = singleConvertDuration;
            }

        }
        // Falls back to 开心收下 when no usable value exists. With giveMinutes still 0, the watch
        // button then only tracks and closes.
        if (TextUtils.isEmpty(giveButtonText) || giveMinutes <= 0) {
            if (PluginRely.isDebuggable()) {
                LOG.APM_D("TTS_免费时长", "setGiveDialogData: 获取入口文案为空");
            }
            giveButtonText = "开心收下";
        }
    }

    /**
     * Replaces any pending request. The view is filled and made visible only when the fetched text
     * is non-empty, so the premium badge stays invisible otherwise.
     */
    private void loadDialogText(TextView textView) {
        if (singleTextRequest != null) {
            singleTextRequest.cancel();
        }
        singleTextRequest = new VipTagFetcher();
        singleTextRequest.fetchVipTag(desc -> {
            if (!TextUtils.isEmpty(desc)) {
                textView.setText(desc);
                textView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 弹窗
     *
     * @param rewardPosition 广告位
     * @param activity       activity
     * @param replyCallback  回调
     * @param eventStyle     弹窗类型
     */
    public void showDialog(int type, String rewardPosition, String videoEntrance, Activity activity, String bookId,
                           com.torbedor.iReader.module.idriver.Callback replyCallback, final int eventStyle, final DialogInterface.OnDismissListener dismissListener) {
        // Variant with a dismiss listener and no click listener; auto-enabling TTS is off.
        showDialogInternal(type, false, rewardPosition, videoEntrance, activity, bookId, replyCallback, eventStyle, dismissListener, null);
    }

    public void showDialogWithType(final String rewardPosition, final String videoEntrance, Activity activity, String bookId,
                                   com.torbedor.iReader.module.idriver.Callback replyCallback, final int eventStyle, final boolean isNeedAutoEnableTts, final DialogClickListener dialogClickListener) {
        // Passes type 0 to the video data lookup and forwards isNeedAutoEnableTts, which the VIP
        // buttons hand to the VIP page.
        showDialogInternal(0, isNeedAutoEnableTts, rewardPosition, videoEntrance, activity, bookId, replyCallback, eventStyle, null, dialogClickListener);
    }

    /**
     * 根据类型弹出弹窗
     */
    public void showDialogByType(final Activity activity, final int type, final String rewardPosition, final String videoEntrance, final String bookId, final int eventStyle, DialogClickListener dialogClickListener, com.torbedor.iReader.module.idriver.Callback replyCallback) {
        // Same path as showDialog, with a click listener instead of a dismiss listener.
        showDialogInternal(type, false, rewardPosition, videoEntrance, activity, bookId, replyCallback, eventStyle, null, dialogClickListener);
    }

    /**
     * 展示无标题弹窗
     */
    public void showNoTitleDialog(final Activity activity, final int type, DialogTextHolder dialogTextHolder, DialogClickListener dialogClickListener) {
        // Only type 5 produces a view; any other type returns without showing anything. The dialog
        // field is overwritten without first dismissing a dialog that may still be showing.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert5);
        View dialogView = createNoTitleDialogView(activity, type, dialogTextHolder, dialogClickListener);
        if (dialogView == null) {
            return;
        }
        builder.setView(dialogView);
        dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // The global flag is cleared only when this dialog is still the current one, or
                // when dismissDialog already nulled the field. Closing a replaced dialog therefore
                // cannot clear the flag of a newer one.
                if (TtsFreeTimeDialogManager.this.dialog == null || TtsFreeTimeDialogManager.this.dialog == dialog) {
                    GlobalFieldRely.isShowingGlobalDialog = false;
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Width is set after show(); for example, a 1080 px display gives an 864 px wide dialog.
        lp.width = (int) ((float) DeviceInfor.DisplayWidth() * 0.8f);
        dialog.getWindow().setAttributes(lp);
        GlobalFieldRely.isShowingGlobalDialog = true;

    }

    /**
     * Null runnables are dropped, so callers may pass an absent onDismiss.
     */
    private void runOnUiThreadSafely(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        PluginRely.runOnUiThread(runnable);
    }

    /**
     * 关闭当前弹窗
     */
    private void dismissDialog() {
        // Only a showing dialog is dismissed, and the field is nulled in finally even if dismiss
        // throws. Whenever the dismiss listener runs, it sees the field as null or as this dialog,
        // and resets the shared state. Calling this again after the field is null does nothing,
        // which is why handlers may call it twice.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        } finally {
            dialog = null;
        }
    }

    /**
     * Colors the content after the prefix. For example, 免费解锁 plus 15分钟 gives an 8-character string
     * colored from index 4 to 8.
     */
    static SpannableString buildHighlightText(String suffix, String content) {
        String fullText = suffix + content;
        SpannableString spannableString = new SpannableString(fullText);
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(0xFFFF900D);
        int start = suffix.length();
        spannableString.setSpan(blueSpan, start, fullText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Only the minute number is colored; the 分钟听书时长 tail is not. For example, additionalTxt 看视频
     * and 30 give …或看视频增加30分钟听书时长 with just 30 colored. A non-positive duration prints no number.
     */
    private static CharSequence buildVipExpireText(String additionalTxt, long comfortablePlayDuration) {
        StringBuilder summary = new StringBuilder();
        if (comfortablePlayDuration > 0) {
            summary.append(comfortablePlayDuration);
        }

        String suffix = "免费时长已用完，可开通会员无限畅听或" + additionalTxt + "增加";
        int start = suffix.length();
        String suffix1 = summary + "分钟听书时长";
        SpannableString spannableString = new SpannableString(suffix + suffix1);
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(APP.getResources().getColor(R.color.color_FF900D));
        int end = start + summary.length();
        spannableString.setSpan(blueSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private void showDialogInternal(int type, final boolean isNeedAutoEnableTts, final String rewardPosition, final String videoEntrance, Activity activity, String bookId,
                                    com.torbedor.iReader.module.idriver.Callback replyCallback, final int eventStyle, final DialogInterface.OnDismissListener dismissListener, DialogClickListener dialogClickListener) {
        // Nothing is shown while the top cover fragment of an ActivityBase is AdWall3Fragment.
        if (activity instanceof ActivityBase) {
            CoverFragmentManager fragmentManager = ((ActivityBase) activity).getCoverFragmentManager();
            if (fragmentManager != null) {
                BaseFragment fragment = fragmentManager.getTopFragment();
                if (fragment != null && fragment.getFragmentScreenName2().equals("AdWall3Fragment")) {
                    return;
                }
            }
        }
        try {
            // Stored before the view is built, because the download layout, the click handlers and
            // the reply updaters read these fields.
            this.rewardPosition = rewardPosition;
            this.videoEntrance = videoEntrance;
            this.bookId = bookId;
            this.replyCallback = replyCallback;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
            // type is used only to pick this video data; the layout is chosen by eventStyle. The
            // data supplies the download layout's chapter count and wait interval.
            Bundle bundle = RewardVideoHelper.getVideoData(rewardPosition, videoEntrance, type);
            View dialogView = createDialogView(activity, eventStyle, isNeedAutoEnableTts, dialogClickListener, bundle);
            if (dialogView == null) {
                return;
            }
            builder.setView(dialogView);
            // A still-showing earlier dialog is dismissed before the new one takes the field.
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dismissDialog();
                }
            }
            dialog = builder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Shared state is reset only when no newer dialog has replaced this one.
                    boolean isCurrent = TtsFreeTimeDialogManager.this.dialog == null || TtsFreeTimeDialogManager.this.dialog == dialog;
                    // The reading activity is told of the dismissal only for the ad wall layout,
                    // and even when this dialog is no longer the current one.
                    if (TYPE_AD_WALL_DIALOG == eventStyle && APP.getCurrActivity() instanceof Activity_BookBrowser_TXT) {
                        ((Activity_BookBrowser_TXT) APP.getCurrActivity()).onTtsDialogDismiss();
                    }
                    if (isCurrent) {
                        // Pending countdown ticks are dropped so they stop updating the closed
                        // dialog's button.
                        COUNTDOWN_HANDLER.removeMessages(MSG_UPDATE_COUNTDOWN);
                        GlobalFieldRely.isShowingGlobalDialog = false;
                    }
                    // The caller's dismiss listener runs for every dismissal, current or not.
                    if (dismissListener != null) {
                        dismissListener.onDismiss(dialog);
                    }
                    if (isCurrent && singleTextRequest != null) {
                        singleTextRequest.cancel();
                        singleTextRequest = null;
                    }
                }
            });
            // The time-used-up and ad wall layouts ignore outside taps, and the key listener
            // consumes every Back key event. Only these two layouts send the expiry exposure
            // events.
            if (eventStyle == TYPE_VIP_EXPIRE_DIALOG || eventStyle == TYPE_AD_WALL_DIALOG) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return keyCode == KeyEvent.KEYCODE_BACK;
                    }
                });
                trackPopWindowShow();
                trackBlockWindow("popup_Window", null);
            } else {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.show();

            // The badge exists only in the shared layout used by types 3 and 4. It is set up after
            // show(), starts invisible and appears only if the VIP tag fetch returns text.
            if (eventStyle == TYPE_VIP_EXPIRE_DIALOG || eventStyle == TYPE_DOWNLOAD_DIALOG) {
                TextView premium = dialogView.findViewById(R.id.Id_dialog_btn_left_tip);
                premium.setVisibility(View.INVISIBLE);
                float mRadius = Util.dipToPixel2(11);
                premium.setBackground(Util.getShapeRoundBg(mRadius, mRadius, mRadius, 0, 0xFFFF900D));
                loadDialogText(premium);
            }
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = (int) ((float) DeviceInfor.DisplayWidth() * 0.8f);
            dialog.getWindow().setAttributes(lp);
            GlobalFieldRely.isShowingGlobalDialog = true;

        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * 根据类型创建整个View
     */
    private View createDialogView(Activity activity, final int type, final boolean isNeedAutoEnableTts, DialogClickListener dialogClickListener, Bundle bundle) {
        // Types other than 3, 4 and 6 give null, which makes showDialogInternal return silently.
        View dialogView = null;
        if (type == TYPE_VIP_EXPIRE_DIALOG) {
            dialogView = createVipExpireDialogView(activity, isNeedAutoEnableTts, dialogClickListener, bundle);
        } else if (type == TYPE_DOWNLOAD_DIALOG) {
            dialogView = createDownloadDialogView(activity, dialogClickListener, bundle);
        } else if (type == TYPE_AD_WALL_DIALOG) {
            dialogView = createAdWallDialogView(activity, isNeedAutoEnableTts, dialogClickListener, bundle);
        }
        return dialogView;
    }

    /**
     * 创建下载弹窗
     */
    private View createDownloadDialogView(final Activity activity, final DialogClickListener dialogClickListener, Bundle bundle) {
        // The left button opens the VIP page. The right button, shown only when a video entrance
        // is available, reports ACTION_SECONDARY, plays the reward video with the stored position
        // and callback, then closes the dialog.
        View dialogView = inflateDialogView(activity);
        if (dialogView == null) {
            return null;
        }
        final ImageView ivCancel = (ImageView) dialogView.findViewById(R.id.Id_dialog_close_iv);
        Util.setNightModeImageResource(ivCancel, PluginRely.getEnableNight());

        TextView tvTitle = (TextView) dialogView.findViewById(R.id.Id_dialog_title_tv);
        TextView tvContent = (TextView) dialogView.findViewById(R.id.Id_dialog_content_tv);
        final TextView btnLeft = (TextView) dialogView.findViewById(R.id.Id_dialog_btn_left);
        final TextView btnRight = (TextView) dialogView.findViewById(R.id.Id_dialog_btn_right);

        tvTitle.setText("下载说明");

        btnLeft.setText("开会员");
        btnRight.setText("看视频");

        View.OnClickListener l = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Close reports ACTION_CLOSE after dismissing. The left VIP button does not notify
                // the click listener.
                if (ivCancel == v) {
                    dismissDialog();
                    if (dialogClickListener != null) {
                        dialogClickListener.onClick(DialogClickListener.ACTION_CLOSE);
                    }
                } else if (btnRight == v) {
                    if (dialogClickListener != null) {
                        dialogClickListener.onClick(DialogClickListener.ACTION_SECONDARY);
                    }
                    // 看视频
                    showRewardVideo(rewardPosition, videoEntrance, bookId, replyCallback);
                    dismissDialog();
                } else if (btnLeft == v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("event_source_detail", "book_download");
                    AppVipHelper.getInstance().openVipPage(0, false, -1, bundle);
                    dismissDialog();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        ivCancel.setOnClickListener(l);
        btnRight.setOnClickListener(l);
        btnLeft.setOnClickListener(l);

        // 视频功能有权限
        if (isVideoEntranceAvailable(rewardPosition, videoEntrance)) {
            ADEvent.adEvent2VideoEntrance(videoEntrance);

            btnRight.setVisibility(View.VISIBLE);
            btnLeft.setVisibility(View.VISIBLE);
            btnLeft.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));
            setViewMargins(btnLeft, 0, 0);

            // The chapter count is clamped to at least 7 before it is formatted into
            // dialog_content_cache. The same clamped value travels as arg2, but the finished
            // button state does not use it.
            int cachedChapterCount = bundle.getInt("param_get_down_chap_num");
            setCachedChapterCount(cachedChapterCount);
            String content = String.format(APP.getString(R.string.dialog_content_cache), this.cachedChapterCount);
            tvContent.setText(content);

            {
                // 获取广告等待时长
                int watchInterval = bundle.getInt("param_get_watch_interval");
                // A missing or non-positive interval counts as one minute.
                if (watchInterval <= 0) {
                    watchInterval = 1;
                }
                // 广告等待时间(ms)
                int countdownInterval = watchInterval * 1000 * 60;
                // 下载时间差
                long dTime = System.currentTimeMillis() - APP.mWatchVIDEODownLoadTime;
                // Seconds left before another video may be watched, measured from the last
                // download-video watch. For example, a 2 minute interval and a watch 30000 ms ago
                // give (120000 - 30000) / 1000 = 90.
                int interval = (int) ((countdownInterval - dTime) / 1000);
                // A zero timestamp means no watch yet, so the button is ready at once. Otherwise
                // the remaining seconds are shown now and the first tick is posted one second
                // later.
                if (APP.mWatchVIDEODownLoadTime == 0 || interval <= 0) {
                    updateCountdownText(true, btnRight, this.cachedChapterCount);
                } else {
                    updateCountdownText(false, btnRight, interval);
                    // 开启 handler 循环回调
                    Message msg = Message.obtain();
                    msg.what = MSG_UPDATE_COUNTDOWN;
                    msg.arg1 = interval;
                    msg.arg2 = this.cachedChapterCount;
                    msg.obj = btnRight;
                    COUNTDOWN_HANDLER.sendMessageDelayed(msg, 1000);
                }
            }

        } else {
            // Without video, only the VIP button shows, widened by 30 dp margins on each side and
            // given the primary color.
            btnLeft.setVisibility(View.VISIBLE);
            setViewMargins(btnLeft, Util.dipToPixel2(30), Util.dipToPixel2(30));
            btnLeft.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), ConstraintColor.Companion.getPrimary().getColor()));
            btnLeft.setTextColor(ConstraintColor.Companion.getTextAccent().getColor());
            btnRight.setVisibility(View.GONE);
            tvContent.setText("开会员下载全本");
        }

        return dialogView;
    }

    /**
     * 创建广告弹窗
     */
    private View createAdWallDialogView(final Activity activity, final boolean isNeedAutoEnableTts, final DialogClickListener dialogClickListener, Bundle bundle) {
        // No dialog is built when the ad proxy or its binder is missing.
        if (ProxyFactory.createProxy(AdProxy.class) == null || ProxyFactory.createProxy(AdProxy.class).getBinder() == null) {
            return null;
        }
        View dialogView = View.inflate(activity, R.layout.dialog_no_vip_layout_6, null);
        NightShadowLinearLayout contentRoot = dialogView.findViewById(R.id.Id_dialog_content_root);
        contentRoot.setCorners(Util.dipToPixel4(12), 15);
        contentRoot.setBackgroundResource(R.drawable.bg_dialog_layout_corners_12dp);
        final ImageView ivCancel = (ImageView) dialogView.findViewById(R.id.Id_dialog_close_iv);
        Util.setNightModeImageResource(ivCancel, PluginRely.getEnableNight());
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.Id_dialog_title_tv);
        TextView tvContent = (TextView) dialogView.findViewById(R.id.Id_dialog_content_tv);
        TextView tvTip = (TextView) dialogView.findViewById(R.id.Id_dialog_content_tip);

        final TextView btnLeftAdWall = (TextView) dialogView.findViewById(R.id.Id_dialog_btn_watch_ad_wall);
        final TextView btnMidVideo = (TextView) dialogView.findViewById(R.id.Id_dialog_btn_watch_ad);
        final TextView btnRightVIP = (TextView) dialogView.findViewById(R.id.Id_dialog_btn_buy_vip);
        // The unlock data feeds preloadAdWall and is kept by the reply callback for the video
        // minutes.
        Bundle params = RewardVideoHelper.getTtsVideoUnlockData();
        ttsPopupPosition = TTS_DURATION_DIALOG_TAG;
        // Runs before the check, so the replacement fields it sets are ready when the reply
        // updater reads them.
        preloadAdWall(params);
        // Button text and visibility are decided only when this reply is handled on the UI thread;
        // until then the layout's defaults show.
        AdUtil.judgeShowAdWall("VIDEOUNLOCKTIME_GGQ", new AdWallReplyCallback(this, params, tvTitle, tvContent, tvTip, btnLeftAdWall, btnMidVideo, btnRightVIP, activity));

        View.OnClickListener l = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (ivCancel == v) { // 关闭
                    trackWindowEvent("click_window", ttsPopupPosition, "关闭");
                    dismissDialog();
                    if (dialogClickListener != null) {
                        dialogClickListener.onClick(DialogClickListener.ACTION_CLOSE);
                    }
                } else if (btnMidVideo == v) { // 看视频
                    trackWindowEvent("click_window", ttsPopupPosition, btnMidVideo.getText().toString());
                    dismissDialog();
                    if (!isReplaceAdWall || adWallOnlyFlag) {
                        // 没有广告墙，则触发原逻辑
                        showRewardVideo(rewardPosition, videoEntrance, bookId, new com.torbedor.iReader.module.idriver.Callback() {
                            @Override
                            public void onReply(Bundle bundle, Object... args) {
                                // The watch time is saved only for a reward callback whose
                                // reward_video_result is true. The saved reply callback is called
                                // in every case.
                                if (RewardVideoHelper.isRewardCallback(bundle) && bundle.getBoolean("reward_video_result")) {
                                    SPHelperTemp.getInstance().setLong("key_latest_watch_video_get_tts_duration_time", Util.getServerTimeOrPhoneTime());
                                }
                                if (replyCallback != null) {
                                    replyCallback.onReply(bundle, args);
                                }
                            }
                        });
                    } else {
                        showAdWall();
                    }
                    trackBlockWindow("click_window", "看视频解锁时长");
                    trackPopButtonClick("看视频解锁时长");
                    dismissDialog();
                } else if (btnLeftAdWall == v) { // 看广告
                    trackWindowEvent("click_window", ttsPopupPosition, btnLeftAdWall.getText().toString());
                    // 调用广告墙
                    if (adWallBundle != null || adWallOnlyFlag) {
                        // With adWallOnlyFlag the ad wall opens through showAdWall; otherwise the
                        // stored reply bundle goes to startAdWall. When neither a bundle nor the
                        // flag exists, the click is only tracked and the dialog stays open.
                        if (adWallOnlyFlag) {
                            showAdWall();
                        } else {
                            AdUtil.startAdWall("VIDEOUNLOCKTIME_GGQ", adWallBundle, new com.torbedor.iReader.module.idriver.Callback() {
                                @Override
                                public void onReply(Bundle bundle, Object... args) {
                                    // Only a non-null reply carrying
                                    // listen_ad_wall_gain_ad_wall_reward_command grants the ad
                                    // wall reward, and it is granted on the UI thread.
                                    if (bundle == null)
                                        return;
                                    if (!bundle.getBoolean("listen_ad_wall_gain_ad_wall_reward_command"))
                                        return;
                                    PluginRely.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppVipHelper.getInstance().onAdWallReward();
                                        }
                                    });
                                }
                            });
                        }
                        trackPopButtonClick("浏览资讯");
                        dismissDialog();
                    }
                } else if (btnRightVIP == v) { // 开通会员
                    trackWindowEvent("click_window", ttsPopupPosition, btnRightVIP.getText().toString());
                    Bundle bundle = new Bundle();
                    bundle.putString("event_source_detail", "book_tts_expire");
                    bundle.putBoolean("need_auto_tts", isNeedAutoEnableTts);
                    // With auto-enable TTS the VIP page gets -1 as its third argument, otherwise
                    // 8468. need_auto_tts carries the same flag in the bundle.
                    AppVipHelper.getInstance().openVipPage(0, false, isNeedAutoEnableTts ? -1 : 8468, bundle);
                    trackBlockWindow("click_window", "开通会员");
                    trackPopButtonClick("开通会员");
                    dismissDialog();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        ivCancel.setOnClickListener(l);
        btnLeftAdWall.setOnClickListener(l);
        btnMidVideo.setOnClickListener(l);
        btnRightVIP.setOnClickListener(l);
        return dialogView;
    }

    /**
     * 创建时长用尽弹窗
     */
    private View createVipExpireDialogView(final Activity activity, final boolean isNeedAutoEnableTts, final DialogClickListener dialogClickListener, Bundle bundle) {
        //   弹窗样式：
        //   - 时长用尽弹窗
        //   - 下载弹窗
        View dialogView = inflateDialogView(activity);

        if (dialogView == null) { // 获取布局失败
            return null;
        }

        final ImageView ivCancel = (ImageView) dialogView.findViewById(R.id.Id_dialog_close_iv);
        Util.setNightModeImageResource(ivCancel, PluginRely.getEnableNight());

        TextView tvTitle = (TextView) dialogView.findViewById(R.id.Id_dialog_title_tv);
        TextView tvContent = (TextView) dialogView.findViewById(R.id.Id_dialog_content_tv);
        final TextView btnLeftVIP = (TextView) dialogView.findViewById(R.id.Id_dialog_btn_left);
        final TextView btnRightVideo = (TextView) dialogView.findViewById(R.id.Id_dialog_btn_right);

        // Default labels and visibility. VipExpireUiUpdater sets both buttons' visibility, and may
        // rename the right button, once the ad wall check replies.
        btnLeftVIP.setText("开会员");
        btnRightVideo.setText("看视频");
        // The region-over title is used only while a TTS book is playing and AppVipHelper reports
        // its region as over.
        boolean isCurBookRegionOver = false;
        if (TtsPlayerHelper.getInstance() != null && TtsPlayerHelper.getInstance().playingBook != null) {
            isCurBookRegionOver = AppVipHelper.getInstance().isCurBookRegionOver();
        }
        Bundle params = RewardVideoHelper.getTtsVideoUnlockData();
        tvTitle.setText(isCurBookRegionOver ? R.string.dialog_title_vip_over_server : R.string.dialog_title_vip_over);
        AdUtil.judgeShowAdWall("VIDEOUNLOCKTIME_GGQ", new VipExpireReplyCallback(this, btnLeftVIP, btnRightVideo, tvContent, params));

        View.OnClickListener l = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (ivCancel == v) {
                    dismissDialog();
                    if (dialogClickListener != null) {
                        dialogClickListener.onClick(DialogClickListener.ACTION_CLOSE);
                    }
                } else if (btnRightVideo == v) {
                    // When a shown ad wall was stored, the right button opens the ad wall and
                    // returns early. It tracks the click itself because the shared
                    // trackViewOnClick at the end is skipped. Otherwise it plays the reward video
                    // with the saved callback.
                    if (adWallBundle != null) {
                        AdUtil.startAdWall("VIDEOUNLOCKTIME_GGQ", adWallBundle, new com.torbedor.iReader.module.idriver.Callback() {
                            @Override
                            public void onReply(Bundle bundle, Object... args) {
                                if (bundle == null)
                                    return;
                                if (!bundle.getBoolean("listen_ad_wall_gain_ad_wall_reward_command"))
                                    return;
                                PluginRely.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppVipHelper.getInstance().onAdWallReward();
                                    }
                                });
                            }
                        });
                        trackPopButtonClick("浏览资讯");
                        dismissDialog();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // 看视频
                    dismissDialog();
                    showRewardVideo(rewardPosition, videoEntrance, bookId, replyCallback);
                    trackBlockWindow("click_window", "看视频解锁时长");
                    trackPopButtonClick("看视频解锁时长");
                    dismissDialog();
                } else if (btnLeftVIP == v) {
                    // Same VIP launch as the ad wall dialog's VIP button.
                    Bundle bundle = new Bundle();
                    bundle.putString("event_source_detail", "book_tts_expire");
                    bundle.putBoolean("need_auto_tts", isNeedAutoEnableTts);
                    AppVipHelper.getInstance().openVipPage(0, false, isNeedAutoEnableTts ? -1 : 8468, bundle);
                    trackBlockWindow("click_window", "开通会员");
                    trackPopButtonClick("开通会员");
                    dismissDialog();
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        ivCancel.setOnClickListener(l);
        btnLeftVIP.setOnClickListener(l);
        btnRightVideo.setOnClickListener(l);

        return dialogView;
    }

    /**
     * 无标题弹窗
     */
    private View createNoTitleDialogView(final Activity activity, final int type, final DialogTextHolder dialogTextHolder, final DialogClickListener dialogClickListener) {
        // Only type 5 inflates a layout. The right button maps to ACTION_SECONDARY and the left to
        // ACTION_PRIMARY, both after dismissing.
        View dialogView = null;
        if (type == TYPE_NO_TITLE_DIALOG) {
            dialogView = View.inflate(activity, R.layout.no_title_no_x_dialog, null);
        }
        // View 获取失败
        if (dialogView == null) {
            return null;
        }
        final TextView mContentTv = dialogView.findViewById(R.id.dialog_content);
        final View mBtnRight = dialogView.findViewById(R.id.dialog_right_btn);
        final View mBtnLeft = dialogView.findViewById(R.id.dialog_left_btn);
        mContentTv.setText(dialogTextHolder.text);
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (mBtnRight == v) {
                    dismissDialog();
                    if (dialogClickListener != null) {
                        dialogClickListener.onClick(DialogClickListener.ACTION_SECONDARY);
                    }
                } else if (mBtnLeft == v) {
                    dismissDialog();
                    if (dialogClickListener != null) {
                        dialogClickListener.onClick(DialogClickListener.ACTION_PRIMARY);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        mBtnRight.setOnClickListener(l);
        mBtnLeft.setOnClickListener(l);
        return dialogView;
    }

    /**
     * Shared by the time-used-up and download layouts: it inflates dialog_no_vip_layout and rounds
     * its content root with a 12 dp corner background.
     */
    private View inflateDialogView(final Activity activity) {
        View dialogView = View.inflate(activity, R.layout.dialog_no_vip_layout, null);
        NightShadowLinearLayout contentRoot = dialogView.findViewById(R.id.Id_dialog_content_root);
        contentRoot.setCorners(Util.dipToPixel4(12), 15);
        contentRoot.setBackgroundResource(R.drawable.bg_dialog_layout_corners_12dp);
        return dialogView;
    }

    private View createDailyGiftDialogView(final Activity activity) {
        // Runs first so giveMinutes and giveButtonText are ready before the label and the click
        // handler read them.
        prepareGiveDialogData();
        View dialogView = View.inflate(activity, R.layout.dialog_give_tts_daily_time, null);
        final NightShadowLinearLayout contentRoot = dialogView.findViewById(R.id.Id_dialog_content_root);
        contentRoot.setCorners(Util.dipToPixel4(12), 15);
        contentRoot.setBackgroundResource(R.drawable.bg_dialog_layout_corners_12dp);
        final ImageView ivCancel = dialogView.findViewById(R.id.Id_dialog_close_iv);
        Util.setNightModeImageResource(ivCancel, PluginRely.getEnableNight());
        final TextView givenTimeTv = dialogView.findViewById(R.id.Id_dialog_give_time_num);
        final TextView watchVideoBtn = dialogView.findViewById(R.id.dialog_ok_btn);
        final TextView triggerTimeTv = dialogView.findViewById(R.id.Id_dialog_tip);
        // A null unlock bundle is replaced by an empty one. The day gift time then shows 0, and
        // preloadAdWall still receives a non-null bundle.
        Bundle bundle = RewardVideoHelper.getTtsVideoUnlockData();
        if (bundle == null) {
            bundle = new Bundle();
        }
        int dayGiftTime = bundle.getInt("param_tts_video_single_day_gift_time", 0);
        preloadAdWall(bundle);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (ivCancel == v) {
                    trackWindowEvent("click_window", DAILY_GIFT_DIALOG_TAG, "关闭");
                    dismissDialog();
                } else if (watchVideoBtn == v) {
                    // With the ad wall replacing video, the button opens the ad wall. Otherwise a
                    // VIDEOFREE reward video plays only when giveMinutes is positive, and on
                    // success giveMinutes of free time is added and a toast shown. The dialog
                    // closes either way.
                    if (isReplaceAdWall) {
                        showAdWall();
                    } else {
                        if (giveMinutes > 0) {
                            if (PluginRely.isDebuggable()) {
                                LOG.APM_D("TTS_免费时长", "点击每日弹窗 按钮去看激励视频：" + giveMinutes);
                            }
                            RewardVideoHelper.showVideoWithSource("VIDEOFREE", "VIDEO_LISTEN_UNLOCK"
                                    , "VIDEODAILYTIME", 100, new com.torbedor.iReader.module.idriver.Callback() {
                                        @Override
                                        public void onReply(Bundle bundle, Object... args) {
                                            if (PluginRely.isDebuggable()) {
                                                LOG.APM_D("TTS_免费时长", "点击每日弹窗看激励视频结果：" + Arrays.toString(args));
                                            }
                                            if (RewardVideoHelper.isRewardCallback(bundle) && bundle.getBoolean("reward_video_result")) {
                                                SPHelperTemp.getInstance().setLong("key_latest_watch_video_get_tts_duration_time", Util.getServerTimeOrPhoneTime());

                                                AppVipHelper.getInstance().addFreeDuration(true, giveMinutes);
                                                PluginRely.zyShowToast("观看成功，成功兑换" + giveMinutes + "分钟听书时长，继续收听精彩内容吧～～");
                                            }
                                        }
                                    });
                        }

                    }
                    trackWindowEvent("click_window", DAILY_GIFT_DIALOG_TAG, watchVideoBtn.getText().toString());
                    dismissDialog();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        };
        ivCancel.setOnClickListener(listener);
        watchVideoBtn.setOnClickListener(listener);
        givenTimeTv.setText(String.valueOf(dayGiftTime));
        triggerTimeTv.setText(String.format("温馨提示：明日听书必得%d分钟赠送时长", dayGiftTime));
        // The label follows the same switch as the click handler: the ad wall text when
        // isReplaceAdWall is set, otherwise giveButtonText.
        if (isReplaceAdWall) {
            EventBuild eventBuild = EventBuild.createEventBuild();
            eventBuild.set_scene("听书时长解锁");
            eventBuild.set_entrance("AD_FLOW_WALL");
            ADEvent.adEvent2AdWall3Entrance(eventBuild);
            watchVideoBtn.setText(adWallButtonText);
        } else {
            watchVideoBtn.setText(giveButtonText);
        }
        trackWindowEvent("get_window_content", DAILY_GIFT_DIALOG_TAG, watchVideoBtn.getText().toString());
        ADEvent.adEvent2VideoEntrance("VIDEODAILYTIME");
        return dialogView;
    }

    /**
     * onDismiss runs on the UI thread only when the dialog cannot be shown; the shown dialog's own
     * dismiss listener never calls it.
     */
    public void showDailyGiftDialog(final Activity activity, Runnable onDismiss) {
        LOG.APM_D("TTS_免费时长", "调用 showGiveDailyTTSTimeDialog");
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            runOnUiThreadSafely(onDismiss);
            LOG.APM_D("TTS_免费时长", "showGiveDailyTTSTimeDialog: activity异常，不弹弹窗 ");
            SensorsDataHelper.trackTtsDay(SensorsDataHelper.codeSy, "每日赠送,showGiveDailyTTSTimeDialog: activity异常，不弹弹窗 ");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        View dialogView = createDailyGiftDialogView(activity);
        if (dialogView == null) {
            runOnUiThreadSafely(onDismiss);
            LOG.APM_D("TTS_免费时长", "showGiveDailyTTSTimeDialog: dialogView == null ");
            SensorsDataHelper.trackTtsDay(SensorsDataHelper.codeSy, "每日赠送,showGiveDailyTTSTimeDialog: dialogView == null ");
            return;
        }
        builder.setView(dialogView);
        // A still-showing earlier dialog is closed before the new one takes the field.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dismissDialog();
            }
        }
        dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Shared state is reset only when no newer dialog has replaced this one.
                if (TtsFreeTimeDialogManager.this.dialog == null || TtsFreeTimeDialogManager.this.dialog == dialog) {
                    COUNTDOWN_HANDLER.removeMessages(MSG_UPDATE_COUNTDOWN);
                    GlobalFieldRely.isShowingGlobalDialog = false;
                }
            }
        });
        // Outside taps and Back are ignored; only the close icon or the watch button closes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        dialog.show();
        LOG.APM_D("TTS_免费时长", "showGiveDailyTTSTimeDialog: mCurDialog.show()");
        SensorsDataHelper.trackTtsDay(SensorsDataHelper.codeSy, "展示");

        trackPopWindowEvent("pop_window", DAILY_GIFT_DIALOG_TAG);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) ((float) DeviceInfor.DisplayWidth() * 0.8f);
        dialog.getWindow().setAttributes(lp);
        GlobalFieldRely.isShowingGlobalDialog = true;
    }

    // 视频看广告
    // ---

    public void showRewardVideo(String rewardPosition, String dialogType, String bookId, com.torbedor.iReader.module.idriver.Callback callback) {
        // Sends a show_video command with the position, entrance and book id. It also sends
        // adWallEventStyle, which holds the value set by the last reply updater, or 0 before any.
        // With no proxy nothing happens and the callback is never called.
        Proxy mAdProxy = ProxyFactory.createProxy(AdProxy.class);
        if (mAdProxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "show_video");
            bundle.putString("reward_video_position", rewardPosition);
            bundle.putString("param_video_tactic_pos", dialogType);
            bundle.putString("param_video_bookid", bookId);
            bundle.putInt("param_ad_wall_event_style1", adWallEventStyle);
            mAdProxy.transact(bundle, callback);
        }
    }

    /**
     * 设置章节数量
     */
    public void setCachedChapterCount(int chapterCount) {
        // Clamps to the minimum; for example, 3 becomes 7, while 12 stays 12.
        this.cachedChapterCount = chapterCount;
        if (this.cachedChapterCount < MIN_CHAPTER_COUNT) {
            this.cachedChapterCount = MIN_CHAPTER_COUNT;
        }
    }

    /**
     * 设置弹窗是否显示的标记
     *
     * @param flag true 显示，false 隐藏
     */
    public void setDialogFlag(boolean flag) {
        this.dialogFlag = flag;
    }

    /**
     * tts 时长用尽弹窗按钮点击埋点
     */
    public void trackPopButtonClick(String button) {
        // Sends a click_window event with fixed block, position and content plus the button name;
        // JSON errors are ignored.
        try {
            JSONObject job = new JSONObject();
            job.put("block", "Window");
            job.put("position", "TTS时长到期弹窗");
            job.put("content", "TTS时长到期弹窗");
            job.put("button", button);
            SensorsDataHelper.trackEvent2("click_window", job);
        } catch (Exception ignored) {
        }
    }

    /**
     * 是否正在弹窗
     */
    public boolean isDialogShowingFor(String rewardPosition, String videoEntrance) {
        // True when the current dialog is showing and either argument matches the stored value, so
        // the same entrance with a different position still returns true. A null rewardPosition
        // throws inside the try and yields false.
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    if (rewardPosition.equals(this.rewardPosition) || videoEntrance.equals(this.videoEntrance)) {
                        return true;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * 获取弹窗是否显示
     *
     * @return true 正在显示，false 没有显示
     */
    public boolean getDialogFlag() {
        return dialogFlag;
    }

    /**
     * 获取视频入口文案
     */
    public String getVideoText(String rewardPosition, String videoEntrance) {
        // Asks the proxy synchronously for param_get_text, using the fee unit from
        // getType(rewardPosition). Returns "" when the proxy is missing or gives no result bundle;
        // otherwise returns whatever getString gives, which may be null.
        Proxy mAdProxy = ProxyFactory.createProxy(AdProxy.class);
        String text = "";
        if (mAdProxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "get_video_data");
            bundle.putString("reward_video_position", rewardPosition);
            bundle.putString("param_video_tactic_pos", videoEntrance);
            bundle.putString("param_video", "param_get_text");
            bundle.putInt("param_fee_unit", getType(rewardPosition));
            Bundle result = mAdProxy.transact(bundle, null);
            if (result != null) {
                text = result.getString("param_get_text");
            }
        }
        return text;
    }

    /**
     * 获取章节数量
     */
    public int getCachedChapterCount() {
        // Also clamps, so it returns 7 before any count is set.
        if (cachedChapterCount < MIN_CHAPTER_COUNT) {
            cachedChapterCount = MIN_CHAPTER_COUNT;
        }
        return cachedChapterCount;
    }

    /**
     * tts 时长到期弹窗曝光埋点
     */
    public void trackPopWindowShow() {
        // Exposure counterpart of trackPopButtonClick; sent only for the time-used-up and ad wall
        // layouts.
        try {
            JSONObject job = new JSONObject();
            job.put("block", "Window");
            job.put("position", "TTS时长到期弹窗");
            job.put("content", "TTS时长到期弹窗");
            SensorsDataHelper.trackEvent2("popup_Window", job);
        } catch (Exception ignored) {
        }
    }

    public static boolean isVideoEntranceAvailable(String rewardPosition, String videoEntrance) {
        // The fee unit comes from the entrance when it is non-empty, else from the position. For
        // example, an empty entrance with position VIDEOTINGFREE gives 100. Any exception from the
        // helper yields false.
        int feeUnit = !TextUtils.isEmpty(videoEntrance) ? getType(videoEntrance) : getType(rewardPosition);
        try {
            return RewardVideoHelper.isShowVideo(rewardPosition, videoEntrance, feeUnit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isVideoAvailable(String rewardPosition) {
        // An empty entrance makes the fee unit come from rewardPosition.
        return isVideoEntranceAvailable(rewardPosition, "");
    }

    public static void trackPopWindowEvent(String action, String dialogName) {
        // Sends the event without a content property.
        trackWindowEvent(action, dialogName, "");
    }

    private void preloadAdWall(Bundle bundle) {
        // Runs only when AdUtil.isShowAd allows AD_FLOW_WALL. It then copies the replacement
        // switch, origin, title, button text and reward minutes from the bundle into fields. When
        // the switch is on, it asks the proxy to preload the ad wall. When not allowed, the fields
        // keep earlier values.
        AdProxy mAdProxy = ProxyFactory.createProxy(AdProxy.class);
        if (AdUtil.isShowAd(mAdProxy, "AD_FLOW_WALL")) {
            // 预获取广告墙  -  数据
            isReplaceAdWall = bundle.getBoolean("param_tts_video_is_replace_ad_wall_3");
            adWallReplaceOrigin = bundle.getInt("param_tts_video_is_replace_ad_wall_3_origin", 0);
            adWallTitle = bundle.getString("param_tts_video_is_ad_wall_title_3");
            adWallButtonText = bundle.getString("param_tts_video_btn_text_ad_wall_3");
            adWallRewardCount = bundle.getInt("param_tts_video_reward_count_ad_wall_3");
            // This local bundle only carries the preload command; the adWallBundle field is not
            // touched.
            Bundle adWallBundle = new Bundle();
            if (isReplaceAdWall) {    //激励视频按广告墙渠道走
                if (mAdProxy != null) {
                    adWallBundle.putString("transact_command", "command_ad_wall3_preload");
                    mAdProxy.transact(adWallBundle, null);
                }
            }
        }
    }

    // 弹窗埋点上报
    // ---

    public static void trackWindowEvent(String event, String windowName, String button) {
        // book_id and cid come from the voice player's current chapter. The TTS helper's ids are
        // used instead when that chapter is null, or when the playing TTS book id is non-negative
        // and differs from the chapter's book. An empty button leaves content out, and every error
        // is swallowed.
        try {
            JSONObject properties = new JSONObject();
            properties.put("position", windowName);
            ChapterBean readingChapterInfo = VoicePlayerManager.getInstance().getCurChapter();
            int chapterBookId = TtsPlayerHelper.getPlayingBookId();
            if (readingChapterInfo == null || (chapterBookId >= 0 && !TextUtils.equals(String.valueOf(chapterBookId), readingChapterInfo.getBookId()))) {
                properties.put("book_id", String.valueOf(chapterBookId));
                properties.put("cid", TtsPlayerHelper.getPlayingChapterId());
            } else {
                properties.put("book_id", readingChapterInfo.getBookId());
                properties.put("cid", readingChapterInfo.getChapterId());
            }
            if (!TextUtils.isEmpty(button)) {
                properties.put("content", button);
            }
            SensorsDataHelper.trackEvent2(event, properties);
        } catch (Exception e) {
        }
    }

    /**
     * Tags the event with the current sound type as position_id; an empty button leaves the button
     * property out.
     */
    private void trackBlockWindow(String action, String button) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("block", "Window");
            properties.put("position", "时长解锁弹框");
            properties.put("position_id", AudioRecoverUtils.getCurSoundTypeStr());
            properties.put("content", "听书业务");
            if (!TextUtils.isEmpty(button)) {
                properties.put("button", button);
            }
            SensorsDataHelper.trackEvent2(action, properties);
        } catch (Exception e) {
        }
    }

    /**
     * ACTION_CLOSE comes from the close icons. PRIMARY and SECONDARY come from the no-title
     * dialog, and SECONDARY also from the download dialog's video button.
     */
    public interface DialogClickListener {
        // 主要的操作
        int ACTION_PRIMARY = 1;
        // 次要的操作
        int ACTION_SECONDARY = 2;
        // 关闭弹窗
        int ACTION_CLOSE = 3;

        void onClick(int action);
    }

    /**
     * 内容持有者
     */
    public static class DialogTextHolder {
        /**
         * Content of the no-title dialog. The holder must be non-null for type 5 because it is
         * read without a check.
         */
        public String text;
    }

}
