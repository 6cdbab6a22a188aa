/*
 * Builds, in code, the top of the book-listening player: cover, chapter and book titles, an
 * add-to-shelf button, and a card that shows the remaining free listening time and a row offering
 * more time through a rewarded video, an ad wall or reservoir tasks. A policy Bundle from
 * getPlayBundle decides which offer the row shows. loadAdWallConfig, updateReservoirBtnText and
 * loadAdWallState turn that Bundle into flags and labels, and updateVideoBtn and
 * updateTimerCardText draw them. setVoicePlay is the main entry: it fills the titles,
 * updateUnlockState shows or hides the card, and startUnlockCountdown works out the wait since the
 * last video and runs a countdown whose ticks relabel the row and the dialog button. Clicks go to
 * the listener passed to setClickHandler, either directly or after a choice dialog, and expose and
 * click analytics events are reported along the way.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.alibaba.fastjson.JSON;
import com.dj.api.component.ui.ConstraintColor;
import com.dj.muxiang.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.ad.video.RewardVideoHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.EventBuild;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.privilege.PrivilegeManager;
import com.torbedor.iReader.read.TtsNew.TTSPlayerPresenter;
import com.torbedor.iReader.read.TtsNew.TtsManager;
import com.torbedor.iReader.read.TtsNew.bean.AdReservoirData;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.utils.ReservoirManager;
import com.torbedor.iReader.read.TtsNew.utils.TimeFormatter;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class PlayerHeaderNoVipLayoutNew extends ConstraintLayout {

    private ConstraintLayout timeVipLayout;
    public BookCornersView coverView;
    public TextView bookNameView;
    public TextView chapterTitleView;
    private TextView addShelfBtn;
    private TextView timeText;
    /**
     * Gift badge at the card's top-right corner. It starts GONE and is changed only by
     * updateGiftBadge.
     */
    private TextView timerPopText;
    /**
     * Clickable row inside the card. What a click on it does depends on unlockType at the moment
     * setClickHandler runs, and tryPlayVideoAd passes this row to the external listener as the
     * clicked view.
     */
    private LinearLayout unlockRow;

    public BookCornersView getCoverView() {
        return coverView;
    }
    private LinearLayout timerCardLayout;
    /**
     * Constraint group wrapping the card's views. loadAdWallConfig makes it visible and
     * updateUnlockState hides it when no timer should show.
     */
    private Group timerGroup;

    public View getUnlockRow() {
        return unlockRow;
    }

    private TextView unlockTimeText;
    private ImageView arrowIcon;
    /**
     * Video button inside the ad-wall dialog. It stays null until createDialogView first runs, so
     * updateTimerCardText returns early before any dialog has been built.
     */
    private TextView unlockButton;
    private LinearLayout titleContainer;
    /**
     * Holds at most one live countdown: startUnlockCountdown cancels the previous timer before it
     * stores a new one.
     */
    private CountDownTimer countDownTimer;
    private String vipHintText = "开会员免广告";
    /**
     * Row label used when a video can be watched. loadAdWallConfig and updateReservoirBtnText
     * rewrite it, and loadAdWallConfig puts the default back when it is empty or the literal text
     * "null".
     */
    private String watchVideoText = "看视频得时长";
    /**
     * Countdown label that each timer tick rewrites. The row shows it while hasUnlock is false,
     * and onFinish copies watchVideoText back into it.
     */
    private String watchVideoTextBackup = "看视频得时长";
    /**
     * True once the wait since the last rewarded video has passed. It starts true and is set by
     * startUnlockCountdown and by the timer's onFinish.
     */
    private boolean hasUnlock = true;
    /**
     * Latest judgeShowAdWall reply that reported the wall as shown. It is kept even when a later
     * reply reports the wall unavailable.
     */
    private Bundle adWallBundle;
    private TTSPlayPage.VoicePlay voicePlay;
    private AlertDialog dialog;
    /**
     * Policy Bundle cached by getPlayBundle. It stays null until RewardVideoHelper returns data.
     */
    private Bundle bundleCache;
    /**
     * Set by loadAdWallState from the wall check's show flag; false until that check replies.
     */
    private boolean adWallAvailable;
    /**
     * When adWallAvailable is also true, clicks open the choice dialog instead of going straight
     * to the wall. loadAdWallState sets it only for entrance type 2 with a non-null policy bundle.
     */
    private boolean adWallReplaced;
    /**
     * Minutes one video grants, taken from the policy. It stays 0 until a positive value arrives,
     * so labels built from it read zero minutes until then.
     */
    private int adWallRewardMinutes;
    private String adWallBtnText = "";
    private String adWallTitle = "";
    /**
     * Row style from the policy. The value 2 makes the row start the video flow directly, and
     * loadAdWallConfig forces it to 0 whenever replaceAdWall is false.
     */
    private int unlockType;
    /**
     * Policy flag that routes clicks to the third ad-wall flow and makes the row show
     * adWallBtnText.
     */
    private boolean replaceAdWall;
    /**
     * Set to 1 when the choice-dialog route is active and to 2 otherwise. The value is also
     * written into adWallBundle.
     */
    private int adWallEventStyle;
    /**
     * Guards the third-wall preload so it is requested at most once for each view instance.
     */
    private boolean preloadDone = false;
    /**
     * Result of the last updateReservoirBtnText call. When true, the row shows watchVideoText as
     * the reservoir logic set it.
     */
    private boolean reservoirTextShown = false;
    /**
     * Visibility timerGroup had just before loadAdWallConfig forced it visible. updateUnlockState
     * compares against it to detect a hidden-to-shown change.
     */
    private int timerGroupVisibility;
    public ListenCardView listenCard;
    public TextView getBookNameView() {
        return bookNameView;
    }
    private ReservoirManager reservoirManager;
    private boolean reservoirEnabled;
    private final String vipUnlockLabel = "开会员免广告";
    /**
     * Button names sent in item expose and click events. The click handler chooses one from the
     * same wall flags that choose the action.
     */
    private static final String videoBtnTag = "激励视频按钮";
    private static final String vipBtnTag = "会员按钮";
    private static final String adBtnTag = "看广告按钮";
    private static final String newsBtnTag = "看资讯按钮";

    private final String watchVideoLabel = "看视频得时长";

    public TextView getChapterTitleView() {
        return chapterTitleView;
    }
    public ListenCardView getListenCard() {
        return listenCard;
    }

    /**
     * Last raw time string drawn into timeText. It starts empty, so a first call with an empty
     * string returns early and leaves the text untouched.
     */
    private String lastTimeText = "";

    public int getAdWallEventStyle() {
        return adWallEventStyle;
    }

    public PlayerHeaderNoVipLayoutNew(Context context) {
        this(context, null);
    }

    public PlayerHeaderNoVipLayoutNew(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so the views are built only once. loadAdWallConfig has
     * to follow initViews because it reads and sets timerGroup, and its getPlayBundle call may
     * already cache the policy at construction time.
     */
    public PlayerHeaderNoVipLayoutNew(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        loadAdWallConfig();
    }

    public View getTimeVipLayout() {
        return timeVipLayout;
    }

    public TextView getAddShelfBtn() {
        return addShelfBtn;
    }

    public void setChapterTitle(String chapterTitle) {
        chapterTitleView.setText(chapterTitle);
    }

    /**
     * 点击事件接口
     */
    private View.OnClickListener clickListener;
    /**
     * Stores the listener so tryPlayVideoAd can forward to it later, and attaches it to the
     * titles, cover and shelf button. The unlock row gets its own handler, chosen from unlockType
     * as it stands at this call; a later change of unlockType rewires nothing until this method
     * runs again.
     */
    public void setClickHandler(View.OnClickListener listener) {
        clickListener = listener;
        bookNameView.setOnClickListener(listener);
        chapterTitleView.setOnClickListener(listener);
        coverView.setOnClickListener(listener);
        addShelfBtn.setOnClickListener(listener);
        View.OnClickListener unlockBtnListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Reservoir books try the reservoir dialog first. The entrance click event is sent
                // before the dialog is requested, whether or not the dialog then opens.
                boolean reservoirMode = ReservoirManager.isSupportReservoir(getPlayBundle());
                if (reservoirMode) {
                    ReservoirManager reservoir = ReservoirManager.getInstance();
                    if (reservoir != null) {
                        ReservoirManager.onEntranceEvent(
                                "click_audiobookstts_content",
                                "商业化入口",
                                getPlayBundle(),
                                TtsManager.getCurrentBookName(),
                                String.valueOf(TtsManager.getCurrentBookId()),
                                TtsManager.getCurrentChapterId()
                        );
                        // A shown dialog ends the click here, tracked and with nothing else
                        // reported. When no dialog shows, the click falls through to the routes
                        // below.
                        if (reservoir.showReservoirDialog(false)) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                    }
                }
                // The plain wall route also needs a stored wall bundle, because startAdWall does
                // nothing without one.
                boolean adWallAvail = adWallAvailable && adWallBundle != null;
                // The reported button name follows the wall flags only, while the action below
                // checks replaceAdWall first. So a replaceAdWall click can be reported under any
                // of the three names.
                if (adWallAvailable && adWallReplaced) {
                    reportItemClick(adBtnTag);
                } else if (adWallAvail) {
                    reportItemClick(newsBtnTag);
                } else {
                    reportItemClick(videoBtnTag);
                }
                // Priority: third wall, then the choice dialog, then the direct wall, and finally
                // the rewarded video.
                if (replaceAdWall) {
                    openAdWall3();
                } else if (adWallAvailable && adWallReplaced) {
                    showAdWallDialog();
                } else if (adWallAvail) {
                    startAdWall();
                } else {
                    tryPlayVideoAd();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        // For style 2 the row skips reservoir checks, click reports and wall routing, and only
        // tries the video.
        if (unlockType == 2) {
            unlockRow.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    tryPlayVideoAd();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            unlockRow.setOnClickListener(unlockBtnListener);
        }
    }


    /**
     * Does nothing when the button or the item is null. A book already on the shelf gets dimmed
     * translucent white text; otherwise the text is opaque white (-1).
     */
    public void updateShelfState(TTSPlayPage.VoicePlay voicePlay) {
        if (this.addShelfBtn != null && voicePlay != null) {
            if (voicePlay.isInBookShelf) {
                addShelfBtn.setTextColor(0x4dffffff);
                addShelfBtn.setText("已加书架");
            } else {
                addShelfBtn.setTextColor(-1);
                addShelfBtn.setText("加入书架");
            }
        }

    }

    /**
     * Order matters here. loadAdWallConfig records the group's previous visibility and then forces
     * it visible, and only after that is the group hidden when no timer should show. What remains
     * is compared with the recorded value.
     */
    public void updateUnlockState(boolean showTimer, String time) {
        if (showTimer) {
            updateCountdownText(time);
        }
        // The gift badge is refreshed only outside reservoir mode. In reservoir mode it keeps
        // whatever state it had.
        if (showTimer) {
            if (!ReservoirManager.isSupportReservoir(bundleCache)) {
                updateGiftBadge();
            }
        }
        loadAdWallConfig();
        LOG.I("[LISTEN_TIME_UNLOCK_INFO]"," 是否展示时长解锁面板？ "+showTimer);
        if (!showTimer) {
            if (timerGroup != null) {
                timerGroup.setVisibility(GONE);
            }
        }
        if (timerGroup != null) {
            int curGroupTimerCardVisibility = timerGroup.getVisibility();
            LOG.D("zzzzz", "curGroupTimerCardVisibility:" + curGroupTimerCardVisibility + ", preTimerGroupVisible:" + timerGroupVisibility);
            // Fires only on a hidden-to-shown change. For example, GONE before and VISIBLE now
            // reports the reservoir entrance exposure once, while VISIBLE before and VISIBLE now
            // reports nothing.
            if (timerGroupVisibility == GONE && curGroupTimerCardVisibility == VISIBLE) {
                boolean reservoirSupportedFromCurBook = ReservoirManager.isSupportReservoir(getPlayBundle());
                if (reservoirSupportedFromCurBook) {
                    LOG.D("zzzzz", "TTSPlayerPresenter.curChapterIdExpose:" + TTSPlayerPresenter.curChapterIdExpose);
                    // Prefers the chapter id the presenter exposes and falls back to the current
                    // item's chapterId. This reads voicePlay, which setVoicePlay assigns before it
                    // calls this method.
                    String chapterId = TextUtils.isEmpty(TTSPlayerPresenter.curChapterIdExpose) ?
                            String.valueOf(voicePlay.chapterId) : TTSPlayerPresenter.curChapterIdExpose;
                    ReservoirManager.onEntranceEvent(
                            "get_audiobookstts_content",
                            "商业化入口",
                            getPlayBundle(),
                            voicePlay.bookName,
                            voicePlay.bookId,
                            chapterId
                    );
                }
            }
        }
        // Redraws the row and the dialog button with the new flags, then restarts the countdown
        // from the stored last-watch time.
        updateVideoBtn();
        refreshTimerCard();
        startUnlockCountdown();
    }

    /**
     * Three outcomes come from getRemainingFreeTime. Integer.MAX_VALUE means there is no policy:
     * the row stays locked and no timer starts. A value of 0 or less means the wait is over, so
     * the row unlocks at once. A positive value starts a one-second countdown that relabels the
     * row until it unlocks.
     */
    public void startUnlockCountdown() {
        long remainingMs = getRemainingFreeTime();
        // The comparison promotes Integer.MAX_VALUE to long, so it matches the sentinel that
        // getRemainingFreeTime returns for a missing policy.
        if (remainingMs == Integer.MAX_VALUE) {
            hasUnlock = false;
            cachedTimerText = buildAdWallBtnText();
        } else if (remainingMs <= 0L) {
            hasUnlock = true;
            updateVideoBtn();
            refreshTimerCard();
        } else {
            hasUnlock = false;
            CountDownTimer timer = countDownTimer;
            if (timer != null) {
                timer.cancel();
            }
            // The timer holds this view only weakly, so a running countdown does not keep a
            // detached header alive; its callbacks return early once the view is gone.
            countDownTimer = new GroupCountdownTimer(remainingMs, 1000L, this);
            countDownTimer.start();
        }
    }

    public void updateCountdownText(String time) {
        // Skips redrawing when the same string arrives again; the debug log notes the skip.
        if (lastTimeText.equals(time)) {
            if (PluginRely.isDebuggable()) {
                LOG.I("[TICK]", " --->>> 时间相同 time:" + time);
            }
            return;
        }
        String formattedTime;
        if (!TextUtils.isEmpty(time)) {
            // Expects three colon-separated parts. For example "01:05:30" becomes the label, a
            // full-width colon, then "01:05:30". Anything else, including "05:30", shows the zero
            // default.
            String[] timeParts = time.split(":"); // 假设时间格式为 "HH:mm:ss"
            if (timeParts.length == 3) {
                String hours = timeParts[0];
                String minutes = timeParts[1];
                String seconds = timeParts[2];
                String label = getRemainingFreeLabel();
                formattedTime = label + "：" + hours + ":" + minutes + ":" + seconds;
            } else {
                formattedTime = "剩余免费时长：00:00:00"; // 默认值
            }
        } else {
            formattedTime = "剩余免费时长：00:00:00"; // 默认值
        }
        lastTimeText = time;
        if (PluginRely.isDebuggable()) {
            LOG.D("[TICK]", "更新 时间:" + formattedTime);
        }
        if (timeText != null) {
            timeText.setText(formattedTime);
        }
    }

    /**
     * Countdown text for the dialog button while the row is locked. updateTimerCardText uses it
     * only when it is non-empty and the video is not ready.
     */
    private String cachedTimerText;

    /**
     * Counts down from the given milliseconds and refreshes the host each tick. It is static with
     * a weak reference, so it never holds the view alive by itself.
     */
    private static class GroupCountdownTimer extends CountDownTimer {
        private WeakReference<PlayerHeaderNoVipLayoutNew> hostRef;

        public GroupCountdownTimer(long millisInFuture, long interval, PlayerHeaderNoVipLayoutNew holder) {
            super(millisInFuture, interval);
            hostRef = new WeakReference<>(holder);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            WeakReference<PlayerHeaderNoVipLayoutNew> ref = hostRef;
            if (ref == null) {
                return;
            }
            PlayerHeaderNoVipLayoutNew holder = ref.get();
            if (holder == null) {
                return;
            }
            // Both labels are built from the same remaining time. The row gets the shorter "后解锁"
            // form and the dialog button the "后可继续解锁" form.
            holder.watchVideoTextBackup = TimeFormatter.formatDuration(millisUntilFinished) + "后解锁";
            holder.cachedTimerText = TimeFormatter.formatDuration(millisUntilFinished) + "后可继续解锁";
            holder.updateVideoBtn();
            holder.refreshTimerCard();
        }

        @Override
        public void onFinish() {
            WeakReference<PlayerHeaderNoVipLayoutNew> ref = hostRef;
            if (ref == null) {
                return;
            }
            PlayerHeaderNoVipLayoutNew holder = ref.get();
            if (holder == null) {
                return;
            }
            // When the wait ends the row unlocks, both labels go back to the ready texts, and both
            // targets redraw.
            holder.hasUnlock = true;
            holder.watchVideoTextBackup = holder.watchVideoText;
            holder.cachedTimerText = holder.buildAdWallBtnText();
            holder.updateVideoBtn();
            holder.refreshTimerCard();
        }
    }

    /**
     * 距上次看视频后还需等待的毫秒数，策略为空时返回 Integer.MAX_VALUE
     */
    public long getRemainingFreeTime() {
        Bundle bundle = getPlayBundle();
        if(bundle == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("TTS_unlock", "TTSPlayerFragment: 异常情况，此时不应该显示解锁条  获取到的策略为空");
            }
            LOG.I("[LISTEN_TIME_UNLOCK_INFO]"," 策略异常，无法获取间隔时间！");
            return Integer.MAX_VALUE;
        }

        // The policy gives the interval in minutes, and the long cast before multiplying keeps
        // large values from overflowing int. A missing key reads as 0, which means no wait.
        long interval = (long) bundle.getInt("param_tts_video_interval") * 60 * 1000;
        LOG.I("[LISTEN_TIME_UNLOCK_INFO]"," 获取的间隔时间："+(interval / 60 /1000)+"分钟 ");

        long latestTimestamp = SPHelperTemp.getInstance().getLong("key_latest_watch_video_get_tts_duration_time",0);
        LOG.I("[LISTEN_TIME_UNLOCK_INFO]"," 上次观看的时间："+latestTimestamp+"毫秒 ");
        // If the stored time lies ahead of now, for example after the clock moved back, it is
        // reset to now and saved. The result is then exactly the full interval and never more.
        if (PluginRely.getServerTimeOrPhoneTime() < latestTimestamp) {
            latestTimestamp = PluginRely.getServerTimeOrPhoneTime();
            LOG.I("[LISTEN_TIME_UNLOCK_INFO]"," 异常情况，当前的时间戳比上次观看的时间戳还小 ");
            SPHelperTemp.getInstance().setLong("key_latest_watch_video_get_tts_duration_time",latestTimestamp);
        }
        // Worked example: an interval of 30 minutes is 1,800,000 ms, and a last watch 600,000 ms
        // ago leaves 1,200,000 ms. A value of 0 or less means another video is allowed now.
        return interval - (PluginRely.getServerTimeOrPhoneTime() - latestTimestamp);
    }

    /**
     * With checkValid true it draws only while the dialog is showing. createDialogView passes
     * false because its dialog is not shown yet.
     */
    private void updateTimerCardText(boolean checkValid) {
        if (checkValid && !isDialogShowing()) {
            return;
        }
        if (unlockButton == null) {
            return;
        }
        String btnText;
        // A ready video always shows the unlock-minutes text. A locked one shows the countdown
        // text when there is one, and the unlock-minutes text otherwise.
        if (isVoicePlayReady()) {
            btnText = buildAdWallBtnText();
        } else {
            if (!hasUnlock) {
                if (TextUtils.isEmpty(cachedTimerText)) {
                    btnText = buildAdWallBtnText();
                } else {
                    btnText = cachedTimerText;
                }
            } else {
                btnText = buildAdWallBtnText();
            }
        }
        unlockButton.setText(btnText);
        unlockButton.setTextColor(ConstraintColor.Companion.getTextAccent().getColor());
        unlockButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), ConstraintColor.Companion.getPrimary().getSoft()));
    }

    /**
     * 更新时长赠送角标：今日无赠送记录或为 VIP 时隐藏；
     * 否则在策略合并视频且单日赠送时长大于 0 时展示，时长 VIP 生效时隐藏
     */
    private void updateGiftBadge() {
        // Today's gift-send count decides visibility first. A count of 0, or a VIP user, hides and
        // clears the badge.
        int todayCountGift = AdUtil.getTodayCount("param_video_today_send_sign");
        boolean isVIP = PrivilegeManager.getInstance().isVip();
        if (todayCountGift==0 || isVIP) {
            if (timerPopText != null) {
                timerPopText.setText("");
                timerPopText.setBackgroundDrawable(null);
                timerPopText.setVisibility(GONE);
            }
        }else if(!PrivilegeManager.getInstance().isTimeVipActive()){
            Bundle playBundle = getPlayBundle();
            // The badge shows only when the policy merges videos (flag 1) and grants more than 0
            // gift minutes. Otherwise the badge keeps its previous state.
            if(playBundle != null && playBundle.getInt("param_tts_video_is_merge_video", 0) == 1){
                int giftMinutes = playBundle.getInt("param_tts_video_single_day_gift_time", 0);
                if(giftMinutes>0 && timerPopText != null) {

                    // Records for today that the gift badge was shown, using the AdUtil daily
                    // counter.
                    AdUtil.setTodayCount("param_video_today_send_pop_tip", 1);

                    timerPopText.setVisibility(VISIBLE);
                    timerPopText.setBackgroundResource(R.drawable.left_bottom_angle_bg_10dp);
                    timerPopText.setText("多送" + giftMinutes + "分钟");

                }
            }
        }else{
            if(timerPopText != null) {
                timerPopText.setText("");
                timerPopText.setBackgroundDrawable(null);
                timerPopText.setVisibility(GONE);
            }
        }
    }

    /**
     * Redraws the dialog's video button, but only while the dialog is showing.
     */
    private void refreshTimerCard() {
        updateTimerCardText(true);
    }

    /**
     * Turns the policy into row labels, route flags and the unlock style, then makes the timer
     * group visible. When reservoir text applies, the non-reservoir fields keep their previous
     * values.
     */
    private void loadAdWallConfig() {
        Bundle currBundle = getPlayBundle();
        if (currBundle != null) {
            reservoirTextShown = updateReservoirBtnText(currBundle);
            LOG.I("ReservoirManager", "initTacticBtnContent: 蓄水池文案设置结果 - isShowReservoirText: " + reservoirTextShown);
            if (!reservoirTextShown) {
                unlockType = currBundle.getInt("param_tts_video_is_replace_ad_wall_3_origin",0);
                AdProxy adWall3Proxy = ProxyFactory.createProxy(AdProxy.class);
                // The third-wall branch takes the button text from the policy. Otherwise the
                // per-video minutes from the policy shape the label; for example, 15 gives
                // "看视频再加15分钟".
                boolean showAdWall3 = AdUtil.isShowAd(adWall3Proxy, "AD_FLOW_WALL");
                if (showAdWall3) {
                    replaceAdWall = currBundle.getBoolean("param_tts_video_is_replace_ad_wall_3");
                    adWallBtnText = currBundle.getString("param_tts_video_btn_text_ad_wall_3");
                    adWallTitle = currBundle.getString("param_tts_video_is_ad_wall_title_3");
                    watchVideoText = adWallBtnText;
                    // The preload is sent once, the first time replace mode is seen with an ad
                    // proxy available. A missing proxy still marks the preload as done.
                    if (replaceAdWall && !preloadDone) {
                        preloadDone = true;
                        Bundle bundle3 = new Bundle();
                        if (adWall3Proxy != null) {
                            bundle3.putString("transact_command", "command_ad_wall3_preload");
                            adWall3Proxy.transact(bundle3, null);
                        }
                    }
                } else {
                    int minutesFromCurBook = currBundle.getInt("param_tts_video_single_convert_duration");
                    if (minutesFromCurBook > 0) {
                        adWallRewardMinutes = minutesFromCurBook;
                        watchVideoText = "看视频再加" + minutesFromCurBook + "分钟";
                    }
                }
                vipHintText = "会员解锁无限时长";
            }
        }
        // Missing Bundle strings come back as null. Both null and the literal text "null" fall
        // back to the default labels.
        if (TextUtils.isEmpty(vipHintText) || "null".equalsIgnoreCase(vipHintText)) {
            vipHintText = vipUnlockLabel;
        }
        if (TextUtils.isEmpty(watchVideoText) || "null".equalsIgnoreCase(watchVideoText)) {
            watchVideoText = watchVideoLabel;
        }
        LOG.W("[LISTEN_TIME_UNLOCK_INFO]"," 当前支持广告墙："+replaceAdWall);
        // Styles other than 0 need replace mode; without it the style is forced back to 0.
        if (replaceAdWall == false && unlockType != 0) {
            LOG.W("[LISTEN_TIME_UNLOCK_INFO]"," 强制修改UI配置 ");
            unlockType = 0;
        }
        // The visibility is saved before it is overwritten, so updateUnlockState can tell whether
        // the group has just appeared. Both branches below leave the group VISIBLE.
        timerGroupVisibility = timerGroup.getVisibility();
        LOG.D("zzzzz", "preTimerGroupVisible:" + timerGroupVisibility);
        if (unlockType == 2) {
            timerGroup.setVisibility(VISIBLE);
        } else {
            timerGroup.setVisibility(VISIBLE);
        }
    }

    /**
     * 按蓄水池任务进度更新视频按钮文案
     * @param currBundle 当前播放书的策略
     * @return true表示展示蓄水池模式
     */
    private boolean updateReservoirBtnText(Bundle currBundle) {
        if (!ReservoirManager.isSupportReservoir(currBundle)) {
            return false;
        }
        String todayDateStr = DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime());
        // Reads today's done-task index from a key that includes the date, so it resets each day.
        // -1 means no task is done yet and the next task is at index 0.
        int finishedIndex = SPHelper.getInstance().getInt("SP_RESERVOIR_TASK_DONE_INDEX_" + todayDateStr, -1);
        // Parses the task list from the policy's JSON. An empty or null list returns false, so the
        // non-reservoir labels are used.
        List<AdReservoirData> taskList = JSON.parseArray(currBundle.getString("param_tts_reservoir_task", ""), AdReservoirData.class);
        if (taskList == null || taskList.size() == 0) {
            LOG.W("ReservoirManager", "updateReservoirModeBtnText: 任务列表为空，返回false");
            return false;
        }
        boolean taskFinished = false;
        // All tasks are done once the index reaches the last position. For example, with 3 tasks
        // an index of 2 or more counts as finished, while -1, 0 or 1 do not.
        if (finishedIndex < (taskList.size() - 1)) {
            taskFinished = false;
        } else {
            taskFinished = true;
        }
        if (taskFinished) {
            watchVideoText = "看视频领免费时长";
            return true;
        } else {
            long limit = currBundle.getInt("param_tts_entrance_title_limit", 0);
            long vipRemainingMillis = getVipRemainingMillis();
            // The next task is offered only while the remaining privilege time is under the limit.
            // For example, a limit of 20 minutes means under 1,200,000 ms.
            if (vipRemainingMillis < limit * 60 * 1000) {
                AdReservoirData reservoirData = taskList.get(finishedIndex + 1);
                if (reservoirData == null) {
                    LOG.E("ReservoirManager", "updateReservoirModeBtnText: 当前任务数据为空，返回false");
                    return false;
                }
                // The offered minutes are the base reward plus the extra reward. Ad type 0 is
                // labelled as a video, and any other type as news.
                int gainMinutes = reservoirData.getBaseRewardVal() + reservoirData.getAddRewardVal();
                String suffixLabel;
                if (reservoirData.getAdType() == 0) {
                    suffixLabel = "视频";
                } else {
                    suffixLabel = "资讯";
                }
                watchVideoText = "看" + suffixLabel + "领取" + gainMinutes + "分钟";
                return true;
            } else {
                // Works out how many more minutes must be listened to. For example, 25 minutes
                // remaining with a limit of 20 gives 25 - 20 + 1 = 6 minutes.
                long totalListenMinutes = vipRemainingMillis / (60 * 1000);
                watchVideoText = "听书" + ((totalListenMinutes - limit) + 1) + "分钟后可继续做任务";
                return true;
            }
        }
    }

    /**
     * Colors only the highlight part, from the end of the prefix to the end of the text. Flag 17
     * is SPAN_INCLUSIVE_EXCLUSIVE.
     */
    private static SpannableString buildHighlightText(String prefix, String highlight) {
        SpannableString spannable = new SpannableString(prefix + highlight);
        spannable.setSpan(new ForegroundColorSpan(0xFFFF900D), prefix.length(), spannable.length(), 17);
        return spannable;
    }

    private boolean isDialogShowing() {
        Dialog dialog = this.dialog;
        return dialog != null ? dialog.isShowing() : false;
    }

    public long getVipRemainingMillis() {
        return PrivilegeManager.getInstance().getRemainingMillis();
    }

    /**
     * When not ready it shows a wait toast and returns false, so the dialog stays open. When ready
     * it passes the unlock row to the external listener, which runs the video flow, and returns
     * true even if no listener is set.
     */
    private boolean tryPlayVideoAd() {
        if (!isVoicePlayReady()) {
            APP.showToast("视频准备中，请稍后再来～～");
            return false;
        }
        if (clickListener != null) {
            clickListener.onClick(getUnlockRow());
        }
        return true;
    }

    /**
     * Ready means a policy exists and the wait is over; isAdEnabled adds no condition here.
     */
    private boolean isVoicePlayReady() {
        return getPlayBundle() != null && isAdEnabled() && (hasUnlock);
    }

    /**
     * Stops with a network-error toast when offline. Otherwise it asks the ad proxy to open the
     * third wall with bottom animations and this scene.
     */
    private void openAdWall3() {
        if (NetUtil.isNetInvalid()) {
            APP.showToast(R.string.net_error_retry_tips);
            return;
        }
        Proxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("inBottomAnim", true);
        bundle.putBoolean("outBottomAnim", true);
        bundle.putString("scene", "听书时长解锁");
        bundle.putString("show_position", "AD_FLOW_WALL");
        if (adProxy != null) {
            bundle.putString("transact_command", "command_start_ad_wall3");
            adProxy.transact(bundle, null);
        }
    }

    /**
     * The content view is built before the old dialog is dismissed. Building it rebinds
     * unlockButton and refreshes its text.
     */
    private void showAdWallDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        builder.setView(createDialogView());
        if (dialog != null && dialog.isShowing()) {
            dismissDialog();
        }
        dialog = builder.create();
        // The dialog does not close on an outside touch, and the key listener consumes Back. That
        // leaves the close button or an action button as the ways to close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // On each show it reports both a wall entrance event and a video entrance event, each with
        // style 1.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                EventBuild build = EventBuild.createEventBuild();
                build.set_entrance("AD_FLOW_WALL");
                build.set_style1(String.valueOf(1));
                ADEvent.adEvent2AdWallEntrance(build);
                EventBuild build2 = EventBuild.createEventBuild();
                build2.set_entrance("VIDEO_LISTEN_UNLOCK");
                build2.set_style1(String.valueOf(1));
                ADEvent.adEvent2VideoEntrance(build2);
            }
        });
        dialog.show();
    }

    /**
     * Uses adWallRewardMinutes, so it reads as 0 minutes until the policy supplies a value.
     */
    private String buildAdWallBtnText() {
        return "看视频解锁" + adWallRewardMinutes + "分钟";
    }

    private View createDialogView() {
        View contentView = View.inflate(getContext(), R.layout.dialog_video_ad_wall, null);
        NightShadowLinearLayout dialogRoot = (NightShadowLinearLayout) contentView.findViewById(R.id.Id_dialog_content_root);
        dialogRoot.setCorners(Util.dipToPixel4(12.0F), 15);
        dialogRoot.setBackgroundResource(R.drawable.bg_dialog_layout_corners_12dp);
        final ImageView closeBtn = (ImageView) contentView.findViewById(R.id.Id_dialog_close_iv);
        Util.setNightModeImageResource(closeBtn, PluginRely.getEnableNight());
        final TextView titleView = (TextView) contentView.findViewById(R.id.Id_dialog_title_tv);
        final TextView subtitleView = (TextView) contentView.findViewById(R.id.Id_dialog_content_tv);
        final TextView hintView = (TextView) contentView.findViewById(R.id.Id_dialog_content_tip);
        final TextView btnWatchAdWall = (TextView) contentView.findViewById(R.id.Id_dialog_btn_watch_ad_wall);
        unlockButton = (TextView) contentView.findViewById(R.id.Id_dialog_btn_watch_ad);
        int rewardMin = AdUtil.getAdWallRewardCount(adWallBundle);
        // The subtitle shows the larger reward. For example, a wall reward of 20 and a video
        // reward of 30 highlight 30 minutes, while the wall button still offers 20.
        int earnMinutes = Math.max(rewardMin, adWallRewardMinutes);
        titleView.setText("看一段广告，领取更多听书时长");
        subtitleView.setText(buildHighlightText("免费解锁", earnMinutes + "分钟"));
        btnWatchAdWall.setText("看资讯解锁" + rewardMin + "分钟");
        // In replace mode the wall button shows the policy text and a third-wall entrance event is
        // reported.
        if (replaceAdWall) {
            EventBuild build = EventBuild.createEventBuild();
            build.set_scene("听书时长解锁");
            build.set_entrance("AD_FLOW_WALL");
            ADEvent.adEvent2AdWall3Entrance(build);
            btnWatchAdWall.setText(adWallBtnText);
        }
        // Fills in the video button's text and colors even though the dialog is not shown yet.
        updateTimerCardText(false);
        btnWatchAdWall.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), ConstraintColor.Companion.getPrimary().getColor()));
        btnWatchAdWall.setTextColor(ConstraintColor.Companion.getTextAccent().getColor());
        View.OnClickListener clickListener = new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Close always dismisses. The video button dismisses only when the video flow
                // started. The wall button opens the matching wall and then dismisses.
                if (closeBtn == v) {
                    dismissDialog();
                } else if (unlockButton == v) {
                    if (tryPlayVideoAd()) {
                        dismissDialog();
                    }
                } else if (btnWatchAdWall == v) {
                    if (replaceAdWall) {
                        openAdWall3();
                    } else {
                        startAdWall();
                    }
                    dismissDialog();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        btnWatchAdWall.setOnClickListener(clickListener);
        unlockButton.setOnClickListener(clickListener);
        closeBtn.setOnClickListener(clickListener);
        return contentView;
    }

    /**
     * Dismiss errors are swallowed, and the finally block always drops the reference, so a later
     * isDialogShowing returns false.
     */
    private void dismissDialog() {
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
     * Needs a stored wall bundle, otherwise it does nothing. Replies may arrive off the UI thread,
     * so view and state updates are posted to it.
     */
    private void startAdWall() {
        Bundle bundle = adWallBundle;
        if (bundle != null) {
            AdUtil.startAdWall("VIDEOUNLOCKTIME_GGQ", bundle, new Callback() {
                @Override
                public void onReply(Bundle bundle, Object... objects) {
                    if (bundle == null) {
                        return;
                    }
                    String command = bundle.getString("listen_ad_wall_gain_ad_wall_reward_command_2");
                    // A reward-count reply reloads the wall state without sending exposure events.
                    if ("listen_ad_wall_gain_ad_wall_reward_command_reward_count".equals(command)) {
                        PluginRely.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadAdWallState(false);
                            }
                        });
                    }
                    // Only a granted reward refreshes the privilege state; any other reply stops
                    // here.
                    boolean adReward = bundle.getBoolean("listen_ad_wall_gain_ad_wall_reward_command");
                    if (!adReward) {
                        return;
                    }
                    PluginRely.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PrivilegeManager.getInstance().refreshVipState();
                        }
                    });
                }
            });
        }
    }

    /**
     * Asks whether the wall should show and derives the wall flags, the event style and the
     * free-time label from the answer. It then redraws, and may report exposure events. A null
     * reply counts as not shown.
     */
    private void loadAdWallState(final boolean reportEvent) {
        AdUtil.judgeShowAdWall("VIDEOUNLOCKTIME_GGQ", new Callback() {
            @Override
            public void onReply(final Bundle bundle, Object... objects) {
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean showAdWall2 = bundle != null && bundle.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
                        int sceneType = bundle == null ? 0 : bundle.getInt("param_entrance_type", 0);
                        if (showAdWall2) {
                            adWallBundle = bundle;
                        }
                        adWallAvailable = showAdWall2;
                        // Truth table. Not available: replaced becomes true, then stays true only
                        // if a policy exists, and the style is 2. Available with entrance type 2
                        // and a policy: style 1, choice dialog. Available otherwise: style 2,
                        // direct wall.
                        if (adWallAvailable) {
                            adWallReplaced = (sceneType == 2);
                        } else {
                            adWallReplaced = true;
                        }
                        if (adWallReplaced) {
                            adWallReplaced = getPlayBundle() != null;
                        }
                        if (adWallAvailable && adWallReplaced) {
                            adWallEventStyle = 1;
                            int count = AdUtil.getAdWallRewardCount(bundle);
                            // The free-time label uses the larger of the wall reward and the video
                            // reward. For example, 10 and 15 give "免费领15分钟".
                            count = Math.max(count,adWallRewardMinutes);
                            freeTimeText = "免费领" + count + "分钟";
                        } else if (adWallAvailable) {
                            adWallEventStyle = 2;
                            int newsCount = AdUtil.getAdWallRewardCount(bundle);
                            freeTimeText = "看资讯加" + newsCount + "分钟";
                        } else {
                            adWallEventStyle = 2;
                        }
                        updateVideoBtn();
                        refreshTimerCard();
                        // Stores the chosen style in the kept wall bundle so that later wall
                        // starts carry it.
                        if(adWallBundle != null){
                            adWallBundle.putInt("param_ad_wall_event_style1", adWallEventStyle);
                        }
                        // Events go out only for exposure calls, with the header test enabled and
                        // the card visible. A single branch picks the entrance event, and the VIP
                        // button exposure is always added.
                        if (reportEvent && ABTestUtil.showTTSNewHeader()) {
                            if (timerGroup.getVisibility() == View.VISIBLE) {
                                if (replaceAdWall) {
                                    EventBuild build = EventBuild.createEventBuild();
                                    build.set_entrance("AD_FLOW_WALL");
                                    build.set_scene("听书时长解锁");
                                    ADEvent.adEvent2AdWall3Entrance(build);
                                } else if (adWallAvailable && adWallReplaced) {
                                    reportItemExpose(adBtnTag);
                                } else if (adWallAvailable) {
                                    EventBuild build = EventBuild.createEventBuild();
                                    build.set_entrance("VIDEOUNLOCKTIME_GGQ");
                                    build.set_style1(String.valueOf(2));
                                    ADEvent.adEvent2AdWallEntrance(build);
                                    reportItemExpose(newsBtnTag);
                                } else {
                                    EventBuild build = EventBuild.createEventBuild();
                                    build.set_entrance("VIDEO_LISTEN_UNLOCK");
                                    build.set_style1(String.valueOf(2));
                                    ADEvent.adEvent2VideoEntrance(build);
                                    reportItemExpose(videoBtnTag);
                                }
                                reportItemExpose(vipBtnTag);
                            }
                        }
                    }
                });
            }
        });
    }

    private String freeTimeText = "";

    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateVideoBtn() {
        if (unlockTimeText == null) {
            LOG.E("ReservoirManager", "updateVideoBtn: mTvUnlockTimeBtn is null，无法更新文案");
            return;
        }
        String finalText = "";
        int iconTint = -1;
        Drawable iconDrawable = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_light);

        Bundle playBundle = getPlayBundle();

        // Reservoir text is recomputed on every redraw. Without a policy the previous result is
        // kept.
        if (playBundle != null) {
            reservoirTextShown = updateReservoirBtnText(playBundle);
        }
        if (!reservoirTextShown) {
            // Style 2 shows the countdown while locked and the ready text otherwise, and dims
            // while locked.
            if (unlockType == 2) {
                String finalTextInner = (!hasUnlock && isAdEnabled()) ? watchVideoTextBackup : watchVideoText;
                if (!hasUnlock) {
                    iconDrawable = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_gray);
                    iconTint = 0x4DFFFFFF;
                }
                finalText = finalTextInner;
            } else {
                // Replace mode shows its policy text first. Either wall mode shows the free-time
                // label. Otherwise the video label applies, with the countdown while locked.
                if (replaceAdWall) {
                    finalText = adWallBtnText;
                } else if (adWallAvailable && adWallReplaced) {
                    finalText = freeTimeText;
                } else if (adWallAvailable) {
                    finalText = freeTimeText;
                } else {
                    finalText = (!hasUnlock && isAdEnabled()) ? watchVideoTextBackup : watchVideoText;
                    if (!hasUnlock) {
                        iconDrawable = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_gray);
                        iconTint = 0x4DFFFFFF;
                    }
                }
                // Without a policy the row is dimmed even when its text says otherwise.
                if (!isAdEnabled() || getPlayBundle() == null) {
                    iconDrawable = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_gray);
                    iconTint = 0x4DFFFFFF;
                }
            }
        } else {
            finalText = watchVideoText;
        }

        iconDrawable.setBounds(0, strokePx, arrowPaddingPx, arrowPaddingPx + strokePx);

        unlockTimeText.setText(finalText);
        unlockTimeText.setTextColor(iconTint);
        arrowIcon.setImageDrawable(iconDrawable);
    }

    /**
     * Returns true unconditionally, so every check that calls it depends only on its other
     * operands.
     */
    public boolean isAdEnabled() {
        return true;
    }

    /**
     * Builds every child in code and gives each an id, because later constraints, and the group
     * below, refer to views by these ids.
     */
    private void initViews(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding16px = Util.dipToPixel2(16);
        int padding14px = Util.dipToPixel2(14);
        int padding20px = Util.dipToPixel2(20);
        int padding12px = Util.dipToPixel2(12);
        Util.dipToPixel2(21);
        setPadding(padding12px, 0, padding12px, 0);

        //封面
        coverView = new BookCornersView(context);
        coverView.setId(R.id.id_iv_cover);
        coverView.setRoundEnabled(true);
        coverView.setCorners(Util.dipToPixel2(4), 15);
        LayoutParams coverParams = new LayoutParams(coverWidthPx, coverHeightPx);
        coverParams.startToStart = LayoutParams.PARENT_ID;
        coverParams.topToTop = LayoutParams.PARENT_ID;
        addView(coverView, coverParams);

        //标题容器
        titleContainer = new LinearLayout(getContext());
        titleContainer.setId(R.id.id_chapter_title_container);
        titleContainer.setOrientation(LinearLayout.VERTICAL);
        LayoutParams titleContainerParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleContainerParams.startToEnd = R.id.id_iv_cover;
        titleContainerParams.topToTop = R.id.id_iv_cover;
        titleContainerParams.endToStart = R.id.listen_add_bkshelf;
        titleContainerParams.leftMargin = padding12px;
        titleContainerParams.rightMargin = padding12px;
        addView(titleContainer, titleContainerParams);

        //章节标题
        chapterTitleView = new LineTextView(context) {
            @Override
            public boolean isSelected() {
                return true;
            }
        };
        chapterTitleView.setMaxLines(1);
        chapterTitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        chapterTitleView.setMarqueeRepeatLimit(-1);
        chapterTitleView.setSingleLine();
        chapterTitleView.requestFocus();
        chapterTitleView.setFocusableInTouchMode(true);
        chapterTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        chapterTitleView.setIncludeFontPadding(false);
        chapterTitleView.setTextColor(0xE5FFFFFF);
        ViewGroup.LayoutParams chapterTitleParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleContainer.addView(chapterTitleView, chapterTitleParams);

        bookNameView = new TextView(context);
        bookNameView.setTextColor(getResources().getColor(R.color.color_B3FFFFFF));
        bookNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        bookNameView.setSingleLine();
        bookNameView.setEllipsize(TextUtils.TruncateAt.END);
        bookNameView.setIncludeFontPadding(false);
        Drawable drawable = getResources().getDrawable(R.drawable.title_right_arrow_ic);
        // The arrow's bounds start 4 dp in, which leaves a gap between the book name and the
        // arrow.
        drawable.setBounds(Util.dipToPixel2(4), 0, drawable.getMinimumWidth() + Util.dipToPixel2(4), drawable.getMinimumHeight());
        bookNameView.setPadding(0, 2, Util.dipToPixel2(2), Util.dipToPixel2(3));
        bookNameView.setCompoundDrawables(null, null, drawable, null);
        LinearLayout.LayoutParams bookNameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bookNameParams.topMargin = Util.dipToPixel2(8);
        titleContainer.addView(bookNameView, bookNameParams);

        //加入书架
        addShelfBtn = new TextView(context);
        addShelfBtn.setId(R.id.listen_add_bkshelf);
        addShelfBtn.setText("加入书架");
        addShelfBtn.setTextColor(0xFFFFFFFF);
        addShelfBtn.setGravity(Gravity.CENTER);
        addShelfBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int addShelfPadding = Util.dipToPixel2(13);
        addShelfBtn.setPadding(addShelfPadding, 0, addShelfPadding, 0);
        addShelfBtn.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(16), 0x26FFFFFF));
        LayoutParams addShelfBtnParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Util.dipToPixel2(32));
        addShelfBtnParams.topToTop = R.id.id_iv_cover;
        addShelfBtnParams.bottomToBottom = R.id.id_iv_cover;
        addShelfBtnParams.endToEnd = LayoutParams.PARENT_ID;
        addView(addShelfBtn, addShelfBtnParams);

        timeVipLayout = new ConstraintLayout(getContext());
        timeVipLayout.setId(R.id.time_and_vip_layout);
        LayoutParams timeAndVipLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        timeAndVipLayoutParams.startToStart = LayoutParams.PARENT_ID;
        timeAndVipLayoutParams.endToEnd = LayoutParams.PARENT_ID;
        timeAndVipLayoutParams.topToBottom = R.id.id_iv_cover;
        addView(timeVipLayout, timeAndVipLayoutParams);

        View dividerView = new View(getContext());
        dividerView.setId(R.id.divider);
        LayoutParams dividerParams = new LayoutParams(0, padding20px);
        dividerParams.startToStart = LayoutParams.PARENT_ID;
        dividerParams.endToEnd = LayoutParams.PARENT_ID;
        dividerParams.topToTop = LayoutParams.PARENT_ID;
        timeVipLayout.addView(dividerView, dividerParams);

        View cardBg = new View(getContext());
        cardBg.setId(R.id.card_bg);
        cardBg.setBackgroundDrawable(Util.getShapeRoundBg(0,0,Util.dipToPixel2(12),getContext().getResources().getColor(R.color.color_26FFFFFF)));
        LayoutParams cardBgParams = new LayoutParams(0, Util.dipToPixel2(86));
        cardBgParams.startToStart = LayoutParams.PARENT_ID;
        cardBgParams.endToEnd = LayoutParams.PARENT_ID;
        cardBgParams.topToBottom = R.id.divider;
        timeVipLayout.addView(cardBg, cardBgParams);

        TextView tvListenTime = new TextView(getContext());
        tvListenTime.setId(R.id.id_time);
        tvListenTime.setTextColor(Color.WHITE);
        tvListenTime.setGravity(Gravity.CENTER);
        tvListenTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tvListenTime.setSingleLine();
        tvListenTime.setEllipsize(TextUtils.TruncateAt.END);
        tvListenTime.getPaint().setFakeBoldText(true);
        LayoutParams timeParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        timeParams.startToStart = R.id.card_bg;
        timeParams.endToEnd = R.id.card_bg;
        timeParams.topToTop = R.id.card_bg;
        timeParams.topMargin = padding14px;
        timeParams.leftMargin = padding16px;
        timeParams.rightMargin = padding16px;
        timeVipLayout.addView(tvListenTime,timeParams);
        timeText = tvListenTime;

        TextView tvGiftListenTime = new TextView(getContext());
        tvGiftListenTime.setVisibility(GONE);
        tvGiftListenTime.setId(R.id.id_listen_time_pop);
        tvGiftListenTime.setGravity(Gravity.CENTER);
        tvGiftListenTime.setTextColor(Color.BLACK);
        tvGiftListenTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        tvGiftListenTime.setSingleLine();
        tvGiftListenTime.setEllipsize(TextUtils.TruncateAt.END);
        tvGiftListenTime.setPadding(timerPopPaddingPx,timerPopPaddingVPx,timerPopPaddingPx,timerPopPaddingVPx);
        tvGiftListenTime.getPaint().setFakeBoldText(true);
        tvGiftListenTime.setIncludeFontPadding(false);
        LayoutParams giftTimeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        giftTimeParams.endToEnd = R.id.card_bg;
        giftTimeParams.topToTop = R.id.card_bg;
        giftTimeParams.rightMargin = rightMarginPx;
        giftTimeParams.topMargin = topMarginPx;
        timeVipLayout.addView(tvGiftListenTime,giftTimeParams);
        timerPopText = tvGiftListenTime;

        LinearLayout llContainer = new LinearLayout(getContext());
        llContainer.setId(R.id.id_container);
        llContainer.setOrientation(LinearLayout.HORIZONTAL);
        llContainer.setGravity(Gravity.CENTER);
        LayoutParams containerParams = new LayoutParams(0,Util.dipToPixel2(56));
        containerParams.startToStart = R.id.card_bg;
        containerParams.endToEnd = R.id.card_bg;
        containerParams.topToBottom = R.id.id_time;
        containerParams.leftMargin=startMarginPx;
        containerParams.rightMargin=startMarginPx;
        timeVipLayout.addView(llContainer,containerParams);
        timerCardLayout = llContainer;

        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        rowParams.weight = 1;
        timerCardLayout.addView(row,rowParams);
        unlockRow = row;

        TextView tvUnlockTimeDesc = new TextView(getContext());
        tvUnlockTimeDesc.setTextColor(Color.WHITE);
        tvUnlockTimeDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        tvUnlockTimeDesc.setSingleLine();
        tvUnlockTimeDesc.setEllipsize(TextUtils.TruncateAt.END);
        // Starts with the default label. The first updateVideoBtn call replaces it with the
        // computed text.
        tvUnlockTimeDesc.setText(watchVideoText);
        tvUnlockTimeDesc.setMaxEms(9);
        tvUnlockTimeDesc.setGravity(Gravity.CENTER);
        row.addView(tvUnlockTimeDesc,new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
        unlockTimeText = tvUnlockTimeDesc;

        ImageView ivArrow = new ImageView(getContext());
        ivArrow.setImageResource(R.drawable.ic_tts_unlock_arrow_light);
        ivArrow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
                padding12px, padding12px);
        arrowIcon = ivArrow;
        row.addView(ivArrow,arrowParams);


        //分割线
        View dividerView1 = new View(getContext());
        dividerView1.setId(R.id.divider_1);
        LayoutParams dividerParams1 = new LayoutParams(0, padding12px);
        dividerParams1.startToStart = LayoutParams.PARENT_ID;
        dividerParams1.endToEnd = LayoutParams.PARENT_ID;
        dividerParams1.topToBottom = R.id.card_bg;
        timeVipLayout.addView(dividerView1, dividerParams1);

        View dividerView2 = new View(getContext());
        dividerView2.setId(R.id.divider_rl_2);
        LayoutParams dividerParams2 = new LayoutParams(0, padding12px);
        dividerParams2.startToStart = LayoutParams.PARENT_ID;
        dividerParams2.endToEnd = LayoutParams.PARENT_ID;
        dividerParams2.topToBottom = R.id.id_vip_rl;
        timeVipLayout.addView(dividerView2, dividerParams2);

        // Setting this group's visibility shows or hides the card background, time text, gift
        // badge, row container and lower divider together.
        Group timerCardGroup = new Group(getContext());
        LayoutParams groupParams = new LayoutParams(0, 0);
        groupParams.startToStart = LayoutParams.PARENT_ID;
        groupParams.topToTop = LayoutParams.PARENT_ID;
        timerCardGroup.setReferencedIds(new int[]{ R.id.card_bg, R.id.id_time, R.id.id_listen_time_pop, R.id.id_container, R.id.divider_1 });
        timeVipLayout.addView(timerCardGroup, groupParams);
        timerGroup = timerCardGroup;
    }

    /**
     * Instance field initializers run before the constructor body, so initViews already sees these
     * pixel values.
     */
    int arrowPaddingPx = Util.dipToPixel2(12);

    public int getCoverHeightPx() {
        return coverHeightPx;
    }

    private static final int coverWidthPx = Util.dipToPixel2(52);
    private static final int coverHeightPx = Util.dipToPixel2(52);

    int dividerMarginPx = Util.dipToPixel2(44);
    int rightMarginPx = Util.dipToPixel2(24);
    int startMarginPx = Util.dipToPixel2(18);
    int topMarginPx = Util.dipToPixel2(26);
    int timerPopMarginPx = Util.dipToPixel2(10);
    int timerPopPaddingPx = Util.dipToPixel2(8);
    int timerPopPaddingVPx = Util.dipToPixel2(4);
    int strokePx = Util.dipToPixel2(1);

    public Group getTimerGroup() {
        return timerGroup;
    }

    /**
     * Sends a "get_Item" event with fixed position, content and block fields, plus the button name
     * and the current book id. JSON errors are printed and ignored.
     */
    public void reportItemExpose(String buttonName) {
        try {
            JSONObject data = new JSONObject();
            data.put("position", "TTS听书");
            data.put("content", "听书业务");
            data.put("block", "item");
            data.put("button", buttonName);
            data.put("item_id", PluginRely.getTTSListenBookId());
            MineRely.sensorsTrack("get_Item", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload as reportItemExpose but sent as "click_Item".
     */
    public void reportItemClick(String buttonName) {
        try {
            JSONObject data = new JSONObject();
            data.put("position", "TTS听书");
            data.put("content", "听书业务");
            data.put("block", "item");
            data.put("button", buttonName);
            data.put("item_id", PluginRely.getTTSListenBookId());
            MineRely.sensorsTrack("click_Item", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the wall state with exposure reporting. For reservoir books it also checks the group
     * 100 ms later, on the UI thread, and reports the entrance exposure if the group is visible
     * then.
     */
    public void onExposeTimer() {
        loadAdWallState(true);
        if (ReservoirManager.isSupportReservoir(getPlayBundle())) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    LOG.D("zzzzz", "onExpose groupTimerCard.getVisibility() == View.VISIBLE:" + (timerGroup.getVisibility() == View.VISIBLE));
                    if (timerGroup.getVisibility() == View.VISIBLE) {
                        LOG.D("zzzzz", "TTSPlayerPresenter.curChapterIdExpose:" + TTSPlayerPresenter.curChapterIdExpose);
                        String chapterId = TextUtils.isEmpty(TTSPlayerPresenter.curChapterIdExpose) ?
                                String.valueOf(voicePlay.chapterId) : TTSPlayerPresenter.curChapterIdExpose;
                        ReservoirManager.onEntranceEvent(
                                "get_audiobookstts_content",
                                "商业化入口",
                                getPlayBundle(),
                                voicePlay.bookName,
                                voicePlay.bookId,
                                chapterId
                        );
                    }
                }
            }, 100L);
        }
    }

    private String getRemainingFreeLabel() {
        return "剩余免费时长";
    }

    /**
     * A null item is ignored. The item is stored before updateUnlockState, which reads its ids and
     * names. The countdown is started twice, but each start cancels the last, so only one timer
     * runs.
     */
    public void setVoicePlay(TTSPlayPage.VoicePlay item) {
        if (item == null) {
            return;
        }
        this.voicePlay = item;
        chapterTitleView.setText(voicePlay.chapterName);
        bookNameView.setText(voicePlay.bookName);
        // Remaining free time is formatted as a clock string for updateCountdownText, which
        // expects three colon-separated parts.
        String time = TimeFormatter.formatClock(voicePlay.remainFreeTime).toString();
        updateUnlockState(voicePlay.isShowTimer,time);
        updateShelfState(voicePlay);
        startUnlockCountdown();
    }

    /**
     * Caches the first non-null bundle. While it is null, every call asks RewardVideoHelper again.
     */
    private Bundle getPlayBundle(){
        // The cache is assigned only here and never cleared, so the first non-null policy stays
        // for the life of this view.
        if (bundleCache == null) {
            bundleCache = RewardVideoHelper.getTtsVideoUnlockData();
        }
        return bundleCache;
    }
}
