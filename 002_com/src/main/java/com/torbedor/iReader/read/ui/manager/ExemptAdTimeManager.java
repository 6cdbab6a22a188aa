/*
 * Keeps the reader's ad-free time in step with a countdown, driven by local broadcasts about voice
 * playback, reading status and changes to that time. Each broadcast received updates the listening
 * and reading flags, reloads the time amounts from AdUtil, and restarts a 500 ms CountDownTimer on
 * the mixed amount. On each tick the timer broadcasts the remaining time and writes the reduced
 * all-ad and page-ad amounts back through AdUtil.updateNoAdTime. When the read-based rule pauses
 * it, the timer stops. Separate checks decide whether the reward popup or bottom tip may show,
 * using the last book-open time stored in SPHelperTemp. registerReceiver must run before any of
 * this reacts.
 */
package com.torbedor.iReader.read.ui.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.dj.qinxian.privilege.AppVipHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.ad.video.RewardVideoHelper;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.module.idriver.ad.ADConst;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;

/**
 * <p>
 *     用户免广告时长管理器
 * </p>
 * <p>
 *     1. 根据免广告时长进行倒计时
 *     2. 根据倒计时结果发送本地广播，更新UI
 * </p>
 * */
public class ExemptAdTimeManager {

    public static final int VALUE_ONE = 1;
    public static final int VALUE_ZERO = 0;

    /** 是否在听书 */
    private boolean listening;

    /**
     * 阅读中的书籍ID
     */
    private int playBookId;

    /** 是否在书内阅读 */
    private boolean reading;

    /** 阅读界面是否销毁 */
    private boolean bookDestroyed = true;

    /** 计时器 */
    private CountDownTimer countDownTimer;

    /** 混合免广告时间，倒计时的起始时长 */
    private volatile long mixAdFreeTime;

    /** 全部广告免广告时间 */
    private volatile long allAdFreeTime;

    /** 插页广告免广告时间 */
    private volatile long pageAdFreeTime;

    /** 是否按阅读规则消耗时长 */
    private boolean consumeByRead;

    /** 广播接收器 */
    private BroadcastReceiver receiver;

    /** 下次剩余可领取的奖励时长 */
    private int nextRewardTimeRemain;

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private ExemptAdTimeManager() {
        super();
    }

    /**
     * Volatile so that a thread reading it outside the lock sees a fully built object.
     */
    private static volatile ExemptAdTimeManager instance;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from each creating one.
     */
    public static ExemptAdTimeManager getInstance() {
        if (instance == null) {
            synchronized (ExemptAdTimeManager.class) {
                if (instance == null) {
                    instance = new ExemptAdTimeManager();
                }
            }
        }
        return instance;
    }

    // 注册一些监听
    public void registerReceiver() {
        // All three filtered actions reach the shared reload at the end, so any status change
        // restarts the countdown with fresh amounts.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();

                if ("action_voice_play_update_status".equals(action)) {// 听书状态更新
                    int status = intent.getIntExtra("param_voice_play_status", -1);
                    int bookId = intent.getIntExtra("param_play_book_id", -1);
                    // Listening is true only when the status equals 3; a missing extra gives -1,
                    // so listening becomes false.
                    listening = (3 == status);
                    LOG.APM_D("[EXEMPT_AD_TIME]", " --->>>> 播放状态更新！！！ 播放状态 "+(listening ? "播放" : "未播放")+" 播放书籍ID "+bookId);
                } else if ("action_read_update_status".equals(action)) {// 阅读状态更新
                    int status = intent.getIntExtra("param_read_status", -1);
                    playBookId = intent.getIntExtra("param_read_book_id", -1);
                    reading = (1 == status);
                    // A missing extra counts as destroyed, which matches the field's initial
                    // value.
                    bookDestroyed = intent.getBooleanExtra("param_read_book_destroy", true);
                    LOG.APM_D("[EXEMPT_AD_TIME]", " --->>>> 阅读状态更新！！！ 阅读状态 "+(reading ? "阅读中" : "离开阅读")+" 阅读书籍ID "+playBookId);
                }

                // A plain if rather than else-if, because the reload below must still run after
                // the read and voice branches.
                if ("action_exempt_ad_time_change".equals(action)) {// 免广告时长变更
                    LOG.APM_D("[EXEMPT_AD_TIME]", " --->>>> 账户状态更新！！！");
                    String from = intent.getStringExtra("no_ad_time_from");
                    sendNoAdTimeTitle(from);
                }

                // A null bundle leaves every amount and the running timer untouched.
                Bundle bundle = AdUtil.getNoAdTimeInfo();
                if (bundle != null){
                    consumeByRead = bundle.getBoolean("param_exempt_ad_read_time_consume_by_read", false);
                    mixAdFreeTime = bundle.getLong("param_no_ad_time_mix", 0L);
                    nextRewardTimeRemain = bundle.getInt("params_exempt_ad_next_time_remain_reward_time", 0);
                    pageAdFreeTime = bundle.getLong("param_no_ad_time_page", 0L);
                    allAdFreeTime = bundle.getLong("param_no_ad_time_all", 0);

                    // 根据混合时间 开启倒计时
                    startCountDown(mixAdFreeTime);

                    // Checked after the countdown restart, so the page-ad removal carries the
                    // freshly loaded all-ad and page-ad amounts.
                    if ("action_exempt_ad_time_change".equals(action)) {// 免广告时长变更时通知移除插页广告
                        sendRemovePageAd(allAdFreeTime, pageAdFreeTime);
                    }
                }
            }
        };
        PluginRely.registerReceiverLocalBroadcast(receiver, createIntentFilter());
    }

    // 反注册监听
    public void unregisterReceiver() {
        // The field is not cleared, so the guard only skips the case where registerReceiver was
        // never called.
        if (receiver != null) {
            PluginRely.unregisterReceiverLocalBroadcast(receiver);
        }
    }

    /**
     * 根据广告时长开始计时
     *
     * @return true:本次启动倒计时成功 false:不需要倒计时
     */
    private boolean startCountDown(long time) {
        LOG.APM_D("[EXEMPT_AD_TIME]", " --->>>> 准备开始启动时长消耗倒计时.....");
        LOG.APM_D("[EXEMPT_AD_TIME]", " 当前的消耗规则："+(consumeByRead ? " 阅读时长 " : " 自然时长 ")
                + " 用户行为："+(isListening() ? " 正在听书 " : " 没有听书 ")+(isReading() ? " 正在阅读 " : " 没有阅读 ")
                + " 用户属性： "+(isVip() ? " VIP " : " 非VIP ")
                + " 是否拥有免广告时长？" + (time != 0 ? " 拥有[ "+ time +" ms ] " : " 无"));
        // When called from the receiver, time equals mixAdFreeTime, so stopCountDown writes back
        // the unchanged amounts: consumed = mix - time = 0. With no timer running, it does nothing
        // at all.
        if (shouldConsumeAdTime() || time <= 0) {
            // 不需要倒计时，停止计时器
            stopCountDown(time);
            return false;
        }
        // Cancelling the old timer keeps a single countdown running, so two timers never both
        // reduce the stored amounts.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // 先立即发送第一次的时间剩余情况
        sendReadTimeTick(time, nextRewardTimeRemain);
        // The time is captured when the timer is built. A later broadcast cancels this timer and
        // builds a new one from the reloaded amount rather than adjusting this one.
        countDownTimer = new CountDownTimer(time, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The rules are checked again on every tick, so leaving the reader under the
                // read-based rule stops the countdown within about 500 ms.
                if (shouldConsumeAdTime()) {
                    // 停止计时并记录剩余时间
                    stopCountDown(millisUntilFinished);
                    // VIP用户通知时长结束
                    if (isVip()) {
                        // Passes false so that the stored amounts keep the remaining time instead
                        // of being zeroed.
                        notifyReadTimeFinished(false, millisUntilFinished);
                    }
                } else {
                    // 通知UI剩余时长
                    sendReadTimeTick(millisUntilFinished, nextRewardTimeRemain);
                    refreshNoAdTime(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                // 倒计时结束，清空免广告时长
                if (countDownTimer == this) countDownTimer = null;
                // Zeroes the amounts. notifyReadTimeFinished(true, 0) then reaches
                // sendReadTimeFinish, which resets them a second time before broadcasting 0.
                resetNoAdTime();
                notifyReadTimeFinished(true, 0L);
            }
        };
        countDownTimer.start();
        return true;
    }

    // 发送免广告时长结束通知
    private void notifyReadTimeFinished(boolean sendRemoveAd, long millisUntilFinished) {
        // Forwards unchanged to sendReadTimeFinish.
        sendReadTimeFinish(sendRemoveAd, millisUntilFinished);
    }

    /**
     * 是否停止免广告时长倒计时
     * @return true:停止倒计时 false:继续倒计时
     *
     * 只有按阅读规则消耗时长时才可能停止倒计时
     */
    private boolean shouldConsumeAdTime() {
        // Returns true when the countdown must stop. Under the natural-time rule it never stops.
        // Under the read rule it stops for VIP users and when the user is neither listening nor
        // reading. While listening, it stops only when no all-ad time is left. Reading without
        // listening lets it run.
        if (consumeByRead) {// 阅读消耗规则
            if (isVip()) return true;
            if (!isListening() && !isReading()) return true;//没有听书，也没有阅读，倒计时停止
            if (isListening()) {
                return allAdFreeTime <= 0; //听书中且没有免全部广告时长时停止
            }
            return false;
        } else {// 自然时长消耗规则
            return false;
        }
    }

    /**
     * 重置免广告的时间
     */
    public synchronized void resetNoAdTime() {
        // All three amounts go to zero, and the stored values are overwritten with the current
        // consumeByRead rule.
        mixAdFreeTime = 0L;
        allAdFreeTime = 0L;
        pageAdFreeTime = 0L;
        AdUtil.updateNoAdTime(consumeByRead, allAdFreeTime, pageAdFreeTime);
    }

    /**
     * 停止计时器
     *
     * @param time 当前剩余时间
     */
    public synchronized void stopCountDown(long time) {
        // Does nothing when no timer exists, so the time is neither written nor broadcast in that
        // case.
        if (isCountDownStopped()) return;

        countDownTimer.cancel();
        countDownTimer = null;
        // 更新时间
        refreshNoAdTime(time);
        // A remaining time of zero is written but not broadcast as a tick.
        if (time != 0){
            sendReadTimeTick(time, nextRewardTimeRemain);
        }
    }

    public synchronized void refreshNoAdTime(long time){
        // Consumed time is measured from the mixed starting amount. Example: mix 60000 and time
        // 45000 give a consumed time of 15000, so all-ad 60000 becomes 45000 and page-ad 30000
        // becomes 15000.
        long consumeTime = mixAdFreeTime - time;
        // 免广告时长均按照消耗时间消耗
        AdUtil.updateNoAdTime(consumeByRead, allAdFreeTime - consumeTime , pageAdFreeTime - consumeTime);
        LOG.APM_D("[EXEMPT_AD_TIME]", "当前倒计时剩余："+time
                + "--> 免全部广告时长：" + (allAdFreeTime - consumeTime)
                + "--免插页广告时长：" + (pageAdFreeTime - consumeTime));
    }

    /** 倒计时是否终止 */
    public boolean isCountDownStopped() {
        // A timer that has finished clears this field in onFinish, so a finished timer also counts
        // as stopped.
        return countDownTimer == null;
    }

    /** 是否在听书 */
    private boolean isListening() {
        return listening;
    }

    /** 是否是vip */
    public boolean isVip() {
        return AppVipHelper.getInstance().isVip(false);
    }

    /** 是否正在阅读 */
    public boolean isReading() {
        return reading;
    }

    /** 是否关闭了书 */
    public boolean isBookDestroyed() {
        return bookDestroyed;
    }

    /**
     * 创建广播过滤器
     *
     * @return IntentFilter
     */
    protected IntentFilter createIntentFilter() {
        // Must stay in step with the three actions handled in the receiver.
        return ACTION.getIntentFilter("action_voice_play_update_status", "action_read_update_status", "action_exempt_ad_time_change");
    }

    public boolean isExperimentHit(){
        return false;
    }

    /**
     * Checks run in order: experiment hit, first book open today, VIP, remaining time, remaining
     * reward count, video availability. A null bundle skips the time and count checks.
     */
    public boolean canShowPopup() {
        if(!isExperimentHit()){
            LOG.APM_D(ADConst.REWARD_NO_AD_TAG, "[入口弹窗]没有命中实验，不弹窗 2");
            return false;
        }
        // 每天仅展示一次
        if (!isFirstOpenBookToday()) {
            LOG.APM_D(ADConst.REWARD_NO_AD_TAG,"[入口弹窗]非自然日首次开书，不弹窗 3");
            return false;
        }

        // VIP用户不展示
        if (isVip()) {
            LOG.APM_D(ADConst.REWARD_NO_AD_TAG,"[入口弹窗]会员，不弹窗4");
            return false;
        }

        Bundle bundle = AdUtil.getVideoPageTactic();
        if(bundle != null){
            // Any ad-free time left rules out the popup.
            long time = bundle.getLong("param_exempt_ad_read_time_remain_time", VALUE_ZERO);
            if (time > 0){
                LOG.APM_D(ADConst.REWARD_NO_AD_TAG,"[入口弹窗]有免广告时长，不弹窗4");
                return false;
            }
            // The int count is widened to long. A missing value defaults to zero and also rules
            // out the popup.
            long count = bundle.getInt("params_exempt_ad_time_remain_reward_count", VALUE_ZERO);
            if(count == VALUE_ZERO) {
                LOG.APM_D(ADConst.REWARD_NO_AD_TAG,"[底部提示]当天没有免广告次数了，不弹窗4.1");
                return false;
            }

        }
        //根据视频的有效性判断
        if(!RewardVideoHelper.isShowVideo("VIDEOFREE", "VIDEO_NO_AD_READING", 100)){
            // The last gate, checked only after every cheaper local check has passed.
            LOG.APM_D(ADConst.REWARD_NO_AD_TAG,"[入口弹窗]当前没有可以播放的视频，不弹窗5");
            return false;
        }
        LOG.APM_D(ADConst.REWARD_NO_AD_TAG,"[入口弹窗]本次可以展示弹窗 6");
        return true;
    }

    /**
     * Follows the same sequence as canShowPopup, but rejects the first book open of the day, so
     * the tip and the popup are never both allowed on that check.
     */
    public boolean canShowBottomTips(){
        if(!isExperimentHit()){
            LOG.APM_D(ADConst.REWARD_NO_AD_TAG, "[底部提示]没有命中实验，不弹窗 2");
            return false;
        }

        if (isFirstOpenBookToday()) {
            LOG.APM_D(ADConst.REWARD_NO_AD_TAG,"[底部提示]首次开书，不展示tips");
            return false;
        }

        // VIP用户不展示
        if (isVip()) {
            LOG.APM_D(ADConst.REWARD_NO_AD_TAG,"[底部提示]会员，不弹窗4");
            return false;
        }

        Bundle bundle = AdUtil.getVideoPageTactic();
        if(bundle != null){
            // Any ad-free time left rules out the tip.
            long time = bundle.getLong("param_exempt_ad_read_time_remain_time", 0);
            if (time > 0){
                LOG.APM_D(ADConst.REWARD_NO_AD_TAG,"[底部提示]有免广告时长，不弹窗4");
                return false;
            }
            // A missing count defaults to zero, which also rules out the tip.
            long count = bundle.getInt("params_exempt_ad_time_remain_reward_count", VALUE_ZERO);
            if(count == VALUE_ZERO) {
                LOG.APM_D(ADConst.REWARD_NO_AD_TAG,"[底部提示]当天没有免广告次数了，不弹窗4.1");
                return false;
            }
        }
        //根据视频的有效性判断
        if(!RewardVideoHelper.isShowVideo("VIDEOFREE", "VIDEO_NO_AD_READING", 100)){
            LOG.APM_D(ADConst.REWARD_NO_AD_TAG,"[底部提示]当前没有可以播放的视频，不弹窗5");
            return false;
        }
        LOG.APM_D(ADConst.REWARD_NO_AD_TAG,"[底部提示]本次可以展示提示 6");
        return true;
    }

    /** 判断当天是否首次开书 */
    private boolean isFirstOpenBookToday() {
        // A default of -1 marks that no open time was ever saved.
        long latestOpenBookTime = SPHelperTemp.getInstance().getLong("sp_key_latest_open_book_time", -1);
        // 小于0，说明一次都没有开启过，返回true即可
        if (latestOpenBookTime < 0) {
            return true;
        }
        // Logs both times in readable form under two tags.
        LOG.APM_D("[EXEMPT_AD_TIME]", "isTodayFirstOpenBook: 最近开书时间是："+ DATE.getDateYMDHMS(latestOpenBookTime) +"--当前时间是:"+DATE.getDateYMDHMS(PluginRely.getServerTimeOrPhoneTime()));
        LOG.APM_D(ADConst.REWARD_NO_AD_TAG, "isTodayFirstOpenBook: 最近开书时间是："+ DATE.getDateYMDHMS(latestOpenBookTime) +"--当前时间是:"+DATE.getDateYMDHMS(PluginRely.getServerTimeOrPhoneTime()));
        // 如果上次开启时间与当前时间不是同一天，则返回true
        return !DATE.isSameDayOfMillis(latestOpenBookTime, PluginRely.getServerTimeOrPhoneTime());
    }

    // 记录本次开启书籍的时间
    public void saveLatestOpenBookTime() {
        // Once saved, isFirstOpenBookToday returns false for the rest of the day, so canShowPopup
        // must be checked before this call.
        SPHelperTemp.getInstance().setLong("sp_key_latest_open_book_time", PluginRely.getServerTimeOrPhoneTime());
    }

    /** 发送免广告时长的来源标题 */
    private void sendNoAdTimeTitle(String from){
        // The source string is passed through as received, even when the extra was missing.
        Intent intent = new Intent();
        intent.setAction("action_exempt_ad_read_time_title");
        intent.putExtra("no_ad_time_from", from);
        PluginRely.sendLocalBroadcast(intent);
    }

    /**
     * 发送 当前剩余的免广告时长
     */
    private void sendReadTimeTick(long time, int refreshCount){
        // Carries the remaining milliseconds and nextRewardTimeRemain, the latter under the
        // reward_time_sum key.
        Intent intent = new Intent();
        intent.setAction("action_exempt_ad_read_time_on_tick");
        intent.putExtra("param_exempt_ad_read_time_tick_time", time);
        intent.putExtra("params_exempt_ad_time_remain_reward_time_sum", refreshCount);
        PluginRely.sendLocalBroadcast(intent);
    }

    /**
     * With sendRemoveAd true, the stored amounts are zeroed before the finish broadcast goes out.
     */
    private void sendReadTimeFinish(boolean sendRemoveAd, long time){
        if (sendRemoveAd){
            resetNoAdTime();
        }
        Intent intent = new Intent();
        intent.setAction("action_exempt_ad_read_time_on_finish");
        intent.putExtra("param_exempt_ad_read_time_tick_time", time);
        PluginRely.sendLocalBroadcast(intent);
    }

    /**
     * 发送删除插页广告信息，阅读界面进行移除操作
     */
    private void sendRemovePageAd(long allAdTime, long pageAdTime){
        // Receivers get both remaining amounts and can decide from them which page ads to remove.
        Intent intent = new Intent();
        intent.setAction("action_remove_page_ad");
        intent.putExtra("param_no_ad_time_all", allAdTime);
        intent.putExtra("param_no_ad_time_page", pageAdTime);
        PluginRely.sendLocalBroadcast(intent);
    }
}
