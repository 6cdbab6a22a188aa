/*
 * Decides whether a chapter may be unlocked by watching a rewarded video, and runs the "watch
 * another" dialog that plays those videos and requests the unlocks. One shared instance holds the
 * lock config, reloaded from RewardVideoHelper on each canUnlock call, along with the ecpm value
 * and the number of videos watched in a row while the dialog is open. canUnlock checks, in order,
 * config validity, the TTS flag, book type against the external flag, VIP privilege, TTS playback
 * and today's reading time; for chapters before the start chapter it also applies daily-count,
 * per-book-time and ecpm checks when externalUnlock is set. In the dialog, the unlock button plays
 * a video through AdProxy, a rewarded dismissal calls requestVideoUnlock, and its success either
 * closes the dialog or refreshes it for another round. A ReadDuration must be set through
 * setTaskManager before canUnlock or updateEcpm run, because both read durations from it;
 * listeners added before that wait in pendingTasks.
 */
package com.torbedor.iReader.read.ui.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.ad.video.RewardVideoHelper;
import com.torbedor.iReader.ad.video.VideoRewardRequester;
import com.torbedor.iReader.core.valviVio.bean.LockConfig;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.privilege.PrivilegeManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.TtsManager;
import com.torbedor.iReader.read.ui.UnlockDialog;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.ReadDurationCallback;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetTypeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Eager singleton; no member is synchronized, so state is shared without locking.
 */
public class UnlockMoreManager {

    /**
     * 所有类型书籍解锁
     */
    public static final int BOOK_TYPE_ALL = 0;
    /**
     * 普通书籍解锁（外部解锁时不生效）
     */
    public static final int BOOK_TYPE_NORMAL = 1;
    /**
     * 特殊书籍解锁（仅外部解锁时生效）
     */
    public static final int BOOK_TYPE_SPECIAL = 2;

    public static final String TAG = "unlock_more";

    /**
     * Built when the class loads; the private constructor leaves this as the only instance.
     */
    private static UnlockMoreManager instance = new UnlockMoreManager();

    /**
     * Stays null until RewardVideoHelper first returns a bundle; after that it is only
     * overwritten, so a later null bundle keeps the previous values.
     */
    private LockConfig lockConfig;
    /**
     * Book reading duration in milliseconds at the last ecpm recalculation; updateEcpm measures
     * new reading from this point.
     */
    private long lastArpuTime = 0;
    /**
     * Last normalised ecpm from updateEcpm; reset() sets it back to 0.
     */
    private float ecpm = 0;
    /**
     * Set to 0 when the dialog is built and when it is dismissed, raised on each show and each
     * continued unlock, and compared with the configured maximum in canWatchContinuously.
     */
    private int continuousWatchCount;

    private UnlockDialog unlockDialog;
    private WeakReference<Activity> activityRef;

    /**
     * 是否是外部进行解锁
     */
    private boolean externalUnlock;

    /**
     * Created on first need and emptied once setTaskManager gets a non-null manager.
     */
    private List<ReadDurationCallback> pendingTasks;

    private ReadDuration taskManager;

    private UnlockMoreManager() {
    }

    public static UnlockMoreManager getInstance() {
        return instance;
    }

    /**
     * 每日已解锁的次数
     */
    private int getUsedCount() {
        // Stored under a fixed key with default 0; canUnlock clears it when the day changes.
        return SPHelperTemp.getInstance().getInt("key_ecpm_lock_used_count", 0);
    }

    private void logDebug(String log) {
        LOG.I(TAG, log);
    }

    /**
     * 重置已解锁次数
     */
    private void resetUsedCount() {
        SPHelperTemp.getInstance().setInt("key_ecpm_lock_used_count", 0);
    }

    /**
     * Copies each field from the bundle; a missing intervalTime becomes -1, a missing id becomes
     * an empty string, and the other keys fall back to Bundle's 0 or false.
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

    /**
     * 记录使用了ecpm锁
     */
    public void recordUnlockUsed() {
        // Read-then-write increment, e.g. 2 becomes 3; the timestamp is saved too, so canUnlock
        // can tell when a new day has started.
        int usedCount = getUsedCount();
        SPHelperTemp.getInstance().setInt("key_ecpm_lock_used_count", usedCount + 1);
        SPHelperTemp.getInstance().setLong("key_ecpm_lock_used_timestamp", System.currentTimeMillis());
    }

    public String getStartChapterIdString() {
        if (lockConfig == null) {
            return "";
        }
        return String.valueOf(lockConfig.getStartChapterId());
    }

    public long getReadTime() {
        if (lockConfig == null) {
            // -1 means no config has been loaded yet.
            return -1;
        }
        return lockConfig.getReadTime();
    }

    public String getConfigId() {
        if (lockConfig == null) {
            return "";
        }
        return lockConfig.getId();
    }

    public long getLastUsedTimestamp() {
        return SPHelperTemp.getInstance().getLong("key_ecpm_lock_used_timestamp", 0);
    }

    /**
     * 弹窗间隔时间，未配置时为300
     */
    public long getIntervalTime() {
        if (lockConfig == null) {
            return 5 * 60;
        }
        // Non-positive values use the fallback, e.g. -1 or 0 gives 300, while 120 gives 120.
        return lockConfig.getIntervalTime() > 0 ? lockConfig.getIntervalTime() : 5 * 60;
    }

    /**
     * 章节在配置的起始章节之前时返回1，否则返回0
     */
    public int needUnlock(int chapterIndex) {
        // E.g. with startChapterId 10, chapter 3 returns 1 and chapter 10 returns 0; with no
        // config the result is always 0.
        if (lockConfig != null && chapterIndex < lockConfig.getStartChapterId()) {
            return 1;
        }
        return 0;
    }

    /**
     * Queued listeners are attached in the order they were added, then the queue is cleared so a
     * later call cannot attach them twice; passing null leaves the queue waiting.
     */
    public void setTaskManager(ReadDuration taskManager) {
        this.taskManager = taskManager;
        if (this.taskManager != null) {
            if (pendingTasks != null) {
                for (ReadDurationCallback pendingTask : pendingTasks) {
                    this.taskManager.addListener(pendingTask);
                }
                pendingTasks.clear();
            }
        }
    }

    /**
     * Clears the local ecpm state and the helper's accumulated value for the same position, so the
     * next update starts from zero book time.
     */
    public void reset() {
        lastArpuTime = 0;
        ecpm = 0;
        RewardVideoHelper.resetEcpm("ecpm_mix_page_readend");
    }

    public void setExternalUnlock(boolean externalUnlock) {
        this.externalUnlock = externalUnlock;
    }

    /**
     * 可以进行解锁检测
     * @param chapterIndex 要解锁的章节id
     * @param bookItem 当前的书籍
     * @param isTTS 是否是外部条件要求的解锁(如tts按钮进行的解锁)
     */
    public boolean canUnlock(int chapterIndex, BookItem bookItem, boolean isTTS) {
        // Reloads on every call so the newest delivered config applies to this check.
        loadLockConfig();
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if (bookItem != null) {
            int bookId = bookItem.mBookID;
        }
        boolean idVideoLockValidate = lockConfig != null && lockConfig.isValidate();
        if (!idVideoLockValidate) {
            if (PluginRely.isDebuggable()) {
                LOG.I("GZGZ_FEE", "章节锁未达客户端条件，因为获取配置无效=" + lockConfig);
            }
            return false;
        }
        // A true isTTS rejects every request that passes the validity check.
        if (isTTS) {
            LOG.I("GZGZ_FEE", "章节锁未达客户端条件，因为外部条件过来需要解锁，如从TTS(有特权或TTS 特权)按钮进来");
            return false;
        }
        // Any other book type value matches no case and adds no restriction.
        switch (lockConfig.getBookType()) {
            case BOOK_TYPE_ALL: {
                // no-op 可以走所有书籍
                break;
            }
            case BOOK_TYPE_NORMAL: {
                if (externalUnlock) {
                    // 普通书籍类型是不可以被外部解锁的
                    return false;
                }
                break;
            }
            case BOOK_TYPE_SPECIAL:
                // 只能是外部解锁才能走这里
                if (!externalUnlock) {
                    return false;
                }
                break;
        }

        if (PrivilegeManager.getInstance().hasVipPrivilege(false)) {
            if (PluginRely.isDebuggable()) {
                LOG.I("GZGZ_FEE", "章节锁未达客户端条件，因为 赠送 或 购买 或 解锁类型 vip特权中");
            }
            return false;
        }

        // A null book checks TTS with an empty path and id 0.
        String filePath = bookItem == null ? "" : bookItem.mFile;
        if (TtsManager.isPlaying(filePath, bookItem == null ? 0 : bookItem.mBookID)) {
            if (PluginRely.isDebuggable()) {
                LOG.I("GZGZ_FEE", "章节锁未达客户端条件，因为TTS播放中");
            }
            return false;
        }
        // Milliseconds are cut to whole seconds and must strictly exceed readTime, e.g. 1,800,500
        // ms gives 1800 s, which fails against a readTime of 1800.
        boolean timeEnough = taskManager.getTodayReadDuration() / 1000 > lockConfig.getReadTime();
        if (!timeEnough) {
            if (PluginRely.isDebuggable()) {
                LOG.I("GZGZ_FEE", "章节锁未达客户端条件，因为时间未达到，今日阅读时间为:" + (taskManager.getTodayReadDuration() / 1000) + ",要求时长为:" + lockConfig.getReadTime());
            }
            return false;
        }
        // Chapters at or after the start chapter pass at once; earlier chapters go on to the
        // checks below.
        boolean chapterEnough = chapterIndex >= lockConfig.getStartChapterId();
        if (!chapterEnough) {
            if (chapterIndex < 0) {
                return false;
            }
            if (!lockConfig.isArpuShow() && externalUnlock) {
                return false;
            }
            // arpu发放解锁逻辑
            String frequency = String.valueOf(lockConfig.getArpuDailyFrequency());
            // 上次解锁时间
            long lastUsedTimestamp = getLastUsedTimestamp();
            long currentTimestamp = System.currentTimeMillis();
            // 每日重置已使用解锁的次数
            boolean sameDay = DATE.isSameDayOfMillis(currentTimestamp, lastUsedTimestamp);
            if (!sameDay) {
                resetUsedCount();
            }
            // E.g. with frequency 3 and 3 uses today, an external unlock is refused; a
            // non-external one ignores the limit.
            if (getUsedCount() >= Integer.parseInt(frequency) && externalUnlock) {
                // 达到可解锁的限制
                return false;
            }
            // arpuTime is in minutes, e.g. 5 becomes 300,000 ms of today's reading in this book.
            if (taskManager.getBookTodayDuration() < lockConfig.getArpuTime() * 60 * 1000 && externalUnlock) {
                // 小于要求的单本阅读分钟数
                return false;
            }
            // 更新ecpm
            updateEcpm();
            // The threshold is scaled by 1000, e.g. arpuMinValue 2.5 compares against 2500.
            if (ecpm > lockConfig.getArpuMinValue() * 1000 && externalUnlock) {
                // 广告价值高于配置阈值
                return false;
            }
        }
        return true;
    }

    public void showUnlockDialog(Activity activity, int chapterIndex) {
        // Held weakly so a click after the activity is gone does nothing instead of keeping it
        // alive.
        activityRef = new WeakReference<>(activity);
        // Read once and passed to every video request from this dialog, even after the displayed
        // count is refreshed.
        int chapterNums = getChapterNums();
        continuousWatchCount = 0;
        unlockDialog = new UnlockDialog(activity, chapterIndex);
        unlockDialog.setChapterNums(chapterNums);
        unlockDialog.setShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The first display counts as the first watch of the sequence.
                continuousWatchCount++;
                ADEvent.adEvent2VideoEntrance("VIDEOUNLOCKAND_MORE");
            }
        });
        unlockDialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                continuousWatchCount = 0;
                // Clears the field only when it still points at this dialog, so a newer dialog
                // from a later call is kept.
                if (UnlockMoreManager.this.unlockDialog == dialog) {
                    UnlockMoreManager.this.unlockDialog = null;
                }
            }
        });
        unlockDialog.setOnUnlockClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Every path reports the click to tracking exactly once, including the early
                // returns.
                if (PluginRely.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (activityRef.get() == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                showRewardVideo(activityRef.get(), chapterNums);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        unlockDialog.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (PluginRely.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // The field can already be null after a dismissal.
                if (unlockDialog != null) {
                    unlockDialog.dismiss();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        unlockDialog.show();
    }

    /**
     * 更新广告价值
     */
    public void updateEcpm() {
        // Recalculates only after at least arpuTime minutes of new reading in this book. E.g. with
        // arpuTime 5 (300,000 ms) and 600,000 ms elapsed, the denominator is 2.0, so a helper sum
        // of 4000 gives an ecpm of 2000.
        long bookTodayDuration = taskManager.getBookTodayDuration();
        long delayTime = bookTodayDuration - lastArpuTime;
        if (lockConfig == null) {
            loadLockConfig();
            if (lockConfig == null) {
                return;
            }
        }
        // The delayTime <= 0 check stops a recalculation when arpuTime is 0 and there is no new
        // reading, or when the duration is below lastArpuTime.
        if (delayTime < lockConfig.getArpuTime() * 60 * 1000 || delayTime <= 0) {
            return;
        }
        lastArpuTime = bookTodayDuration;
        // The max with 1 keeps the divisor non-zero when arpuTime is 0.
        float denominator = delayTime * 1F / (Math.max(lockConfig.getArpuTime(), 1) * 60 * 1000);
        Bundle bundle = RewardVideoHelper.getEcpmNum("ecpm_mix_page_readend");
        if (bundle != null) {
            // The helper's sum is reset after being read, so the next window starts empty.
            ecpm = bundle.getFloat("command_action_get_ecpm_num") / denominator;
            RewardVideoHelper.resetEcpm("ecpm_mix_page_readend");
        }
    }

    private void showRewardVideo(Activity activity, int chapterNums) {
        // Without a network no ad request is made.
        if (!NetTypeUtil.isNetworkAvailable()) {
            PluginRely.showToast("当前无网络！");
            return;
        }

        AdProxy adProxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
        if (adProxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "show_video");
            bundle.putString("reward_video_position", "VIDEOFREE");
            bundle.putString("param_video_tactic_pos", "VIDEOUNLOCKAND_MORE");
            bundle.putString("param_source", "VIDEOUNLOCKAND_MORE");

            // Replies can arrive several times; the reward reply is stored first and the dismiss
            // reply acts on it.
            adProxy.transact(bundle, new Callback() {

                // Separate for each playback and stays false unless a reward reply reports
                // success.
                private boolean isReward;

                @Override
                public void onReply(Bundle bundle, Object... objects) {
                    if (RewardVideoHelper.isRewardCallback(bundle)) {
                        isReward = bundle.getBoolean("reward_video_result");
                    } else if (RewardVideoHelper.isCallbackType(bundle, "param_video_callback_dismiss")) {
                        bundle.getFloat("param_video_reward_ecpm");
                        if (isReward) {
                            requestVideoUnlock(chapterNums);
                        } else {
                            PluginRely.showToast("视频未观看完成，奖励领取失败");
                        }
                    }
                }
            });
        }
    }

    /**
     * Asks the server to unlock chapterNums chapters, using the source id from the current tactic
     * bundle.
     */
    private void requestVideoUnlock(int chapterNums) {
        VideoRewardRequester.RewardCallback callback = new VideoRewardRequester.RewardCallback() {
            @Override
            public void onFail(int code, String msg) {
                PluginRely.showToast("解锁失败");
            }

            @Override
            public void onSuccess(int unlockChapterCount) {
                // When no more watching is allowed, closes the dialog and reports the count;
                // otherwise keeps it open and refreshes it for the next video.
                if (!canWatchContinuously()) {
                    if (unlockDialog != null && unlockDialog.isShowing()) {
                        unlockDialog.dismiss();
                    }
                    PluginRely.showToast("已成功解锁" + unlockChapterCount + "章");
                    return;
                }
                continuousWatchCount++;
                if (unlockDialog != null && unlockDialog.isShowing()) {
                    unlockDialog.setUnlockedChapters(unlockChapterCount);
                    unlockDialog.setChapterNums(UnlockMoreManager.this.getChapterNums());
                }
            }
        };
        Bundle strategyBundle = RewardVideoHelper.fetchVideoUnlockAndTactic();
        // A null tactic bundle sends an empty source id.
        String videoSourceId = strategyBundle != null ? strategyBundle.getString("param_extra_reward_video_unlock_chapter_id") : "";
        VideoRewardRequester.requestReward(videoSourceId, chapterNums, "VIDEOUNLOCKAND", callback);
    }

    /**
     * 添加阅读时长监听，未设置时长管理时先暂存
     */
    public void addPendingTask(ReadDurationCallback callback) {
        if (taskManager != null) {
            taskManager.addListener(callback);
        } else {
            if (pendingTasks == null) {
                pendingTasks = new ArrayList<>();
            }
            pendingTasks.add(callback);
        }
    }

    /**
     * Applies the same three checks that open canWatchContinuously, without the count limit.
     */
    public boolean canShowUnlockDialog() {
        Bundle bundle = RewardVideoHelper.fetchVideoUnlockAndTactic();
        if (bundle == null) {
            logDebug("不显示再看一个弹窗:未获取到策略信息");
            return false;
        }
        int videoRemainCount = AdUtil.getVideoTotalRemainCount();
        if (videoRemainCount <= 0) {
            logDebug("不显示再看一个弹窗:达到激励视频总次数");
            return false;
        }
        int chapterSwitch = bundle.getInt("param_extra_reward_video_unlock_chapter_switch");
        if (chapterSwitch != 1) {
            logDebug("不显示再看一个弹窗:配置关闭:" + chapterSwitch);
            return false;
        }
        logDebug("显示再看一个弹窗");
        return true;
    }

    public boolean isTaskRunning() {
        // False while no duration manager is set.
        return taskManager != null && taskManager.isInReading();
    }

    public boolean canWatchContinuously() {
        Bundle bundle = RewardVideoHelper.fetchVideoUnlockAndTactic();
        if (bundle == null) {
            logDebug("不连续观看:未获取到策略信息");
            return false;
        }
        int videoRemainCount = AdUtil.getVideoTotalRemainCount();
        if (videoRemainCount <= 0) {
            logDebug("不连续观看:达到激励视频总次数");
            return false;
        }
        int chapterSwitch = bundle.getInt("param_extra_reward_video_unlock_chapter_switch");
        if (chapterSwitch != 1) {
            logDebug("不连续观看:配置关闭:" + chapterSwitch);
            return false;
        }

        // A missing key reads as 0, which stops continuation at once. With 3, the show makes the
        // count 1, the first two successes raise it to 2 and 3, and the third success closes the
        // dialog.
        int maxNums = bundle.getInt("param_extra_reward_video_unlock_max_nums");
        if (continuousWatchCount >= maxNums) {
            logDebug("不连续观看:达到最大连续次数,当前的连续观看次数:" + continuousWatchCount + ",配置的连续观看次数:" + maxNums);
            return false;
        }
        logDebug("连续观看:,当前的连续观看次数:" + continuousWatchCount + ",配置的连续观看次数:" + maxNums);
        return true;
    }

    /**
     * Returns 0 when no tactic bundle is available.
     */
    public int getChapterNums() {
        Bundle bundle = RewardVideoHelper.fetchVideoUnlockAndTactic();
        if (bundle != null) {
            return bundle.getInt("param_extra_reward_video_unlock_chapter_nums");
        }
        return 0;
    }
}
