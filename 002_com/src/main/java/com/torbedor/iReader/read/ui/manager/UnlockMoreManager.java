/*
 * Decides whether a chapter lock applies to the current reader, and runs the "watch one more"
 * rewarded-video unlock dialog. Lock settings are copied from a RewardVideoHelper bundle into one
 * reused LockConfig. canUnlockChapter weighs those settings against VIP state, TTS playback,
 * today's reading time, a per-day usage count kept in SPHelperTemp and a measured ECPM value. show
 * builds the dialog, playRewardVideo plays a video through the ad proxy, and a completed watch
 * leads to unlockByRewardVideo, which either keeps the dialog open for another round or closes it.
 * setReadTimeTask must be called before updateArpu or canUnlockChapter, because both read
 * readTimeTask directly.
 */
package com.torbedor.iReader.read.ui.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.dj.qinxian.privilege.AppVipHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.ad.video.RewardVideoHelper;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.core.valviVio.bean.LockConfig;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.ui.ReaderUnlockDialog;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetTypeUtil;

import java.lang.ref.WeakReference;

/**
 * 章节锁配置判断，以及“再看一个”激励视频解锁弹窗管理
 */
public class UnlockMoreManager {

    public static final String UNLOCK_MORE_TAG = "unlock_more";
    public static final int BOOK_TYPE_ALL = 0;
    public static final int BOOK_TYPE_FREE = 1;
    public static final int BOOK_TYPE_PAID = 2;

    /**
     * Single shared instance, created eagerly. The private constructor makes getInstance the only
     * way to reach it, so every field below is state shared by all callers.
     */
    private static UnlockMoreManager INSTANCE = new UnlockMoreManager();

    /**
     * Reset to 0 by show, set to 1 when the dialog appears, then raised by one for each successful
     * unlock that keeps the dialog open; canContinuousWatch compares it with the configured
     * maximum.
     */
    private int continuousWatchCount;                  // 连续观看次数
    private LockConfig lockConfig;                     // 锁配置
    private WeakReference<Activity> activityRef;       // activity弱引用
    private ReaderUnlockDialog dialog;

    /**
     * Reward amount per elapsed ARPU window, as computed by updateArpu; it stays 0 until the first
     * window closes and is cleared by reset.
     */
    private float ecpmValue;                    // 最新的ecpm值
    /**
     * Reading duration reported when the last ARPU window closed; reset sets it to 0, so the next
     * window is measured from the start.
     */
    private long lastArpuCheckTime;             // 最后一次ARPU检测时间
    private ReadDuration readTimeTask;          // 当前用户读书的时间

    private boolean isSpecialBook;              // 是否是权益书籍

    private UnlockMoreManager() {
    }

    /**
     * When no bundle is available the current config is left untouched, so a config loaded earlier
     * survives a missing bundle; otherwise every field of the one reused object is overwritten.
     * intervalTime falls back to -1 when absent, which getIntervalTime turns into its 300 default.
     */
    private void loadLockConfig() {
        Bundle bundle = RewardVideoHelper.getVideoUnlockData();
        if (bundle != null) {
            if (lockConfig == null) {
                lockConfig = new LockConfig();
            }
            lockConfig.setReadTime(bundle.getLong("readTime"));
            lockConfig.setStartChapterId(bundle.getInt("startChapterId"));
            lockConfig.setIntervalTime(bundle.getInt("intervalTime", -1));
            lockConfig.setId(bundle.getString("id", ""));
            lockConfig.setBookType(bundle.getInt("supportBookType"));
            lockConfig.setArpuShow(bundle.getBoolean("arpuShow"));
            lockConfig.setArpuTime(bundle.getInt("arpuTime"));
            lockConfig.setArpuMinValue(bundle.getFloat("arpuMinValue"));
            lockConfig.setArpuDailyFrequency(bundle.getInt("arpuDailyFrequency"));
        }
    }

    //播放激励视频，解锁对应章节
    private void unlockByRewardVideo(int unlockLastChapterCount) {
        // The position id comes from the current tactic bundle; without a bundle an empty id is
        // passed on.
        Bundle bundle = RewardVideoHelper.fetchVideoUnlockAndTactic();
        String positionId = "";
        if (bundle != null) {
            positionId = bundle.getString("param_extra_reward_video_unlock_chapter_id");
        }
        VideoAdHelper.showUnlockVideo(positionId, unlockLastChapterCount, "VIDEOUNLOCKAND", new VideoAdHelper.VideoAdCallback() {
            @Override
            public void onSuccess(int chapterCount) {
                // On success the dialog either stays up with a refreshed chapter count, when
                // another round is allowed, or closes and reports the total. Example with a
                // maximum of 3: the dialog opens at count 1 and successes move it to 2 and then 3;
                // the next success finds 3 >= 3 and dismisses.
                if (canContinuousWatch()) {
                    continuousWatchCount++;
                    if (dialog != null && dialog.isShowing()) {
                        dialog.onUnlockSuccess(chapterCount);
                        dialog.setRewardChapterNums(getRewardChapterNums());
                    }
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    PluginRely.showToast("已成功解锁" + chapterCount + "章");
                }
            }

            @Override
            public void onFail(int code, String error) {
                PluginRely.showToast("解锁失败");
            }
        });
    }

    //播放激励视频,手动播放激励视频
    private void playRewardVideo(Activity activity, final int unlockLastChapterCount) {
        // Checked before any proxy work, so nothing is sent while offline; a missing proxy also
        // ends the call without feedback.
        if (!NetTypeUtil.isNetworkAvailable()) {
            PluginRely.showToast("当前无网络！");
            return;
        }
        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle in = new Bundle();
            in.putString("transact_command", "show_video");
            in.putString("reward_video_position", "VIDEOFREE");
            in.putString("param_video_tactic_pos", "VIDEOUNLOCKAND_MORE");
            in.putString("param_source", "VIDEOUNLOCKAND_MORE");
            proxy.transact(in, new Callback() {
                // Shared between the proxy callbacks: the reward callback stores the outcome and
                // the later dismiss callback acts on it. A dismiss that arrives without a positive
                // reward callback is treated as an unfinished watch.
                private boolean rewardResult;

                @Override
                public void onReply(Bundle bundle, Object... args) {
                    if (RewardVideoHelper.isRewardCallback(bundle)) {
                        rewardResult = bundle.getBoolean("reward_video_result");
                    } else if (RewardVideoHelper.isCallbackType(bundle, "param_video_callback_dismiss")) {
                        bundle.getFloat("param_video_reward_ecpm");
                        if (rewardResult) {
                            unlockByRewardVideo(unlockLastChapterCount);
                        } else {
                            PluginRely.showToast("视频未观看完成，奖励领取失败");
                        }
                    }
                }
            });
        }
    }

    private void resetLockUsedCount() {
        SPHelperTemp.getInstance().setInt("key_ecpm_lock_used_count", 0);
    }

    private int getLockUsedCount() {
        return SPHelperTemp.getInstance().getInt("key_ecpm_lock_used_count", 0);
    }

    public static UnlockMoreManager getInstance() {
        return INSTANCE;
    }

    private void logUnlock(String info) {
        LOG.I(UNLOCK_MORE_TAG, info);
    }

    //显示“再看一个”弹窗
    public void show(Activity activity, final int unlockLastChapterCount) {
        // Held weakly so the shared singleton does not keep the activity alive; the unlock click
        // re-reads it and does nothing once it is gone.
        activityRef = new WeakReference<>(activity);

        // Read once here and captured by the unlock click listener, so every round in this dialog
        // uses the count in force when it opened.
        final int rewardChapterNums = getRewardChapterNums();
        continuousWatchCount = 0;

        dialog = new ReaderUnlockDialog(activity, unlockLastChapterCount);
        dialog.setRewardChapterNums(rewardChapterNums);
        dialog.setShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                continuousWatchCount++;
                // 上报
                ADEvent.adEvent2VideoEntrance("VIDEOUNLOCKAND_MORE");
            }
        });
        dialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                continuousWatchCount = 0;
                // The field is cleared only when the dismissed dialog is still the current one, so
                // a dialog replaced by a later show call cannot null out its successor.
                if (UnlockMoreManager.this.dialog == dialog) {
                    UnlockMoreManager.this.dialog = null;
                }
            }
        });
        dialog.setUnlockClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PluginRely.inQuickClick()) {
                    return;
                }
                if (activityRef.get() == null) return;

                playRewardVideo(activityRef.get(), rewardChapterNums);

            }
        });
        dialog.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PluginRely.inQuickClick()) {
                    return;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Closes an ARPU window and derives ecpmValue from the reward amount accumulated since the
     * last reset. The divisor is the number of windows elapsed: with arpuTime 5 a window is 300000
     * ms, so 600000 ms of reading gives 2.0, and an accumulated 8 yields an ecpmValue of 4.
     * Math.max keeps the divisor non-zero when arpuTime is 0. The config is loaded lazily, and the
     * method returns without change if none is available.
     */
    public void updateArpu() {

        long nowTime = readTimeTask.getCurrentDuration();
        long dequeTime = nowTime - lastArpuCheckTime; //上一次到现在的产生时间间隔

        if (lockConfig == null) {
            loadLockConfig();
            if (lockConfig == null) {
                return;
            }
        }

        // An ARPU window closes only after arpuTime minutes of reported reading since the last
        // check; with arpuTime 0 every call after some reading closes one.
        if (dequeTime >= lockConfig.getArpuTime() * 60 * 1000 && dequeTime > 0) {
            lastArpuCheckTime = nowTime;
            //计算ecpm
            float dencpmY2 = dequeTime * 1.0f / (Math.max(lockConfig.getArpuTime(), 1) * 60 * 1000);
            Bundle ecpmBundle = RewardVideoHelper.getEcpmNum("ecpm_mix_page_readend");
            if (ecpmBundle != null) {
                float value = ecpmBundle.getFloat("command_action_get_ecpm_num");
                ecpmValue = value / dencpmY2;
                // Resetting right after the read means the next window counts only rewards earned
                // from this point on.
                RewardVideoHelper.resetEcpm("ecpm_mix_page_readend");
            }
        }
    }


    /**
     * 设置该书是否是权益书籍
     *
     */
    public void setSpecialBook(boolean specialBook) {
        isSpecialBook = specialBook;
    }

    public void setReadTimeTask(ReadDuration readTimeTask) {
        this.readTimeTask = readTimeTask;
    }


    /**
     * 重置
     */
    public void reset() {
        // Restarts ARPU measurement: the next window in updateArpu is measured from zero duration,
        // and the accumulated reward amount is cleared.
        lastArpuCheckTime = 0;
        ecpmValue = 0;
        RewardVideoHelper.resetEcpm("ecpm_mix_page_readend");
    }

    /**
     * Increments the per-day count and stamps the time; canUnlockChapter resets the count when
     * that stamp falls on another day.
     */
    public void recordLockUsed() {
        SPHelperTemp.getInstance().setInt("key_ecpm_lock_used_count", getLockUsedCount() + 1);
        SPHelperTemp.getInstance().setLong("key_ecpm_lock_used_timestamp", System.currentTimeMillis());
    }

    public long getLockUsedTimestamp() {
        return SPHelperTemp.getInstance().getLong("key_ecpm_lock_used_timestamp", 0);
    }

    //判断当前是否支持连续观看
    public boolean canContinuousWatch() {
        // Each check returns false at the first failure and logs why; the tactic bundle is fetched
        // fresh on every call.
        Bundle bundle = RewardVideoHelper.fetchVideoUnlockAndTactic();
        if (bundle == null) {
            logUnlock("不连续观看:未获取到策略信息");
            return false;
        }
        int videoCnt = AdUtil.getVideoTotalRemainCount();
        if (videoCnt <= 0) {
            logUnlock("不连续观看:达到激励视频总次数");
            return false;
        }
        int chapterSwitch = bundle.getInt("param_extra_reward_video_unlock_chapter_switch");
        if (chapterSwitch != 1) {
            logUnlock("不连续观看:配置关闭:" + chapterSwitch);
            return false;
        }
        // A missing maximum reads as 0, so the count is always at least the maximum and no further
        // round is allowed.
        int maxCount = bundle.getInt("param_extra_reward_video_unlock_max_nums");
        if (continuousWatchCount >= maxCount) {
            logUnlock("不连续观看:达到最大连续次数,当前的连续观看次数:" + continuousWatchCount + ",配置的连续观看次数:" + maxCount);
            return false;
        }

        logUnlock("连续观看:,当前的连续观看次数:" + continuousWatchCount + ",配置的连续观看次数:" + maxCount);
        return true;
    }

    /**
     * 用户是否可以展示 再激励一个弹窗
     */
    public boolean canShowRewardDialog() {
        // Same gates as canContinuousWatch minus the consecutive-count limit, so it decides
        // whether the dialog may open at all.
        Bundle bundle = RewardVideoHelper.fetchVideoUnlockAndTactic();
        if (bundle == null) {
            logUnlock("不显示再看一个弹窗:未获取到策略信息");
            return false;
        }
        int videoCnt = AdUtil.getVideoTotalRemainCount();
        if (videoCnt <= 0) {
            logUnlock("不显示再看一个弹窗:达到激励视频总次数");
            return false;
        }
        int chapterSwitch = bundle.getInt("param_extra_reward_video_unlock_chapter_switch");
        if (chapterSwitch != 1) {
            logUnlock("不显示再看一个弹窗:配置关闭:" + chapterSwitch);
            return false;
        }

        logUnlock("显示再看一个弹窗");
        return true;
    }


    //手动模式锁判断
    public int getChapterLockState(int chapterIndex) {
        // Returns 1 for chapters before the configured start chapter and 0 otherwise, or 0 when no
        // config is loaded; with start 10, index 3 gives 1 and index 10 gives 0.
        int state = 0;

        if (lockConfig == null) {
            return state;
        }
        int startChapterIndex = lockConfig.getStartChapterId();
        if (chapterIndex < startChapterIndex) {
            state = 1;
        }

        return state;
    }

    //锁ID
    public String getLockId() {
        if (lockConfig == null) {
            return "";
        }
        return lockConfig.getId();
    }

    //解锁所需阅读时长
    public long getRequiredReadTime() {
        // -1 signals that no config has been loaded.
        if (lockConfig == null) {
            return -1;
        }
        return lockConfig.getReadTime();
    }


    /**
     * 当前章节是否可以被解锁
     *
     * @param chapterIndex 当前章节
     * @param isExternal   是否是外部
     */
    public boolean canUnlockChapter(int chapterIndex, BookItem item, boolean isExternal) {
        // 每次刷新章节解锁的时候,就来获取配置,这样就能实时更新配置
        loadLockConfig();

        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);

        if (item != null) {
            int bookId = item.mBookID;
        }
        // 判断后台配置
        // 后台配置是否生效,只有为true,达到后续的ARPU部分
        boolean lockConfigEffective = lockConfig != null && lockConfig.isValidate();
        if (!lockConfigEffective) {

            if (PluginRely.isDebuggable()) {
                LOG.I("GZGZ_FEE", "章节锁未达客户端条件，因为获取配置无效=" + lockConfig);
            }

            return false;
        }

        // The gates run in a fixed order and the first one that fails returns false: invalid
        // config, external entry, book type, VIP, active TTS, then today's reading time.
        if (isExternal) {
            LOG.I("GZGZ_FEE",
                    "章节锁未达客户端条件，因为外部条件过来需要解锁，如从TTS(有特权或TTS 特权)按钮进来");
            return false;
        }

        // 图书类型判断，既是0-所有图书开启，1-免费图书开启，2-付费图书开启
        int bookType = lockConfig.getBookType();
        // isSpecialBook serves as the book category here: type 2 requires it, type 1 rejects it,
        // and any other value accepts both.
        if (bookType == 2) {//付费图书判断
            if (!isSpecialBook) {
                return false;
            }
        } else if (bookType == 1) {//免费图书判断
            if (isSpecialBook) {
                return false;
            }
        } //全部图书不判断

        // 准入条件
        if (AppVipHelper.getInstance().isVip(false)) {
            //isVipPrivilege = true 代表 有赠送  有购买  有解锁章节的特权
            if (PluginRely.isDebuggable()) {
                LOG.I("GZGZ_FEE", "章节锁未达客户端条件，因为 赠送 或 购买 或 解锁类型 vip特权中");
            }
            return false;
        }

        String bookId = item == null ? "" : item.mFile;
        // Without a book item, an empty file name and id 0 are passed to the TTS check.
        boolean playing = TtsPlayerHelper.isPlaying(bookId, item == null ? 0 : item.mBookID);
        if (playing) {
            if (PluginRely.isDebuggable()) {
                LOG.I("GZGZ_FEE", "章节锁未达客户端条件，因为TTS播放中");
            }
            return false;
        }

        // 单位 秒
        long readTime = readTimeTask.getTodayReadDuration() / 1000;

        // Strict comparison in seconds: with a required 600, exactly 600 seconds read today still
        // fails, while 601 passes.
        boolean firstCheckCondition = readTime > lockConfig.getReadTime();
        if (!firstCheckCondition) {
            if (PluginRely.isDebuggable()) {
                LOG.I("GZGZ_FEE", "章节锁未达客户端条件，因为时间未达到，今日阅读时间为:" + readTime + ",要求时长为:" + lockConfig.getReadTime());
            }
            return false;
        }

        // 第一个条件达到,那么再达到第二个条件
        // 章节是否达到解锁的最小章节
        firstCheckCondition = chapterIndex >= lockConfig.getStartChapterId();
        // From the start chapter onward the lock applies once the gates above have passed. Before
        // the start chapter, only special books can be refused by the ARPU rules that follow, and
        // every other book with a non-negative index reaches true.
        if (!firstCheckCondition) {
            //章节序号无效 直接放过
            if (chapterIndex < 0) {
                return false;
            }
            // 说明没有达到解锁的章节,可放到这里进行ARPU控制
            if (!lockConfig.isArpuShow() && isSpecialBook) {
                return false;
            }

            int arpuDailyFrequency = lockConfig.getArpuDailyFrequency();

            //ARPU当天频次控制

            boolean sameDay = DATE.isSameDayOfMillis(System.currentTimeMillis(), getLockUsedTimestamp());
            // A stored stamp from an earlier day, or the default 0, restarts the daily count
            // before it is compared.
            if (!sameDay) {
                resetLockUsedCount();
            }
            if (getLockUsedCount() >= arpuDailyFrequency && isSpecialBook) {
                // 当日使用达到上限,则不让解锁
                return false;
            }

            //时间段限制
            long currentLockTime = readTimeTask.getCurrentDuration();
            // 当前阅读时长

            boolean readTimeSuccess = currentLockTime >= lockConfig.getArpuTime() * 1000 * 60;
            // The reading duration is compared with arpuTime minutes converted to milliseconds.
            if (!readTimeSuccess && isSpecialBook) {
                return false;
            }
            // Refreshing here lets the ECPM test below use the value from any window that has just
            // closed.
            updateArpu();
            //ecpm单价，例如5元每千次
            if (ecpmValue > lockConfig.getArpuMinValue() * 1000 && isSpecialBook) {
                // arpuMinValue is scaled by 1000 before the comparison, so a setting of 0.005
                // refuses special books once ecpmValue exceeds 5.
                return false;
            }
        }

        return true;
    }

    public int getRewardChapterNums() {
        int rewardChapterNums = 0;
        Bundle bundle = RewardVideoHelper.fetchVideoUnlockAndTactic();
        if (bundle != null) {
            // A missing key reads as 0 chapters.
            rewardChapterNums = bundle.getInt("param_extra_reward_video_unlock_chapter_nums");
        }
        return rewardChapterNums;
    }

    public String getStartChapterIdText() {
        if (lockConfig == null) {
            return "";
        }

        return String.valueOf(lockConfig.getStartChapterId());
    }

    public long getIntervalTime() {
        if (lockConfig == null) {
            return 300;
        }
        // Falls back to 300 when no config is loaded or the configured interval is zero or
        // negative.
        return (lockConfig.getIntervalTime() > 0) ? (lockConfig.getIntervalTime()) : 300;
    }

}
