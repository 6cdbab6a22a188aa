/*
 * Builds, shows and dismisses the listening-time dialogs: time used up, download, no-title and
 * daily gift. Their buttons lead to a VIP purchase, a reward video or an ad wall. A manager owns
 * at most one dialog in mDialog; each show path replaces it, and onDismiss listeners reset shared
 * global flags only when the dismissed dialog is still current. For the two time-used layouts,
 * AdUtil.judgeShowAdWall replies through AdWallReplyCallback or VipDialogReplyCallback, whose
 * UI-thread tasks fill mAdWallBundle, mAdWallOnlyVip and mEventStyle, and the click handlers later
 * consult those fields. A static handler drives the cooldown countdown on the download dialog's
 * video button.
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

import com.dj.guaman.R;
import com.dj.guaman.vip.TipTask;
import com.dj.guaman.vip.VipChecker;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.ad.video.AdVideoHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.EventBuild;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TtsControl;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.TtsPlayer;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * <p><b>描 述</b>： TTS免费时长弹框管理工具 </p>
 */
public class TtsFreeTimeDialogManager {

    /**
     * Values for showDialog's type argument. buildDialogView builds a view only for TYPE_VIP_OVER,
     * TYPE_DOWNLOAD and TYPE_VIP_WALL, so any other type makes showDialog return without showing
     * anything. TYPE_NO_TITLE is handled by showNoTitleDialog.
     */
    public static final int TYPE_VIP_OVER = 3;

    public static final int TYPE_DOWNLOAD = 4;

    public static final int TYPE_NO_TITLE = 5;

    public static final int TYPE_VIP_WALL = 6; // tts 超出时长弹窗-开会员或观看激励视频或观看广告（广告墙样式3）

    public static final int TYPE_DAILY_GIFT = 7;
    public static final int TYPE_DEFAULT = 1;

    /**
     * Same values as DialogClickListener.CLICK_TYPE_LEFT and CLICK_TYPE_RIGHT.
     */
    public static final int CLICK_TYPE_LEFT = 1;
    public static final int CLICK_TYPE_RIGHT = 2;
    /**
     * Popup names sent as the tracking position by trackTtsEvent and trackPopupShow.
     */
    public static final String TIME_USED_POPUP_NAME = "时长用尽弹窗";
    public static final String VIP_GUIDE_POPUP_NAME = "时长用尽仅VIP引导弹窗";
    public static final String DAILY_GIFT_POPUP_NAME = "每日赠送时长弹窗";
    /**
     * Tracking position for the current time-used dialog; buildVipWithAdView sets it before
     * VipDialogRefreshTask reads it.
     */
    String mCurrentPopupName = "";
    /**
     * Reward position and tactic from the last showDialog call. They are package-private because
     * the refresh tasks pass them to canShowAdWallFor, and the click handlers reuse them for
     * showRewardVideo.
     */
    String mRewardPosition;
    String mTacticPosition;
    private String mBookId;
    /**
     * Callback from the last showDialog call; reward-video replies are forwarded to it.
     */
    private Callback mCallback;
    /**
     * The one dialog this manager owns. dismissDialog always sets it to null, and each show method
     * assigns a new one.
     */
    private AlertDialog mDialog;
    /**
     * Changed only through setReplaceAdWall3; it is separate from mReplaceAdWallFlag, which
     * preloadAdWallConfig fills.
     */
    private boolean mReplaceAdWall3;
    /**
     * 1 for the combined ad-wall-and-video layout and 2 for every other layout.
     * VipDialogRefreshTask writes it, and showRewardVideo sends it; it stays 0 until such a task
     * runs.
     */
    int mEventStyle;
    /**
     * This and the other ad-wall-3 fields below are assigned only by preloadAdWallConfig, and only
     * when AD_FLOW_WALL ads are allowed, so otherwise they keep their earlier values.
     */
    boolean mReplaceAdWallFlag;
    String mAdWallButtonText = "";
    /**
     * Reply bundle from the last ad-wall check that allowed the wall, assigned by the refresh
     * tasks. Click handlers open the ad wall with it whenever it is non-null; this class never
     * sets it back to null.
     */
    Bundle mAdWallBundle;
    /**
     * True when ad wall 3 replaces with origin 2; computed by VipDialogRefreshTask.
     */
    boolean mAdWallOnlyVip;
    int mAdWallReplaceOrigin;
    int mAdWallRewardCount = 0;
    String mAdWallTitle = "";
    /**
     * buildDownloadView also stores the cacheable chapter count here; both the setter and the
     * getter raise values below 7 to 7.
     */
    private int mDailyGiftMinutes;
    // 兑换时长按钮的兜底文案
    private String mGiftButtonText;
    // 看视频可兑换的分钟数
    private int mGiftMinutes;
    /**
     * Tip loader for the left-button badge. showTipText replaces it, and the current dialog's
     * onDismiss in showDialog cancels it.
     */
    private TipTask mTipTask;

    /**
     * Passes an empty tactic, so the fee type comes from rewardposition alone.
     */
    public static boolean canShowAdWall(String rewardposition) {
        return canShowAdWallFor(rewardposition, "");
    }

    /**
     * The type given to AdVideoHelper comes from the tactic when one is given, else from the
     * reward position. Example: tactic "" with position VIDEOVIPEXPIRE gives 100, and any other
     * position gives 20. An exception from the helper yields false.
     */
    public static boolean canShowAdWallFor(String rewardPosition, String tactic) {
        int i;
        if (!TextUtils.isEmpty(tactic)) {
            i = getType(tactic);
        } else {
            i = getType(rewardPosition);
        }
        try {
            return AdVideoHelper.canShowVideo(rewardPosition, tactic, i);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends a JSON event with the position, the current book and chapter ids, and optional button
     * text through SensorsDataHelper. Any exception is swallowed, so tracking cannot interrupt a
     * dialog.
     */
    public static void trackTtsEvent(String action, String position, String button) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("position", position);
            ChapterBean chapterBean = TtsPlayer.getInstance().getCurrentChapter();
            int currentBookId = TtsControl.getCurrentBookId();
            // Uses the player's chapter when there is no current book id (negative) or when the
            // chapter belongs to that book; otherwise it falls back to TtsControl's ids. Example:
            // book id 12 with a chapter of book 13 reports "12" and TtsControl's chapter id.
            if (chapterBean != null && (currentBookId < 0 || TextUtils.equals(String.valueOf(currentBookId), chapterBean.getBookId()))) {
                jSONObject.put("book_id", chapterBean.getBookId());
                jSONObject.put("cid", chapterBean.getChapterId());
            } else {
                jSONObject.put("book_id", String.valueOf(currentBookId));
                jSONObject.put("cid", TtsControl.getCurrentChapterId());
            }
            // Empty or null button text leaves out the content key, which is how trackPopupShow
            // sends a show event without a button.
            if (!TextUtils.isEmpty(button)) {
                jSONObject.put("content", button);
            }
            SensorsDataHelper.trackEvent2(action, jSONObject);
        } catch (Exception ignored) {
        }
    }

    public static void trackPopupShow(String action, String position) {
        trackTtsEvent(action, position, "");
    }

    /**
     * Colours everything after the prefix. Example: prefix "免费解锁" (4 chars) plus time "30分钟" (4
     * chars) colours indices 4 to 8, the whole time part.
     */
    static SpannableString buildHighlightText(String prefix, String time) {
        String fullText = prefix + time;
        SpannableString spannable = new SpannableString(fullText);
        spannable.setSpan(
                new ForegroundColorSpan(0xFFFF900D),
                prefix.length(),
                fullText.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        );
        return spannable;
    }

    /**
     * When enabled, the button is clickable with the full fill and a label picked by
     * AdUtil.isCSJEcommerce, and seconds is ignored. When disabled, it is not clickable, uses a
     * faded fill and text colour, and shows the remaining seconds.
     */
    private static void updateCountdownButton(boolean isEnabled, TextView button, int seconds) {
        if (isEnabled) {
            String text = AdUtil.isCSJEcommerce() ? "逛一逛" : "看视频";
            button.setClickable(true);

            button.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
            button.setTextColor(0xFF222222);
            button.setText(text);


        } else {
            button.setClickable(false);
            button.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x26FFD76E));
            button.setTextColor(0x4D333333);
            button.setText(seconds + "秒后可观看");
        }
    }

    /**
     * A usedMinutes of 0 or less leaves the number out, which makes the coloured span empty.
     * Example: 15 puts "15" between the fixed lead-in and tail, and only those two characters are
     * coloured.
     */
    private static CharSequence buildFreeTimeUsedText(String typeText, long usedMinutes) {
        StringBuilder sb = new StringBuilder();
        if (usedMinutes > 0) {
            sb.append(usedMinutes);
        }
        String leftText = "免费时长已用完，可开通会员无限畅听或" + typeText + "增加";
        int yellowStart = leftText.length();
        String tailText = "分钟听书时长";
        SpannableString spannableString = new SpannableString(leftText + sb + tailText);
        spannableString.setSpan(
                new ForegroundColorSpan(APP.getResources().getColor(R.color.color_FF900D)),
                yellowStart,
                yellowStart + sb.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return spannableString;
    }

    /**
     * Only a null view or missing layout params make this a no-op. The params are cast to
     * ConstraintLayout.LayoutParams, so the view must sit in a ConstraintLayout. Setting the
     * params again makes the view lay out with the new margins.
     */
    final void setMargins(TextView textView, int leftMargin, int rightMargin) {
        if (textView == null) return;
        ViewGroup.LayoutParams lp = textView.getLayoutParams();
        if (lp == null || !(lp instanceof ViewGroup.LayoutParams)) {
            return;
        }
        ConstraintLayout.LayoutParams params =
                (ConstraintLayout.LayoutParams) lp;
        params.leftMargin = leftMargin;
        params.rightMargin = rightMargin;
        textView.setLayoutParams(lp);
    }

    /**
     * 弹框视图构建：按类型选择视图，含广告墙样式3分支
     */
    private View buildDialogView(Activity activity, int type, boolean needTts,
                                 DialogClickListener clickListener, Bundle bundle) {
        // Returns null for any other type, and showDialog then gives up before creating a dialog.
        View v = null;
        if (type == TYPE_VIP_OVER) {
            v = buildVipOverView(activity, needTts, clickListener, bundle);
        } else if (type == TYPE_DOWNLOAD) {
            v = buildDownloadView(activity, clickListener, bundle);
        } else if (type == TYPE_VIP_WALL) { // 广告墙样式3视图构建
            v = buildVipWithAdView(activity, needTts, clickListener, bundle);
        }
        return v;
    }

    /**
     * Only TYPE_NO_TITLE inflates a layout. dialogContent must be non-null because its content is
     * read without a check.
     */
    private View buildNoTitleDialogView(Activity activity, int type, DialogContent dialogContent, DialogClickListener clickListener) {
        View v = null;
        if (type == TYPE_NO_TITLE) {
            v = View.inflate(activity, R.layout.no_title_no_x_dialog, null);
        }
        if (v == null)
            return null;

        TextView textView = (TextView) v.findViewById(R.id.dialog_content);
        View buyVip = v.findViewById(R.id.dialog_right_btn);
        View noVip = v.findViewById(R.id.dialog_left_btn);
        textView.setText(dialogContent.content);

        // Each button dismisses the dialog before notifying clickListener; with a null listener a
        // click only closes the dialog.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buyVip == v) {
                    dismissDialog();
                    if (clickListener != null) {
                        clickListener.onClick(DialogClickListener.CLICK_TYPE_RIGHT);
                    }
                } else if (noVip == v) {
                    dismissDialog();
                    if (clickListener != null) {
                        clickListener.onClick(DialogClickListener.CLICK_TYPE_LEFT);
                    }
                }
            }
        };
        buyVip.setOnClickListener(listener);
        noVip.setOnClickListener(listener);
        return v;
    }

    /**
     * The texts set here are first values only: once the ad-wall reply arrives, AdWallRefreshTask
     * decides which buttons stay visible, how they look, and the content text.
     */
    private View buildVipOverView(Activity activity, boolean needTts, DialogClickListener clickListener, Bundle bundle) {
        View v = buildNoVipLayout(activity);
        if (v == null)
            return null;
        ImageView imageView = (ImageView) v.findViewById(R.id.Id_dialog_close_iv);
        Util.setNightModeImageResource(imageView, PluginRely.getEnableNight());

        TextView title = (TextView) v.findViewById(R.id.Id_dialog_title_tv);
        TextView description = (TextView) v.findViewById(R.id.Id_dialog_content_tv);
        TextView buyVip = (TextView) v.findViewById(R.id.Id_dialog_btn_left);
        TextView watch = (TextView) v.findViewById(R.id.Id_dialog_btn_right);

        buyVip.setText("开会员");
        watch.setText("看视频");

        // isServerVip also needs a live TtsControl with an engine; otherwise the ordinary title is
        // used.
        boolean isServerVip = TtsControl.getInstance() != null && TtsControl.getInstance().ttsEngine != null
                && VipChecker.getInstance().isServerVip();
        // May be null, in which case AdWallRefreshTask skips the reward-video offer.
        Bundle config = AdVideoHelper.getTtsVideoConfig();

        // 根据会员类型展示文案
        title.setText(isServerVip ? R.string.dialog_title_vip_over_server : R.string.dialog_title_vip_over);

        // 判断广告墙是否可展示
        AdUtil.judgeShowAdWall("VIDEOUNLOCKTIME_GGQ", new AdWallReplyCallback(this, buyVip, watch, description, config));

        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageView == v) { // 关闭按钮
                    dismissDialog();
                    if (clickListener != null) {
                        clickListener.onClick(DialogClickListener.CLICK_TYPE_CLOSE);
                    }
                } else if (watch == v) { // 观影按钮
                    // AdWallRefreshTask sets mAdWallBundle only when a reply allowed the ad wall.
                    // Without it, the button falls back to a reward video using the positions and
                    // callback stored by showDialog.
                    if (mAdWallBundle != null) {
                        AdUtil.startAdWall("VIDEOUNLOCKTIME_GGQ", mAdWallBundle, new Callback() {
                            @Override
                            public void onReply(Bundle data, Object... objects) {
                                // 仅在获得广告墙奖励时处理
                                if (null == data) {
                                    return;
                                }
                                // A reply without this key reads as false, so no reward is
                                // reported.
                                boolean gainReward = data.getBoolean("listen_ad_wall_gain_ad_wall_reward_command");
                                if (!gainReward) {
                                    return;
                                }

                                PluginRely.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        VipChecker.getInstance().onAdWallRewardGained();
                                    }
                                });
                            }
                        });
                        trackBrowseNews("浏览资讯");
                        dismissDialog();
                    } else {
                        dismissDialog();
                        showRewardVideo(mRewardPosition, mTacticPosition, mBookId, mCallback);
                        trackPopupClick("click_window", "看视频解锁时长");
                        trackBrowseNews("看视频解锁时长");
                        // This second dismissDialog finds mDialog already null and does nothing.
                        dismissDialog();
                    }
                } else if (buyVip == v) { // 开通会员按钮
                    Bundle bundle = new Bundle();
                    bundle.putString("event_source_detail", "book_tts_expire"); // tts 源
                    bundle.putBoolean("need_auto_tts", needTts);
                    VipChecker.getInstance().openVipPage(0, false, needTts ? -1 : 8468, bundle);
                    trackPopupClick("click_window", "开通会员");
                    trackBrowseNews("开通会员");
                    dismissDialog();
                }
            }
        };
        imageView.setOnClickListener(click);
        buyVip.setOnClickListener(click);
        watch.setOnClickListener(click);

        return v;
    }

    /**
     * 视图构建（广告墙3样式）：仅会员/会员+激励视频
     */
    private View buildVipWithAdView(
            Activity activity,
            boolean needTts,
            DialogClickListener clickListener,
            Bundle bundle) {
        // Without an ad proxy or its binder no view is built, and showDialog shows nothing.
        if (ProxyFactory.createProxy(AdProxy.class) == null ||
                ProxyFactory.createProxy(AdProxy.class).getBinder() == null) {
            return null;
        }
        View dialogView = View.inflate(activity, R.layout.dialog_no_vip_layout_6, null);
        NightShadowLinearLayout root = dialogView.findViewById(R.id.Id_dialog_content_root);
        root.setCorners(Util.dipToPixel4(12.0F), 15);
        root.setBackgroundResource(R.drawable.bg_dialog_layout_corners_12dp);

        // 初始化控件
        ImageView closeIv = dialogView.findViewById(R.id.Id_dialog_close_iv);
        Util.setNightModeImageResource(closeIv, PluginRely.getEnableNight());
        TextView title = dialogView.findViewById(R.id.Id_dialog_title_tv);
        TextView content = dialogView.findViewById(R.id.Id_dialog_content_tv);
        TextView tip = dialogView.findViewById(R.id.Id_dialog_content_tip);
        TextView watchAdButton = dialogView.findViewById(R.id.Id_dialog_btn_watch_ad_wall);
        TextView watchButton = dialogView.findViewById(R.id.Id_dialog_btn_watch_ad);
        TextView buyVipBtn = dialogView.findViewById(R.id.Id_dialog_btn_buy_vip);
        // preloadAdWallConfig must run before judgeShowAdWall, so that VipDialogRefreshTask sees
        // this dialog's ad-wall-3 flag, origin, title, button text and reward count.
        Bundle config = AdVideoHelper.getTtsVideoConfig();
        mCurrentPopupName = TIME_USED_POPUP_NAME;
        preloadAdWallConfig(config);
        // 判断广告墙是否可展示
        AdUtil.judgeShowAdWall("VIDEOUNLOCKTIME_GGQ", new VipDialogReplyCallback(this, config, title, content, tip, watchAdButton, watchButton, buyVipBtn));
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeIv == v) {
                    trackTtsEvent("click_window", mCurrentPopupName, "关闭");
                    dismissDialog();
                    if (clickListener != null) {
                        clickListener.onClick(DialogClickListener.CLICK_TYPE_CLOSE);
                    }
                } else if (watchButton == v) {
                    trackTtsEvent("click_window", mCurrentPopupName, watchButton.getText().toString());
                    dismissDialog();
                    // When ad wall 3 replaces with origin 1, VipDialogRefreshTask has relabelled
                    // this button and it opens ad wall 3. In every other case it plays a reward
                    // video.
                    if (mReplaceAdWallFlag && !mAdWallOnlyVip) {
                        startAdWall3();
                    } else {
                        showRewardVideo(mRewardPosition, mTacticPosition, mBookId, new Callback() {
                            @Override
                            public void onReply(Bundle bundle, Object... objects) {
                                // The timestamp is saved only for a valid bundle that reports
                                // success, but mCallback receives every reply, failed or not.
                                if (AdVideoHelper.isValidBundle(bundle)) {
                                    boolean isVideoPlaySuccess = bundle.getBoolean("reward_video_result");
                                    if (isVideoPlaySuccess) {
                                        // 记录最近一次看视频获得时长的时间
                                        SPHelperTemp.getInstance().setLong(
                                                "key_latest_watch_video_get_tts_duration_time",
                                                Util.getServerTimeOrPhoneTime()
                                        );
                                    }
                                }
                                if (mCallback != null) {
                                    mCallback.onReply(bundle, objects);
                                }
                            }
                        });
                    }
                    trackPopupClick("click_window", "看视频解锁时长");
                    trackBrowseNews("看视频解锁时长");

                    dismissDialog();
                } else if (watchAdButton == v) {
                    trackTtsEvent("click_window", mCurrentPopupName, watchAdButton.getText().toString());
                    // With no reply bundle and no origin 2 form, a click only sends the tracking
                    // event and the dialog stays open.
                    if (mAdWallBundle != null || mAdWallOnlyVip) {
                        if (mAdWallOnlyVip) {
                            startAdWall3();
                        } else {
                            AdUtil.startAdWall("VIDEOUNLOCKTIME_GGQ", mAdWallBundle, new Callback() {
                                @Override
                                public void onReply(Bundle data, Object... objects) {
                                    // 仅在获得广告墙奖励时处理
                                    if (null == data) {
                                        return;
                                    }
                                    boolean gainReward = data.getBoolean("listen_ad_wall_gain_ad_wall_reward_command");
                                    if (!gainReward) {
                                        return;
                                    }

                                    PluginRely.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            VipChecker.getInstance().onAdWallRewardGained();
                                        }
                                    });
                                }
                            });
                        }
                        trackBrowseNews("浏览资讯");
                        dismissDialog();
                    }
                } else if (buyVipBtn == v) {
                    trackTtsEvent("click_window", mCurrentPopupName, buyVipBtn.getText().toString());
                    Bundle bundle = new Bundle();
                    bundle.putString("event_source_detail", "book_tts_expire"); // tts 源
                    bundle.putBoolean("need_auto_tts", needTts);
                    VipChecker.getInstance().openVipPage(0, false, needTts ? -1 : 8468, bundle);
                    trackPopupClick("click_window", "开通会员");
                    trackBrowseNews("开通会员");
                    dismissDialog();
                }
            }
        };
        closeIv.setOnClickListener(click);
        watchAdButton.setOnClickListener(click);
        watchButton.setOnClickListener(click);
        buyVipBtn.setOnClickListener(click);
        return dialogView;
    }

    /**
     * 构建每日免费时长发放弹窗视图
     *
     * @param activity 上下文
     * @return 每日弹框视图
     */
    private View buildDailyGiftView(Activity activity) {
        // Must run before the button label is chosen below, because mGiftMinutes and
        // mGiftButtonText decide both the label and what a click does.
        loadGiftText(); // 加载看视频兑换分钟数与按钮文案
        View dialogView = View.inflate(activity, R.layout.dialog_give_tts_daily_time, null);
        NightShadowLinearLayout root = dialogView.findViewById(R.id.Id_dialog_content_root);
        root.setCorners(Util.dipToPixel4(12.0F), 15);
        root.setBackgroundResource(R.drawable.bg_dialog_layout_corners_12dp);

        ImageView imageView = dialogView.findViewById(R.id.Id_dialog_close_iv);
        Util.setNightModeImageResource(imageView, PluginRely.getEnableNight());
        TextView timeNumTv = dialogView.findViewById(R.id.Id_dialog_give_time_num);
        TextView btnHandle = dialogView.findViewById(R.id.dialog_ok_btn);
        TextView tip = dialogView.findViewById(R.id.Id_dialog_tip);
        Bundle tactic = AdVideoHelper.getTtsVideoConfig();
        // A missing config becomes an empty bundle, so the gift minutes read as 0. When
        // AD_FLOW_WALL ads are allowed, preloadAdWallConfig then turns the ad-wall-3 flag off.
        if (tactic == null) {
            tactic = new Bundle();
        }

        int minutes = tactic.getInt("param_tts_video_single_day_gift_time", 0);
        preloadAdWallConfig(tactic);
        timeNumTv.setText(String.valueOf(minutes));
        tip.setText(String.format("温馨提示：明日听书必得%d分钟赠送时长", minutes));
        // The flag may come from an earlier preload, because preloadAdWallConfig assigns nothing
        // when AD_FLOW_WALL ads are not allowed now.
        if (mReplaceAdWallFlag) {
            EventBuild eventBuild = EventBuild.createEventBuild();
            eventBuild.set_scene("听书时长解锁");
            eventBuild.set_entrance("AD_FLOW_WALL");
            ADEvent.adEvent2AdWall3Entrance(eventBuild);
            btnHandle.setText(mAdWallButtonText);
        } else {
            btnHandle.setText(mGiftButtonText);
        }
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageView == v) { // 关闭按钮
                    trackTtsEvent("click_window", DAILY_GIFT_POPUP_NAME, "关闭");
                    dismissDialog();
                } else if (btnHandle == v) { // 主按钮
                    // There are three outcomes: open ad wall 3, play a reward video worth
                    // mGiftMinutes, or, when loadGiftText found no positive minutes, just close
                    // the dialog.
                    if (mReplaceAdWallFlag) {
                        startAdWall3();
                    } else if (mGiftMinutes > 0) { // 走广告
                        if (PluginRely.isDebuggable()) {
                            LOG.APM_D("TTS_免费时长", "点击每日弹窗 按钮去看激励视频：" + mGiftMinutes);
                        }
                        AdVideoHelper.showRewardVideo("VIDEOFREE", "VIDEO_LISTEN_UNLOCK", "VIDEODAILYTIME",
                                100, new Callback() {
                                    @Override
                                    public void onReply(Bundle bundle, Object... objects) {
                                        if (PluginRely.isDebuggable()) {
                                            LOG.APM_D("TTS_免费时长", "点击每日弹窗看激励视频结果：" + Arrays.toString(objects));
                                        }
                                        if (AdVideoHelper.isValidBundle(bundle)) {
                                            boolean isVideoPlaySuccess = bundle.getBoolean("reward_video_result");
                                            if (isVideoPlaySuccess) {
                                                SPHelperTemp.getInstance().setLong(
                                                        "key_latest_watch_video_get_tts_duration_time",
                                                        Util.getServerTimeOrPhoneTime()
                                                );
                                                // 激励视频观看成功，发放时长
                                                VipChecker.getInstance().addFreeDuration(true, mGiftMinutes);
                                                PluginRely.zyShowToast("观看成功，成功兑换" + mGiftMinutes + "分钟听书时长，继续收听精彩内容吧～～");
                                            }
                                        }
                                    }
                                }
                        );
                    }
                    // Tracked with the label as shown: the ad-wall-3 text, the video text or the
                    // fallback text.
                    trackTtsEvent("click_window", DAILY_GIFT_POPUP_NAME, btnHandle.getText().toString());
                    dismissDialog();
                }
            }
        };
        imageView.setOnClickListener(click);
        btnHandle.setOnClickListener(click);
        // The content event and the video entrance event are sent while the view is built, before
        // the dialog is shown.
        trackTtsEvent("get_window_content", DAILY_GIFT_POPUP_NAME, btnHandle.getText().toString());
        ADEvent.adEvent2VideoEntrance("VIDEODAILYTIME");
        return dialogView;
    }

    /**
     * bundle is the tactic setting passed in by showDialog. This method reads it only when a
     * reward video can be offered.
     */
    private View buildDownloadView(Activity activity, DialogClickListener clickListener, Bundle bundle) {
        View v = buildNoVipLayout(activity);

        if (v == null)
            return null;
        ImageView imageView = (ImageView) v.findViewById(R.id.Id_dialog_close_iv);
        Util.setNightModeImageResource(imageView, PluginRely.getEnableNight());

        TextView title = (TextView) v.findViewById(R.id.Id_dialog_title_tv);
        TextView description = (TextView) v.findViewById(R.id.Id_dialog_content_tv);
        TextView buyVip = (TextView) v.findViewById(R.id.Id_dialog_btn_left);
        TextView watch = (TextView) v.findViewById(R.id.Id_dialog_btn_right);

        title.setText("下载说明");
        buyVip.setText("开会员");
        watch.setText("看视频");


        View.OnClickListener click = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (imageView == v) {
                    dismissDialog();
                    if (clickListener != null) {
                        clickListener.onClick(DialogClickListener.CLICK_TYPE_CLOSE);
                    }
                } else if (watch == v) {
                    // The listener hears the right click before the video starts, and the dialog
                    // closes afterwards.
                    if (clickListener != null) clickListener.onClick(DialogClickListener.CLICK_TYPE_RIGHT);

                    showRewardVideo(mRewardPosition, mTacticPosition, mBookId, mCallback);

                    dismissDialog();
                } else if (buyVip == v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("event_source_detail", "book_download"); // 下载购买源
                    VipChecker.getInstance().openVipPage(0, false, -1, bundle);
                    dismissDialog();
                }
            }
        };
        imageView.setOnClickListener(click);
        watch.setOnClickListener(click);
        buyVip.setOnClickListener(click);

        // 可看激励视频时展示开会员+看视频
        if (canShowAdWallFor(mRewardPosition, mTacticPosition)) {

            // bundle must be non-null in this branch. Otherwise the NullPointerException reaches
            // showDialog's catch, which logs it, and no dialog is shown.
            ADEvent.adEvent2VideoEntrance(mTacticPosition);
            watch.setVisibility(View.VISIBLE);
            buyVip.setVisibility(View.VISIBLE);
            buyVip.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));
            setMargins(buyVip, 0, 0);

            // 可缓存章节数，至少7章
            setDailyGiftMinutes(bundle.getInt("param_get_down_chap_num"));
            // 可缓存X章
            String text = String.format(APP.getString(R.string.dialog_content_cache), mDailyGiftMinutes);
            // mDialogGiftMinutes holds the chapter count here; setDailyGiftMinutes has already
            // raised any count below 7, so a value of 3 prints as 7.
            description.setText(text);

            // 按钮状态：按冷却时间切灰/亮色，支持倒计时后自动恢复
            int originalCountdownSeconds = bundle.getInt("param_get_watch_interval");
            // Zero, a negative value or a missing key counts as 1.
            if (originalCountdownSeconds <= 0) {
                originalCountdownSeconds = 1;
            }
            // The interval is multiplied by 60,000, so it is taken as minutes. Example: 2 with the
            // last watch 30 s ago leaves 120,000 − 30,000 = 90,000 ms, which is a 90-second
            // countdown.
            long cooldownDuration = originalCountdownSeconds * 1000 * 60;
            long now = System.currentTimeMillis();
            long lastWatchTime = APP.mWatchVIDEODownLoadTime;
            long leftMilliseconds = cooldownDuration - (now - lastWatchTime);
            int currentLeftSeconds = (int) (leftMilliseconds / 1000);
            // A last-watch time of 0 means no video has been watched yet, so the button starts
            // enabled.
            if (lastWatchTime != 0 && currentLeftSeconds > 0) {
                updateCountdownButton(false, watch, currentLeftSeconds);
                // The first tick is posted one second later. sCountdownHandler then counts down
                // from arg1 and re-enables the button at zero.
                Message msg = Message.obtain();
                msg.what = 920047;
                msg.arg1 = currentLeftSeconds; // 当前冷却剩余秒数（初始=传入值，后续自减）
                msg.arg2 = mDailyGiftMinutes;
                msg.obj = watch;
                sCountdownHandler.sendMessageDelayed(msg, 1000);
            } else {
                // An enabled button ignores the seconds argument, so mDailyGiftMinutes only fills
                // the parameter.
                updateCountdownButton(true, watch, mDailyGiftMinutes);
            }

        } else {
            // With no reward video available, only the VIP button remains, inset by 30dp margins
            // and given the primary fill.
            buyVip.setVisibility(View.VISIBLE);
            setMargins(buyVip, Util.dipToPixel2(30), Util.dipToPixel2(30));
            buyVip.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
            watch.setVisibility(View.GONE);
            description.setText("开会员下载全本");
        }
        return v;
    }

    /**
     * 构造无会员时的基本弹框
     */
    private View buildNoVipLayout(Activity activity) {
        // Shared by the VIP-over and download dialogs. showDialog looks up the left-button tip
        // view in this layout for those two types.
        View v = View.inflate(activity, R.layout.dialog_no_vip_layout, null);
        NightShadowLinearLayout root = v.findViewById(R.id.Id_dialog_content_root);
        root.setCorners(Util.dipToPixel4(12.0F), 15);
        root.setBackgroundResource(R.drawable.bg_dialog_layout_corners_12dp);
        return v;
    }

    /**
     * Exceptions from dismissing are ignored, and mDialog is set to null in every case, so a
     * second call or a call with no dialog is harmless. The onDismiss listeners treat a null
     * mDialog as meaning the dismissed dialog was current.
     */
    private void dismissDialog() {
        try {
            if (mDialog != null && mDialog.isShowing())
                mDialog.dismiss();
        } catch (Exception e) {
        } finally {
            // 当前弹框置空
            mDialog = null;
        }
    }

    /**
     * 预加载广告墙样式3核心配置：替换状态、标题、按钮文案、领取时长
     */
    private void preloadAdWallConfig(Bundle tactic) {
        // Nothing is assigned unless AdUtil.isShowAd allows AD_FLOW_WALL. In that case tactic must
        // be non-null, and every ad-wall-3 field is overwritten, with missing keys giving false, 0
        // or null. The preload command is sent only when the replace flag is on.
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        boolean isAdWall = AdUtil.isShowAd(adProxy, "AD_FLOW_WALL");
        if (isAdWall) {
            mReplaceAdWallFlag = tactic.getBoolean("param_tts_video_is_replace_ad_wall_3");
            mAdWallReplaceOrigin = tactic.getInt("param_tts_video_is_replace_ad_wall_3_origin", 0);
            mAdWallTitle = tactic.getString("param_tts_video_is_ad_wall_title_3");
            mAdWallButtonText = tactic.getString("param_tts_video_btn_text_ad_wall_3");
            mAdWallRewardCount = tactic.getInt("param_tts_video_reward_count_ad_wall_3");
            Bundle bundle = new Bundle();
            // 预加载广告
            if (mReplaceAdWallFlag && null != adProxy) {
                bundle.putString("transact_command", "command_ad_wall3_preload");
                adProxy.transact(bundle, null);
            }
        }
    }

    /**
     * Click kinds reported to callers. CLICK_TYPE_CLOSE comes only from the close icons.
     */
    public interface DialogClickListener {
        int CLICK_TYPE_CLOSE = 3;
        int CLICK_TYPE_RIGHT = 2;
        int CLICK_TYPE_LEFT = 1;

        void onClick(int clickType);
    }

    public static class DialogContent {
        public String content;
    }

    /**
     * A static handler shared by all managers. Built with the no-argument Handler constructor, it
     * uses the looper of the thread that initialises this class. Each message carries the
     * remaining seconds in arg1, the value to pass when re-enabling in arg2, and the button in
     * obj.
     */
    private static Handler sCountdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 920047) {
                TextView textView = (TextView) msg.obj;
                if (textView == null) {
                    return;
                }
                int currentRemaining = msg.arg1;
                // Example: arg1 3 shows 2, then 1, then enables the button, so it unlocks on the
                // third tick after the first message.
                int newRemaining = currentRemaining - 1;
                int giftMinutes = msg.arg2;
                if (newRemaining > 0) {
                    updateCountdownButton(false, textView, newRemaining);
                    // 发送下一条消息
                    Message nextMsg = Message.obtain();
                    nextMsg.what = 920047;
                    nextMsg.arg1 = newRemaining;
                    nextMsg.arg2 = giftMinutes;
                    nextMsg.obj = textView;
                    sCountdownHandler.sendMessageDelayed(nextMsg, 1000);
                } else {
                    updateCountdownButton(true, textView, giftMinutes);
                    // Removes any other pending countdown messages too, including those for other
                    // managers' buttons, because the handler is static.
                    sCountdownHandler.removeMessages(920047);
                }
            }
        }
    };

    /**
     * A null runnable is skipped.
     */
    private void runOnUi(Runnable runnable) {
        if (runnable == null) return;
        PluginRely.runOnUiThread(runnable);
    }

    /**
     * Also raises the value on read, so a stored value below 7 is changed to 7 and returned.
     */
    public int getDailyGiftMinutes() {
        if (this.mDailyGiftMinutes < 7) {
            this.mDailyGiftMinutes = 7;
        }
        return this.mDailyGiftMinutes;
    }

    public boolean isReplaceAdWall3() {
        return mReplaceAdWall3;
    }

    /**
     * True while a dialog is showing and either the reward position or the tactic matches the
     * stored one. A null rewardPosition, or a null tactic when the position does not match, throws
     * inside the try and gives false.
     */
    public boolean isDialogShowingFor(String rewardPosition, String tactic) {
        try {
            if (mDialog != null && mDialog.isShowing()) {
                if (rewardPosition.equals(mRewardPosition) || tactic.equals(mTacticPosition)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * mGiftMinutes and the video label change only for a positive convert duration; otherwise
     * earlier values stay. If the label is still empty or the minutes are not positive, the
     * fallback label is used. With no positive minutes, the daily-gift button then only closes the
     * dialog.
     */
    private void loadGiftText() {
        Bundle config = AdVideoHelper.getTtsVideoConfig();
        if (config != null) {
            int convertMinutes = config.getInt("param_tts_video_single_convert_duration");
            if (convertMinutes > 0) {
                this.mGiftMinutes = convertMinutes;
                this.mGiftButtonText = "看视频再加" + convertMinutes + "分钟";
            }
        }
        if (TextUtils.isEmpty(this.mGiftButtonText) || this.mGiftMinutes <= 0) {
            if (PluginRely.isDebuggable()) {
                LOG.APM_D("TTS_免费时长", "setGiveDialogData: 获取入口文案为空");
            }
            this.mGiftButtonText = "开心收下";
        }
    }

    /**
     * Shows with click type 0 and no dismiss listener.
     */
    public void showAdWallDialog(String rewardPosition, String tactic, Activity activity,
                                 String bookId, Callback callback, int type, boolean needTts, DialogClickListener clickListener) {
        showDialog(0, needTts, rewardPosition, tactic, activity, bookId, callback, type, null, clickListener);
    }

    public void setReplaceAdWall3(boolean replace) {
        this.mReplaceAdWall3 = replace;
    }

    /**
     * Sends the show_video command with the positions, the book id and the current mEventStyle.
     * Without an ad proxy nothing is sent and callback is never called.
     */
    public void showRewardVideo(String rewardPosition, String tactic, String bookId, Callback callback) {
        Proxy adProxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
        if (adProxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "show_video");
            bundle.putString("reward_video_position", rewardPosition);
            bundle.putString("param_video_tactic_pos", tactic);
            bundle.putString("param_video_bookid", bookId);
            bundle.putInt("param_ad_wall_event_style1", mEventStyle);
            adProxy.transact(bundle, callback);
        }
    }

    /**
     * Sets a minimum of 7. Example: 3 becomes 7, while 12 stays 12.
     */
    public void setDailyGiftMinutes(int mins) {
        this.mDailyGiftMinutes = mins;
        if (this.mDailyGiftMinutes < 7) {
            this.mDailyGiftMinutes = 7;
        }
    }

    /**
     * onCloseFinish runs on the UI thread only when the dialog cannot be shown; this method never
     * runs it on a normal close.
     */
    public void showDailyGiftDialog(Activity activity, Runnable onCloseFinish) {
        LOG.APM_D("TTS_免费时长", "调用 showGiveDailyTTSTimeDialog");
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            runOnUi(onCloseFinish);
            LOG.APM_D("TTS_免费时长", "showGiveDailyTTSTimeDialog: activity异常，不弹弹窗 ");
            SensorsDataHelper.trackTtsDay(SensorsDataHelper.codeSy, "每日赠送,showGiveDailyTTSTimeDialog: activity异常，不弹弹窗 ");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        View dialogView = buildDailyGiftView(activity);
        if (dialogView == null) {
            runOnUi(onCloseFinish);
            LOG.APM_D("TTS_免费时长", "showGiveDailyTTSTimeDialog: dialogView == null ");
            SensorsDataHelper.trackTtsDay(SensorsDataHelper.codeSy, "每日赠送,showGiveDailyTTSTimeDialog: dialogView == null ");
            return;
        }

        builder.setView(dialogView);
        // When a dialog is already showing, dismissDialog sets mDialog to null before the new
        // dialog is assigned. The old dialog's onDismiss then finds a different mDialog and leaves
        // the countdown and the global flag alone.
        if (mDialog != null && mDialog.isShowing()) {
            dismissDialog();
        }
        mDialog = builder.create();
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Shared state is reset only when no newer dialog has replaced this one.
                if (TtsFreeTimeDialogManager.this.mDialog == null || TtsFreeTimeDialogManager.this.mDialog == dialog) {
                    sCountdownHandler.removeMessages(920047);
                    GlobalFieldRely.isShowingGlobalDialog = false;
                }
            }
        });
        mDialog.setCanceledOnTouchOutside(false); // 点击外部不可关闭
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK; // 拦截返回键
            }
        });

        mDialog.show();
        LOG.APM_D("TTS_免费时长", "showGiveDailyTTSTimeDialog: mCurDialog.show()");
        SensorsDataHelper.trackTtsDay(SensorsDataHelper.codeSy, "展示");
        trackPopupShow("pop_window", DAILY_GIFT_POPUP_NAME);
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        params.width = (int) (DeviceInfor.DisplayWidth() * 0.8f);
        mDialog.getWindow().setAttributes(params);
        // The global flag is set last, after showing and sizing, and only the current dialog's
        // onDismiss clears it.
        GlobalFieldRely.isShowingGlobalDialog = true;
    }

    public void showDialogWithListener(int clickType, String rewardPosition, String tactic, Activity activity, String bookId, Callback callback, int type, DialogInterface.OnDismissListener dismissListener) {
        showDialog(clickType, false, rewardPosition, tactic, activity, bookId, callback, type, dismissListener, null);
    }

    /**
     * Shows nothing when buildNoTitleDialogView returns null, which happens for any type except
     * TYPE_NO_TITLE. Unlike the time-used dialogs, this dialog also closes when the user touches
     * outside it.
     */
    public void showNoTitleDialog(Activity activity, int type, DialogContent dialogContent, DialogClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert5);
        View v = buildNoTitleDialogView(activity, type, dialogContent, clickListener);
        if (v == null)
            return;
        builder.setView(v);

        mDialog = builder.create();
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (TtsFreeTimeDialogManager.this.mDialog == null || TtsFreeTimeDialogManager.this.mDialog == dialog) {
                    GlobalFieldRely.isShowingGlobalDialog = false;
                }
            }
        });
        mDialog.setCanceledOnTouchOutside(true); // 点击外部可关闭
        mDialog.show();
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        params.width = (int) (DeviceInfor.DisplayWidth() * 0.8f);
        mDialog.getWindow().setAttributes(params);
        GlobalFieldRely.isShowingGlobalDialog = true;
    }

    /**
     * Sends a click_window event for the time-expiry popup with the given button; any error is
     * ignored.
     */
    public void trackBrowseNews(String button) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("block", "Window");
            jSONObject.put("position", "TTS时长到期弹窗");
            jSONObject.put("content", "TTS时长到期弹窗");
            jSONObject.put("button", button);
            SensorsDataHelper.trackEvent2("click_window", jSONObject);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the popup_Window show event for the time-expiry popup. showDialog calls it for the
     * VIP-over and VIP-wall types.
     */
    public void trackPopupWindow() {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("block", "Window");
            jSONObject.put("position", "TTS时长到期弹窗");
            jSONObject.put("content", "TTS时长到期弹窗");
            SensorsDataHelper.trackEvent2("popup_Window", jSONObject);
        } catch (Exception e) {
        }
    }

    /**
     * Adds the current sound type as position_id. A null or empty buttonName leaves out the button
     * key, as in showDialog's show event.
     */
    private void trackPopupClick(String eventType, String buttonName) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("block", "Window");
            jSONObject.put("position", "时长解锁弹框");
            jSONObject.put("position_id", AudioRecoverUtils.getCurSoundTypeStr());
            jSONObject.put("content", "听书业务");
            if (!TextUtils.isEmpty(buttonName)) {
                jSONObject.put("button", buttonName);
            }
            SensorsDataHelper.trackEvent2(eventType, jSONObject);
        } catch (Exception e) {
        }
    }

    /**
     * Goes through showDialog with needTts false and no dismiss listener.
     */
    public void showVideoUnlockDialog(Activity activity, int clickType, String rewardPosition, String tactic, String bookId,
                                      int type, DialogClickListener clickListener, Callback callback) {
        showDialog(clickType, false, rewardPosition, tactic, activity, bookId, callback, type, null, clickListener);
    }

    /**
     * Asks the ad proxy synchronously for the text under param_get_text. No proxy or a null result
     * gives an empty string; a result without the key gives null.
     */
    public String getRewardText(String rewardPosition, String tactic) {
        Proxy adProxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
        if (adProxy == null) return "";

        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "get_video_data");
        bundle.putString("reward_video_position", rewardPosition);
        bundle.putString("param_video_tactic_pos", tactic);
        bundle.putString("param_video", "param_get_text");
        bundle.putInt("param_fee_unit", getType(rewardPosition));
        Bundle res = adProxy.transact(bundle, null);

        return res != null ? res.getString("param_get_text") : "";
    }

    /**
     * Fee type for the ad helpers: 100 for VIDEOVIPEXPIRE and VIDEOTINGFREE, and 20 for anything
     * else, including null.
     */
    private static int getType(String rewardPosition) {
        return ("VIDEOVIPEXPIRE".equals(rewardPosition) || "VIDEOTINGFREE".equals(rewardPosition)) ? 100 : 20;
    }

    /**
     * Common path for the time-used and download dialogs. It returns early while ad wall 3 is the
     * top fragment, stores the call's parameters, builds the view from the tactic setting,
     * replaces any showing dialog, then sets cancel rules, tracking, the tip badge and the width.
     * Exceptions inside the try are only logged.
     */
    private void showDialog(int clickType, boolean needTts, String rewardPosition, String tactic,
                            Activity activity, String bookId,
                            Callback callback, int type, DialogInterface.OnDismissListener dismissListener, DialogClickListener clickListener) {
        // 如果当前正处于广告墙样式3，不继续展示弹框
        boolean isShowingVipWall = false;
        if (activity instanceof ActivityBase) {
            CoverFragmentManager fragmentManager = ((ActivityBase) activity).getCoverFragmentManager();
            if (fragmentManager != null) {
                BaseFragment topFragment = fragmentManager.getTopFragment();
                // This check runs before the try, so getFragmentScreenName2 must return non-null
                // here, or the exception reaches the caller.
                if (topFragment != null && topFragment.getFragmentScreenName2().equals("AdWall3Fragment")) {
                    isShowingVipWall = true;
                }
            }
        }
        if (isShowingVipWall) {
            return;
        }
        try {

            // Stored even when no view is built below, so later reads by handlers and refresh
            // tasks see this call's values.
            mRewardPosition = rewardPosition;
            mTacticPosition = tactic;
            mBookId = bookId;
            mCallback = callback;

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);

            // Becomes the bundle argument of the view builders; buildDownloadView reads the
            // chapter count and the watch interval from it.
            Bundle tacticSetting = AdVideoHelper.getTacticSetting(rewardPosition, tactic, clickType);
            View v = buildDialogView(activity, type, needTts, clickListener, tacticSetting);
            if (v == null)
                return;
            builder.setView(v);

            // The old dialog is dismissed before mDialog is reassigned, so its onDismiss sees
            // itself as replaced.
            if (mDialog != null && mDialog.isShowing()) {
                dismissDialog();
            }

            mDialog = builder.create();
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Shared state is reset only when no newer dialog has replaced this one.
                    boolean isCurrent = TtsFreeTimeDialogManager.this.mDialog == null || TtsFreeTimeDialogManager.this.mDialog == dialog;
                    // The reader activity is told that a VIP-wall dialog closed whether or not it
                    // was current, and dismissListener is also called in every case.
                    if (TYPE_VIP_WALL == type && APP.getCurrActivity() instanceof Activity_BookBrowser_TXT) {
                        ((Activity_BookBrowser_TXT) APP.getCurrActivity()).onTtsTimeDialogDismissed();
                    }
                    if (isCurrent) {
                        sCountdownHandler.removeMessages(920047);
                        GlobalFieldRely.isShowingGlobalDialog = false;
                    }
                    if (dismissListener != null) {
                        dismissListener.onDismiss(dialog);
                    }
                    // The tip task is cancelled only for the current dialog, since a replacing
                    // dialog may already own a new task.
                    if (isCurrent && mTipTask != null) {
                        mTipTask.cancel();
                        mTipTask = null;
                    }
                }
            });
            // These two time-used types can be closed only through their own buttons: outside
            // touches are ignored and the back key is consumed. Their show events are tracked
            // before show.
            if (type == TYPE_VIP_OVER || type == TYPE_VIP_WALL) {
                mDialog.setCanceledOnTouchOutside(false); // 点击外部不可关闭
                mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return keyCode == KeyEvent.KEYCODE_BACK; // 拦截返回键
                    }
                });
                trackPopupWindow();
                trackPopupClick("popup_Window", null);
            } else {
                mDialog.setCanceledOnTouchOutside(true); // 点击外部可关闭
            }

            mDialog.show();
            // Only these two types use buildNoVipLayout, which holds the left-button tip. The tip
            // stays invisible until TipTask delivers non-empty text.
            if (type == TYPE_VIP_OVER || type == TYPE_DOWNLOAD) {
                TextView tipTextView = (TextView) v.findViewById(R.id.Id_dialog_btn_left_tip);
                tipTextView.setVisibility(View.INVISIBLE);
                float radius = Util.dipToPixel2(11);
                tipTextView.setBackground(Util.getShapeRoundBg(radius, radius, radius, 0.0F, 0xFFFF900D));
                showTipText(tipTextView);
            }
            WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
            params.width = (int) (DeviceInfor.DisplayWidth() * 0.8f);
            mDialog.getWindow().setAttributes(params);
            GlobalFieldRely.isShowingGlobalDialog = true;
        } catch (Exception ex) {
            LOG.e(ex);
        }
    }

    /**
     * 打开广告墙样式3
     */
    private void startAdWall3() {
        // 跳转前校验网络状态：无网络提示toast，不跳转
        if (NetUtil.isNetInvalid()) {
            APP.showToast(R.string.net_error_retry_tips);
            return;
        }
        // Opens ad wall 3 through the proxy with bottom animations and the listening-time scene;
        // without a proxy nothing happens.
        Proxy adProxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
        Bundle bundle = new Bundle();
        if (null != adProxy) {
            bundle.putBoolean("inBottomAnim", true);
            bundle.putBoolean("outBottomAnim", true);
            bundle.putString("scene", "听书时长解锁");
            bundle.putString("show_position", "AD_FLOW_WALL");
            bundle.putString("transact_command", "command_start_ad_wall3");
            adProxy.transact(bundle, null);
        }
    }

    /**
     * Cancels any previous task so that only one tip request updates a view; an empty tip leaves
     * the badge hidden.
     */
    private void showTipText(TextView tipTextView) {
        if (mTipTask != null) {
            mTipTask.cancel();
        }
        mTipTask = new TipTask();
        mTipTask.start(tip -> {
            if (!TextUtils.isEmpty(tip)) {
                tipTextView.setText(tip);
                tipTextView.setVisibility(View.VISIBLE);
            }
        });
    }
}
