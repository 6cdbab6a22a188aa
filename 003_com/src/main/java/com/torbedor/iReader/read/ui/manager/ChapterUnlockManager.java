/*
 * Decides whether a chapter is locked behind a rewarded video, and runs the dialog that unlocks
 * it. canUnlockChapter reloads a LockConfig from an ad bundle and then applies gates in order:
 * config validity, external entry, book type, privilege, TTS, today's read time, and finally the
 * start chapter or the ecpm-based rules. showUnlockDialog opens an UnlockDialog whose watch button
 * plays a video through AdProxy; a granted reward then unlocks chapters through VideoAdHelper. The
 * singleton holds state shared across these calls: config, ecpm window, dialog and watch count.
 * setReadTimer must be called before updateEcpm or the read-time gate runs, because readTimer is
 * dereferenced without a null check.
 */
package com.torbedor.iReader.read.ui.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.dj.guaman.privilege.PrivilegeManager;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.ad.video.AdVideoHelper;
import com.torbedor.iReader.core.valviVio.bean.LockConfig;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.UnlockDialog;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetTypeUtil;

import java.lang.ref.WeakReference;

/**
 * 章节解锁管理
 * <p>
 * 本类职责：
 * 1、章节锁配置及解锁条件判断
 * 2、激励视频解锁弹窗
 */
public class ChapterUnlockManager {

    /**
     * Tag under which log() writes the dialog-decision messages.
     */
    public static final String UNLOCK_MORE_TAG = "unlock_more";

    /**
     * Book-type values matched against lockConfig.getBookType(); the literal 0 tested in
     * canUnlockChapter equals this value.
     */
    public static final int BOOK_TYPE_ALL = 0;

    public static final int BOOK_TYPE_FREE = 1;

    public static final int  BOOK_TYPE_PAID = 2;

    /**
     * Created eagerly, so every caller of getInstance shares the fields below.
     */
    private static ChapterUnlockManager instance = new ChapterUnlockManager();

    private ReadDuration readTimer;

    /**
     * Held weakly so the dialog's click handler does not keep the activity alive; the handler
     * returns early once it has been collected.
     */
    private WeakReference<Activity> activityRef;

    //统计  从什么时候开始统计ecpm
    private long lastEcpmTime;

    /**
     * Ecpm for the last completed window, derived in updateEcpm and cleared to 0 by reset(); it
     * keeps its old value when no new bundle arrives.
     */
    private float ecpm;

    /**
     * Stays null until a non-null config bundle is seen; a later null bundle leaves the previous
     * config in place.
     */
    private LockConfig lockConfig;

    /**
     * Set only through setRewardVideoResult and read as a gate in canUnlockChapter: paid-book
     * configs need it true, free-book configs need it false, and in the before-start branch true
     * makes each ecpm rule deny.
     */
    private boolean rewardVideoResult;

    /**
     * The dialog currently open; the dismiss listener clears it only when the dismissed dialog is
     * this same instance.
     */
    private UnlockDialog unlockDialog;

    /**
     * Watch slots used in one dialog session: set to 0 on open, +1 when the dialog shows, +1 per
     * unlock that keeps the dialog open, and 0 again on dismiss.
     */
    private int continuousWatchCount;
    private ChapterUnlockManager() {

    }

    /**
     * Unlocks chapters after a granted reward, using the strategy's log id, or "" when no strategy
     * exists. If another watch is allowed, the dialog stays open and is refreshed; otherwise it
     * closes with a toast. Example with max 3: the show sets the count to 1; the first success
     * gives 2, the second gives 3, and the third success finds 3>=3 and dismisses.
     */
    private void showRewardVideoUnlock(final int rewardChapterNums) {
        Bundle bundle = AdVideoHelper.getUnlockStrategy();
        String logId = "";
        if (bundle != null){
            logId = bundle.getString("param_extra_reward_video_unlock_chapter_id");
        }
        VideoAdHelper.unlockChapters(logId, rewardChapterNums, "VIDEOUNLOCKAND", new VideoAdHelper.VideoAdCallback() {
            @Override
            public void onSuccess(int type) {
                if (canWatchContinuously()) {
                    continuousWatchCount++;
                    if (unlockDialog != null && unlockDialog.isShowing()) {
                        unlockDialog.onUnlocked(type);
                        unlockDialog.setUnlockChapterNums(getRewardChapterNums());
                    }
                }else {
                    if (unlockDialog != null && unlockDialog.isShowing()) {
                        unlockDialog.dismiss();
                    }
                    PluginRely.showToast("已成功解锁"+type+"章");
                }
            }

            @Override
            public void onFail(int type, String message) {
                PluginRely.showToast("解锁失败");
            }
        });
    }

    /**
     * Copies each bundle key into the reused config. intervalTime defaults to -1, so
     * getIntervalSeconds falls back to 300, and id defaults to "".
     */
    private void loadLockConfig() {
        Bundle bundle = AdVideoHelper.getLockConfigBundle();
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
     * Needs network first. When the proxy factory returns null, nothing is shown and no toast
     * appears.
     */
    private void showRewardVideo(Activity activity, final int rewardChapterNums) {
        if (!NetTypeUtil.isNetworkAvailable()) {
            PluginRely.showToast("当前无网络！");
            return ;
        }
        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "show_video");
            bundle.putString("reward_video_position",
                    "VIDEOFREE");
            bundle.putString("param_video_tactic_pos","VIDEOUNLOCKAND_MORE");
            bundle.putString("param_source", "VIDEOUNLOCKAND_MORE");
            proxy.transact(bundle, new Callback() {

                // This field belongs to the callback and shadows the manager's field of the same
                // name. It carries the reward outcome from the reward reply to the later dismiss
                // reply.
                private boolean rewardVideoResult;

                @Override
                public void onReply(Bundle reply, Object... formerData) {
                    if(AdVideoHelper.isRewardResult(reply)) {
                        rewardVideoResult = reply.getBoolean("reward_video_result");
                    } else if (AdVideoHelper.isCallback(reply, "param_video_callback_dismiss")) {
                        float ecpm = reply
                                .getFloat("param_video_reward_ecpm");
                        // Chapters unlock only when the player closes after a granted reward; a
                        // dismiss with no reward reply before it sees false.
                        if(rewardVideoResult){
                            showRewardVideoUnlock(rewardChapterNums);
                        }else {
                            PluginRely.showToast("视频未观看完成，奖励领取失败");
                        }
                    }
                }
            });
        }


    }

    public static ChapterUnlockManager getInstance() {
        return instance;
    }

    /**
     * Persistent count of unlocks, kept across launches and zeroed by canUnlockChapter when the
     * last unlock fell on another day.
     */
    private int getUsedCount() {
        return SPHelperTemp.getInstance().getInt("key_ecpm_lock_used_count", 0);
    }

    private void log(String log) {
        LOG.I(UNLOCK_MORE_TAG, log);
    }

    private void resetUsedCount() {
        SPHelperTemp.getInstance().setInt("key_ecpm_lock_used_count", 0);
    }

    /**
     * Recomputes ecpm once at least arpuTime minutes of today's total have passed since the last
     * window start. The reading is scaled to one window. Example: arpuTime 5 gives a 300000 ms
     * window; a range of 420000 gives rate 1.4, so a fetched ecpm of 7 becomes 5.
     */
    public void updateEcpm() {
        long curTime = readTimer.getTodayTotal();
        long timeRange = curTime - lastEcpmTime;
        if (lockConfig == null)
        {
            loadLockConfig();
            if (lockConfig == null)
            {
                return;
            }
        }

        //检测范围内的时长达到 arpuTime 时重新计算 ecpm，不把之前的时间叠加进来
        if (timeRange >= lockConfig.getArpuTime() * 60 * 1000) {
            // Moving the window start here means the next window counts only new time; it moves
            // even when no ecpm bundle comes back.
            lastEcpmTime = curTime;
            // Math.max keeps the divisor non-zero when arpuTime is 0.
            float rate = (timeRange * 1f / (Math.max(lockConfig.getArpuTime(), 1) * 60 * 1000));

            Bundle bundle = AdVideoHelper.getEcpm("ecpm_mix_page_readend");
            if (bundle != null){
                ecpm =  bundle.getFloat("command_action_get_ecpm_num") / rate;
                // Clearing after reading means the next window's figure covers only ads seen after
                // this point.
                AdVideoHelper.clearEcpm("ecpm_mix_page_readend");
            }
        }
    }

    /**
     * Restarts the ecpm window from zero, so the next updateEcpm measures from the start of
     * today's total.
     */
    public void reset() {
        lastEcpmTime = 0;
        ecpm = 0;
        AdVideoHelper.clearEcpm("ecpm_mix_page_readend");

    }

    public void setReadTimer(ReadDuration readTimer) {
        this.readTimer = readTimer;
    }

    /**
     * The chapter count is read once here and passed to every video started from this dialog,
     * though the dialog's label may later be refreshed.
     */
    public void showUnlockDialog(Activity activity, int rewardChapterId) {
        activityRef = new WeakReference<>(activity);
        final int rewardChapterNums = getRewardChapterNums();
        continuousWatchCount = 0;
        unlockDialog = new UnlockDialog(activity, rewardChapterId);
        unlockDialog.setUnlockChapterNums(rewardChapterNums);
        unlockDialog.setShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                continuousWatchCount++;
                ADEvent.adEvent2VideoEntrance("VIDEOUNLOCKAND_MORE");
            }
        });

        unlockDialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                continuousWatchCount = 0;
                // A dismiss of an older dialog can arrive after a newer one was assigned; the
                // check keeps the newer reference.
                if (unlockDialog == dialog) {
                    unlockDialog = null;
                }
            }
        });
        unlockDialog.setWatchVideoClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                //显示激励视频
                if (PluginRely.inQuickClick()){
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (activityRef.get() == null){
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                showRewardVideo(activityRef.get(), rewardChapterNums);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        unlockDialog.setCloseClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                //只做关闭交互
                if (PluginRely.inQuickClick()){
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (unlockDialog != null){
                    unlockDialog.dismiss();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        unlockDialog.show();
    }

    public void setRewardVideoResult(boolean rewardVideoResult) {
        this.rewardVideoResult = rewardVideoResult;
    }

    /**
     * The timestamp written here is what canUnlockChapter compares against today to decide whether
     * to zero the counter.
     */
    public void recordUnlock() {
        SPHelperTemp.getInstance().setInt("key_ecpm_lock_used_count", getUsedCount() + 1);
        // 记录时间戳
        SPHelperTemp.getInstance().setLong("key_ecpm_lock_used_timestamp", System.currentTimeMillis());
    }

    /**
     * 获取解锁弹窗的间隔时长，未配置时为 300
     */
    public long getIntervalSeconds() {
        // Only a positive configured interval is used; 0 or the -1 default gives 300.
        if (lockConfig == null) {
            return 300;
        }

        if (lockConfig.getIntervalTime() > 0) {
            return lockConfig.getIntervalTime();
        }

        return 300;
    }

    public String getLockConfigId() {
        if (lockConfig == null) {
            return "";
        }
        return lockConfig.getId();
    }

    // 是否可展示再看一个弹窗
    public boolean canShowDialog() {

        Bundle bundle = AdVideoHelper.getUnlockStrategy();
        if (bundle == null) {
            log("不显示再看一个弹窗:未获取到策略信息");
            return false;
        }

        //激励视频天花板
        if (AdUtil.getVideoTotalRemainCount() <= 0) {
            log("不显示再看一个弹窗:达到激励视频总次数");
            return false;
        }

        // Only the value 1 enables the dialog; a missing key reads as 0 and so disables it.
        int i = bundle.getInt("param_extra_reward_video_unlock_chapter_switch");
        if (i != 1){
            log("不显示再看一个弹窗:配置关闭:"+i);
            return false;
        }

        log("显示再看一个弹窗");
        return true;
    }

    /**
     * @param fromExternal 外部是否解锁过来解锁，如 从TTS(有特权或TTS 特权)按钮进来
     * */
    public boolean canUnlockChapter(int chapterIndex, BookItem bookItem, boolean fromExternal) {
        // 加载配置
        loadLockConfig();


        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        long bookId = 0;
        if (bookItem != null) {
            bookId = bookItem.mBookID;
        }

        // 基础条件判断
        boolean baseCondition = lockConfig != null && lockConfig.isValidate();
        // Config is reloaded just before this on every call, so the decision always uses the
        // latest bundle. A null or invalid config never locks.
        if (!baseCondition) {
            if (PluginRely.isDebuggable()) {
                LOG.I("GZGZ_FEE", "章节锁未达客户端条件，因为获取配置无效=" + lockConfig);
            }
            return false;
        }
        if (fromExternal) {
            LOG.I("GZGZ_FEE", "章节锁未达客户端条件，因为外部条件过来需要解锁，如从TTS(有特权或TTS 特权)按钮进来");
            return false;
        }

        //收费书和免费书：1 免费书 2 收费书
        int bookType = lockConfig.getBookType();
        // With bookType 0 or an unknown value this gate passes; 2 requires rewardVideoResult true
        // and 1 requires it false.
        if (bookType == 0){
            //所有书都可以
        }else {
            if (bookType == BOOK_TYPE_PAID) {
                if (!rewardVideoResult){
                    return false;
                }
            } else if (bookType == BOOK_TYPE_FREE) {
                if (rewardVideoResult) {
                    return false;
                }
            }
        }


        // 已订购 赠送 或 购买 或 解锁类型 vip特权中
        if (PrivilegeManager.getInstance().isInPrivilege(false)) {
            if (PluginRely.isDebuggable()) {
                LOG.I("GZGZ_FEE", "章节锁未达客户端条件，因为 赠送 或 购买 或 解锁类型 vip特权中");
            }
            return false;
        }
        // TTS 播放中
        if (com.torbedor.iReader.read.TtsNew.TtsControl
                .isPlaying(bookItem == null ? "" : bookItem.mFile,
                        bookItem == null ? 0 : bookItem.mBookID)) {
            if (PluginRely.isDebuggable()) {
                LOG.I("GZGZ_FEE", "章节锁未达客户端条件，因为TTS播放中");
            }
            return false;
        }

        // Milliseconds are cut to whole seconds and must exceed readTime strictly. Example:
        // readTime 600 with 600500 ms read gives 600, which fails.
        boolean timeCondition = readTimer.getTodayReadTime() / 1000 > lockConfig.getReadTime();
        if (!timeCondition) {
            if (PluginRely.isDebuggable()) {
                LOG.I("GZGZ_FEE", "章节锁未达客户端条件，因为时间未达到，今日阅读时间为:"
                        + (readTimer.getTodayReadTime() / 1000)
                        + ",要求时长为:" + lockConfig.getReadTime());
            }
            return false;
        }



        // From the start chapter on, the chapter locks whenever the gates above passed. Before it,
        // a negative index never locks, and each later rule can deny only when rewardVideoResult
        // is true, so with false this branch always returns true.
        if (chapterIndex >= lockConfig.getStartChapterId()) {
            return true;
        } else {
            if (chapterIndex < 0) {
                return false;
            }
            //展示
            if (!lockConfig.isArpuShow()){
                //不展示 就不显示
                if (rewardVideoResult){
                    return false;
                }
            }

            int dailyFrequency = lockConfig.getArpuDailyFrequency();
            //判断时间戳 跨天重置
            if (!DATE.isSameDayOfMillis(System.currentTimeMillis(), getLastUnlockTime())) {
                // A never-recorded timestamp reads as 0, which is a different day, so the counter
                // is zeroed before the first check.
                resetUsedCount();
            }
               // 今日使用次数达到上限
               if (getUsedCount() >= dailyFrequency){
                   if (rewardVideoResult){
                       return  false;
                   }
               }
            long curTime = readTimer.getTodayTotal();
            int arpuTime = lockConfig.getArpuTime();
            // arpuTime is in minutes; 5 means 300000 ms of today's total.
            if (curTime < arpuTime * 60 * 1000){
                if (rewardVideoResult){
                    return false;
                }
            }
            // Ecpm is refreshed before the comparison. The threshold is scaled by 1000, so
            // arpuMinValue 2.5 compares against 2500.
            updateEcpm();
            float condition = lockConfig.getArpuMinValue()*1000;
            if (ecpm >  condition) {
                if (rewardVideoResult){
                    return false;
                }
            }
        }

        return true;
    }

    public String getStartChapterIdString() {
        if (lockConfig == null) {
            return "";
        }
        // Returns "" instead of a number while no config has been loaded.
        return String.valueOf(lockConfig.getStartChapterId());
    }


    public int getRewardChapterNums(){
        Bundle bundle = AdVideoHelper.getUnlockStrategy();
        if (bundle != null){
           // Chapters granted per video; 0 when no strategy bundle exists.
           return bundle.getInt("param_extra_reward_video_unlock_chapter_nums");
        }
        return 0;
    }

    public int isChapterBeforeStart(int chapterId) {
        // Returns 1 or 0 instead of a boolean; with no config loaded every chapter gives 0.
        if (lockConfig != null && chapterId < lockConfig.getStartChapterId()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Applies the same three checks as canShowDialog, then caps watches per session. A missing
     * max-count key reads as 0, which always refuses.
     */
    public boolean canWatchContinuously() {
        Bundle bundle = AdVideoHelper.getUnlockStrategy();
        if (bundle == null){
            log("不连续观看:未获取到策略信息");
            return false;
        }

        //激励视频天花板
        if (AdUtil.getVideoTotalRemainCount() <= 0) {
            log("不连续观看:达到激励视频总次数");
            return false;
        }

        int i = bundle.getInt("param_extra_reward_video_unlock_chapter_switch");
        if (i != 1){
            log("不连续观看:配置关闭:"+i);
            return false;
        }else {
            int maxNums = bundle.getInt("param_extra_reward_video_unlock_max_nums");
            //连续观看最大次数
            if (continuousWatchCount >= maxNums){
                log("不连续观看:达到最大连续次数,当前的连续观看次数:"+continuousWatchCount +",配置的连续观看次数:"+maxNums);
                return false;
            }else {
                log("连续观看:,当前的连续观看次数:"+continuousWatchCount +",配置的连续观看次数:"+maxNums);
            }
        }
        return true;
    }

    public long getReadTimeLimit() {
        if (lockConfig == null) {
            // -1 signals no config; otherwise the value is the read time in seconds that the
            // read-time gate compares against.
            return  -1;
        } else {
            return lockConfig.getReadTime();
        }
    }

    public long getLastUnlockTime() {
      // Returns 0 when recordUnlock has never run.
      return   SPHelperTemp.getInstance().getLong("key_ecpm_lock_used_timestamp", 0) ;
    }
}
