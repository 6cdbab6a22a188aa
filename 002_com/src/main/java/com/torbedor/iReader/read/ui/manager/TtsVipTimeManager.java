/*
 * Tracks the listening time a user may spend on TTS or book playback, held as two persistent
 * millisecond remainders (vip and give) plus per-day in-memory entries for temporary vip time and
 * give time, each mirrored to SPHelperTemp. A CountDownTimer is started with the combined vip
 * total and, on each one-second tick, works out the time used since the last save, takes it first
 * from the oldest temporary entries (or straight from the vip remainder when there are none) and
 * also from give time, then persists the results. Start is refused, and a running timer stopped,
 * depending on the last float type, voice availability, the last book's state and whether TTS is
 * playing. Local broadcasts tell the UI about ticks, finishes and play panel updates. The getters
 * reload remainders from preferences when they are zero or less and rebuild today's entry from the
 * saved "date_millis" string when the list is empty.
 */
package com.torbedor.iReader.read.ui.manager;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.dj.qinxian.privilege.AppVipHelper;
import com.torbedor.iReader.DB.SPHelperCommon;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.ad.video.RewardVideoHelper;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.TtsNew.utils.ReservoirManager;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoicePlayerManager;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TtsVipTimeManager {

    private static final String TAG = "sound_vip";
    /**
     * ttsVipTime and giveTtsDuration are the non-dated remainders in milliseconds, stored under
     * "tts_vip_time_remain" and "sp_key_give_tts_duration_reamain"; a value of zero or less makes
     * the getters reload them from preferences.
     */
    private long ttsVipTime = 0, giveTtsDuration = 0, pendingGiveTime = 0;
    private boolean timerEnabled;
    /**
     * A null timer is what isTimerStopped reports as stopped, so every cancel below also nulls the
     * field.
     */
    private CountDownTimer countDownTimer;
    /**
     * Stays -1 until onPlayStateChanged first runs, so the first reported state always counts as a
     * change.
     */
    private int playState = -1;
    /**
     * Set once give time is seen at zero during a tick, or by markTimeUpNotified, so
     * onGiveTimeUsedUp fires at most once; nothing here sets it back to false.
     */
    private boolean timeUpNotified;
    /**
     * Dated temporary vip time; add merges into today's entry, and consume drains entries from the
     * front of the list.
     */
    private final List<DurationEntry> ttsVipEntries = new ArrayList<DurationEntry>();
    private final List<DurationEntry> giveEntries = new ArrayList<DurationEntry>();
    private final List<DurationEntry> extraEntries = new ArrayList<DurationEntry>();

    /**
     * The date is taken from server or phone time when the entry is built, and DATE.isSameDate on
     * it decides whether the entry still counts as today's.
     */
    private class DurationEntry {
        String date = AdUtil.getDate(PluginRely.getServerTimeOrPhoneTime());
        long duration;

        public DurationEntry(long duration) {
            this.duration = duration;
        }
    }

    /**
     * Finish status is shown only when voice is not disabled, give time is not over the display
     * limit, and the last listened book is not playable.
     */
    private boolean canShowFinishStatus() {
        return !isVoiceDisabled() && !isTimeExhausted() && !isLastTaskBlocked();
    }

    /**
     * Negative totals are stored as 0; tempTime is written as today's temporary vip string, and
     * zero or less clears that string instead.
     */
    public synchronized void setTtsVipTime(long ttsVipTime, long tempTime) {
        this.ttsVipTime = ttsVipTime;
        if (this.ttsVipTime < 0) {
            this.ttsVipTime = 0;
        }
        SPHelperTemp.getInstance().setLong("tts_vip_time_remain", this.ttsVipTime);
        saveTtsVipTime(tempTime < 0 ? 0 : tempTime);
    }

    /**
     * 保存给的时间
     * @param time
     */
    private void saveGiveDuration(long time) {
        // Zero or less clears the key, so readGiveTempDuration then returns 0; otherwise the value
        // is the DATE.getDateYMD date, an underscore and the milliseconds.
        if(time <= 0){
            SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_reamain_temp", "");
        }else{
            SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_reamain_temp", DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime())+"_"+time);
        }
    }

    /**
     * 保存vip时间
     * @param time
     */
    private void saveTtsVipTime(long time){
        if(time <= 0){
            SPHelperTemp.getInstance().setString("tts_vip_temp_time", "");
        }else{
            SPHelperTemp.getInstance().setString("tts_vip_temp_time", DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime())+"_"+time);
        }
    }

    /**
     * 计时变化时，广播
     * 
     * @param tick
     */
    private void broadcastTick(long tick) {
        // Unlike broadcastFinish, the show-status flag here is only the negation of
        // isTimeExhausted.
        Intent intent = new Intent();
        intent.setAction("voice_play_sound_time_on_tick");
        intent.putExtra("param_sound_time_tick_time", tick);
        intent.putExtra("param_sound_timer_finish_show_status", !isTimeExhausted());
        PluginRely.sendLocalBroadcast(intent);
    }

    /**
     * 结束后，广播
     */
    private void broadcastFinish() {
        Intent intent = new Intent();
        intent.setAction("voice_play_sound_time_on_finish");
        intent.putExtra("param_sound_time_tick_time", getTtsVipTime());
        intent.putExtra("param_sound_timer_finish_show_status", canShowFinishStatus());
        PluginRely.sendLocalBroadcast(intent);
    }

    /**
     * 时长用完，可能是 充值时长和赠送时长
     */
    private void onTimeExhausted() {
        // If time is still left, for example when minutes were added after the countdown ended,
        // nothing is cancelled or broadcast.
        if (getTtsVipTime() != 0) {
            return;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        broadcastFinish();
    }

    /**
     * 读取tts vip时长
     * @return
     */
    private long readTtsVipTempTime(){
        String[] strs = null;
        String timeStr = SPHelperTemp.getInstance().getString("tts_vip_temp_time", "");
        // The saved text must contain an underscore, its first part must be today's date and its
        // last part is parsed as milliseconds; a saved value from another day gives 0, and a parse
        // failure is caught and also gives 0.
        if (!TextUtils.isEmpty(timeStr) && timeStr.contains("_")) {
            strs = timeStr.split("_");
            if(strs.length <= 0){
                return 0;
            }
            try {
                if(!DATE.isSameDate(strs[0])){
                    return 0;
                }
                String str = strs[strs.length -1];
                long durationTime = Long.parseLong(str);
                return durationTime;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * -1 means no float type was saved, and startTimer then refuses to run.
     */
    private int getLastFloatType() {
        // 上次浮窗类型
        int floatType = SPHelperCommon.getInstance().getInt("SP_TING_LAST_TASK_FLOAT_TYPE", -1);
        return floatType;
    }

    /**
     * Only float type 2 is checked; it returns true when the last book id has a chapter bean that
     * VoicePlayerManager reports as playable.
     */
    private boolean isLastBookPlayable(int floatType) {
        if (floatType != 2) {
            return false;
        }
        int bookId = AudioRecoverUtils.getLastTingBookId();
        if (bookId != -1) {
            ChapterBean bean = VoicePlayerManager.getInstance().getChapterBean(bookId);
            if (bean != null) {
                boolean isCorrect = VoicePlayerManager.getInstance().isPlayable(bean);
                return isCorrect;
            }
        }
        return false;
    }

    /**
     * 最后一个任务(听书/tts)被拦截
     */
    private boolean isLastTaskBlocked() {
        int floatType = getLastFloatType();
        return isLastBookPlayable(floatType);
    }

    public long readGiveDuration() {
        if (giveTtsDuration <= 0) {
            // Reloaded only when the cached remainder is zero or less, so a positive cached value
            // wins over the stored one.
            giveTtsDuration = SPHelperTemp.getInstance().getLong("sp_key_give_tts_duration_reamain", 0);
            if (giveTtsDuration < 0) {
                giveTtsDuration = 0;
                SPHelperTemp.getInstance().getLong("sp_key_give_tts_duration_reamain", 0);
            }
        }
        return giveTtsDuration;
    }

    /**
     * True only for float type 2 when the last book's play status is not 3; startTimer then stays
     * paused.
     */
    private boolean isLastBookInactive(int floatType) {
        if (floatType != 2) {
            return false;
        }
        int bookId = AudioRecoverUtils.getLastTingBookId();
        if (bookId != -1) {
            return 3 != VoicePlayerManager.getInstance().getPlayStatus(bookId);
        }
        return false;
    }

    // 今日赠送时长
    public long getTodayGiveDuration() {
        // Returns the first entry dated today; addGiveEntry merges into that entry, so it holds
        // all of today's give time added through it.
        if (Util.isEmpty(giveEntries)) {
            return 0;
        }
        for (DurationEntry entry : giveEntries) {
            if (entry == null) {
                continue;
            }
            if (DATE.isSameDate(entry.date)) {
                return entry.duration;
            }
        }
        return 0;
    }

    /**
     * 读取赠送时长
     * @return
     */
    private long readGiveTempDuration() {
        String[] strs = null;
        String timeStr = SPHelperTemp.getInstance().getString("sp_key_give_tts_duration_reamain_temp", "");
        if (!TextUtils.isEmpty(timeStr) && timeStr.contains("_")) {
            strs = timeStr.split("_");
            if(strs.length <= 0){
                return 0;
            }
            try {
                if(!DATE.isSameDate(strs[0])){
                    return 0;
                }
                String str = strs[strs.length -1];
                long durationTime = Long.parseLong(str);
                return durationTime;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 赠送总时长，包含今日和往日的赠送
     * 
     * @return
     */
    public long getGiveTimeTotal() {
        // 初始化 giveTtsDuration 变量
        if (giveTtsDuration <= 0) {
            giveTtsDuration = SPHelperTemp.getInstance().getLong("sp_key_give_tts_duration_reamain", 0);
            if (giveTtsDuration < 0) {
                giveTtsDuration = 0;
                SPHelperTemp.getInstance().getLong("sp_key_give_tts_duration_reamain", 0);
            }
        }
        // 计算剩余时长
        long duration = sumGiveEntries();
        // After a restart the list is empty, so today's saved string is used to rebuild it; for
        // example "<today>_300000" adds a 300000 ms entry and the result is 300000 plus the
        // remainder.
        if(duration <= 0){
            duration = readGiveTempDuration();
            if (duration < 0) {
                saveGiveDuration(0);
                duration = 0;
            } else if (duration > 0) {
                addGiveEntry(duration);
           }
        }
        duration += giveTtsDuration;
        return duration;
    }

    /**
     * 赠送(未消耗)时长
     *
     * @return
     */
    public long getGiveTime() {
        return getGiveTimeTotal();
    }

    /**
     * vip时长，包含今日和往日的充值
     * @return
     */
    public synchronized long getTtsVipTime() {
        // 初始化 ttsVipTime 变量
        if (ttsVipTime <= 0) {
            ttsVipTime = SPHelperTemp.getInstance().getLong("tts_vip_time_remain", 0);
            if (ttsVipTime < 0) {
                ttsVipTime = 0;
                SPHelperTemp.getInstance().setLong("tts_vip_time_remain", 0);
            }
        }
        // Same rebuild as for give time: with no in-memory temporary entries, today's saved
        // temporary vip value is read back and added as an entry.
        long duration = sumTtsVipEntries();
        if(duration <= 0){
            duration = readTtsVipTempTime();
            if(duration < 0){
                saveTtsVipTime(0);
                duration = 0;
            }else if(duration > 0){
                addTtsVipEntry(duration);
            }
        }
        // For example 120000 ms of temporary time plus a 600000 ms remainder gives 720000, the
        // length startTimer counts down from.
        duration += ttsVipTime;
        return duration;
    }


    /**
     * 今日vip临时时长
     * @return
     */
    public long getTodayTtsVipDuration() {
        if (Util.isEmpty(ttsVipEntries)) {
            return 0;
        }
        for (DurationEntry entry : ttsVipEntries) {
            if (entry == null) {
                continue;
            }
            if (DATE.isSameDate(entry.date)) {
                return entry.duration;
            }
        }
        return 0;
    }

    public void setTimerEnabled(boolean timerEnabled) {
        this.timerEnabled = timerEnabled;
    }

    public boolean isTimerEnabled() {
        return timerEnabled;
    }

    /**
     * Locked time goes into the persistent remainder; otherwise it is merged into today's entry
     * and today's merged total, not just the added amount, is saved as the dated string.
     */
    public void addGiveDuration(boolean isLocked, long duration) {
        if (isLocked) {
            giveTtsDuration = readGiveDuration();
            giveTtsDuration += duration;
            SPHelperTemp.getInstance().setLong("sp_key_give_tts_duration_reamain", Math.max(giveTtsDuration, 0));
        } else {
            duration = addGiveEntry(duration);
            saveGiveDuration(duration);
        }
    }

    public boolean hasTtsVipTime() {
        return getTtsVipTime() > 0;
    }

    /**
     * 赠送时长是否超过显示限制
     * @return
     */
    public boolean isTimeExhausted() {

        // With a reservoir bundle the give total is compared with param_tts_layout_show_limit
        // minutes; a limit of 5 gives 300000 ms, so 360000 ms returns true. Without one, any
        // positive give time returns true.
        Bundle bundle = RewardVideoHelper.getReservoirBundle();
        if (bundle != null && ReservoirManager.isSupportReservoir(bundle)){
            long totalDuration = getGiveTimeTotal();
            return totalDuration > (bundle.getInt("param_tts_layout_show_limit") * 60000L);
        }

        long totalDuration = getGiveTimeTotal();
        return totalDuration > 0;
    }

    public void pauseTimer() {
        if (isTimerStopped()) {
            return;
        }
        // Cancelling first stops further ticks from changing the values that are about to be
        // saved.
        countDownTimer.cancel();
        countDownTimer = null;
        long allTime = getTtsVipTime();
        if (allTime != 0) {
            // The field, not allTime, is passed, because allTime also includes the temporary
            // entries, which are saved apart as today's duration.
            setTtsVipTime(ttsVipTime, getTodayTtsVipDuration());
            broadcastTick(allTime);// 广播以立即刷新界面
        } else {
            // With nothing left, reset wipes both pools in memory and in preferences.
            reset();// 时长用完时重置
        }
    }

    /**
     * Null entries are skipped and negative durations count as zero.
     */
    public long sumGiveEntries() {
        if (Util.isEmpty(giveEntries)) {
            return 0;
        }
        int sum = 0;
        for (DurationEntry entry : giveEntries) {
            if (entry != null) {
                sum = (int) (sum + Math.max(entry.duration, 0));
            }
        }
        return sum;
    }

    public long sumTtsVipEntries() {
        if (Util.isEmpty(ttsVipEntries)) {
            return 0;
        }
        int sum = 0;
        for (DurationEntry entry : ttsVipEntries) {
            if (entry != null) {
                sum = (int) (sum + Math.max(entry.duration, 0));
            }
        }
        return sum;
    }

    public boolean isTimerStopped() {
        return countDownTimer == null;
    }

    public int getPlayState() {
        return playState;
    }

    /**
     * Drops entries not dated today from both lists, so time added on an earlier day stops
     * counting.
     */
    public synchronized void refreshEntries() {
        removeStaleGiveEntries();
        removeStaleTtsVipEntries();
    }

    public synchronized void removeStaleTtsVipEntries() {
        if (Util.isEmpty(ttsVipEntries)) {
            return;
        }
        Iterator<DurationEntry> iterator = ttsVipEntries.iterator();
        boolean needRestart = false;
        while (iterator.hasNext()) {
            DurationEntry entry = iterator.next();
            if (entry == null || !DATE.isSameDate(entry.date)) {
                // A running timer is paused before removal so its progress is saved, then
                // restarted once with the smaller recomputed total.
                if (!isTimerStopped()) {
                    needRestart = true;
                    pauseTimer();
                }
                iterator.remove();
            }
        }
        if (needRestart) {
            startTimer(getTtsVipTime());
        }
        broadcastPlayPanel();
    }

    /**
     * Unlike the vip version this neither restarts the timer nor broadcasts.
     */
    public synchronized void removeStaleGiveEntries() {
        if (Util.isEmpty(giveEntries)) {
            return;
        }
        Iterator<DurationEntry> iterator = giveEntries.iterator();
        while (iterator.hasNext()) {
            DurationEntry entry = iterator.next();
            if (entry == null || !DATE.isSameDate(entry.date)) {
                iterator.remove();
            }
        }
    }

    public void markTimeUpNotified() {
        this.timeUpNotified = true;
    }

    private boolean isVoiceDisabled() {
        return AppVipHelper.getInstance().isVoiceDisabled(false);
    }

    public void startTimer(long allTime) {
        final int floatType = getLastFloatType();
        // Any of these conditions stops the countdown: no time, no saved float type, voice
        // disabled, last book playable or inactive, or TTS not playing for other float types.
        if (allTime == 0 || floatType == -1 || isVoiceDisabled() || isLastBookPlayable(floatType) || isLastBookInactive(floatType) || isTtsBlocked(floatType)) {
            pauseTimer();
            // Only voice being disabled or the last book being playable tells the UI that
            // listening finished; the other reasons just pause.
            if(isVoiceDisabled() || isLastBookPlayable(floatType)){
                broadcastFinish();
            }
            return;
        }

        // Cancelling the old timer keeps two countdowns from consuming the same time.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        countDownTimer = new CountDownTimer(allTime, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                // The gating conditions are checked again on every tick because they can change
                // while the countdown runs.
                boolean isBlocked = isVoiceDisabled();
                boolean isLastBookPlayable = isLastBookPlayable(floatType);
                if (isBlocked || isLastBookPlayable) {
                    pauseTimer();
                    broadcastFinish();
                    return;
                }

                if (isTimeExhausted()) {
                    broadcastPlayPanel();
                } else {
                    broadcastTick(millisUntilFinished);
                }

                // 赠送时长用完
                if (!timeUpNotified && getGiveTimeTotal() <= 0) {
                    timeUpNotified = true;
                    AppVipHelper.getInstance().onGiveTimeUsedUp();
                }
                // 修正 vip 时长
                long allTime = getTtsVipTime();//剩余可用时长
                // Each tick recomputes the remaining total from the saved values, so the
                // difference is the time used since the last save; from 600000 a tick at 599000
                // gives 1000, and once that is saved the next tick at 598000 again gives 1000.
                long duration = allTime - millisUntilFinished;//使用的时长
                long tempTimeBeforeReduce = sumTtsVipEntries();//修正之前的临时时长

                LOG.D(TAG, "onTick ------ tempTimeBeforeReduce:"+tempTimeBeforeReduce+", duration:"+duration+", allTime:"+allTime+", millisUntilFinished:"+millisUntilFinished);

                long tempTime = 0;
                // While temporary entries exist they are consumed and the vip remainder is left
                // alone; otherwise the remainder is set straight to the timer's remaining time.
                if(tempTimeBeforeReduce > 0){
                    consumeTtsVipEntries(duration);//消耗时长
                }else{//没有临时时长时，只修正充值时长
                    ttsVipTime = millisUntilFinished;
                }

                LOG.D(TAG, "onTick---- 消耗之前的赠予时间 :"+getGiveTimeTotal());
                // 消耗时长
                consumeGiveTime(duration);
                LOG.D(TAG, "onTick---- 消耗之后的赠予时间 :"+getGiveTimeTotal());
                // Without temporary entries tempTime stays 0, which clears the saved temporary
                // string in setTtsVipTime.
                if(tempTimeBeforeReduce > 0){
                    tempTime = getTodayTtsVipDuration();//变更临时时长
                }
                // 保存消耗后的时长
                setTtsVipTime(ttsVipTime, tempTime);
                LOG.D(TAG, "onTick---- 消耗之后的mTTSVipTime :"+getTtsVipTime());
            }

            @Override
            public void onFinish() {
                // reset runs first so that onTimeExhausted sees a zero total and sends the finish
                // broadcast.
                reset();
                onTimeExhausted();
            }
        };

        // Calling this before start rebuilds give entries from today's saved string, so the first
        // tick has them to consume.
        getGiveTimeTotal();
        countDownTimer.start();
    }

    /**
     * 消耗赠送时长
     * @param durationConsumeTime 当前使用时长
     */
    private void consumeGiveTime(long durationConsumeTime) {
        // Dated entries are used up before the remainder; when there are none the remainder drops
        // by the elapsed time, and anything under a second is zeroed, so 1500 minus 1000 gives 0.
        long totalEntryDuration = sumGiveEntries();
        if(totalEntryDuration > 0){
            consumeGiveEntries(durationConsumeTime);
            saveGiveDuration(Math.max(getTodayGiveDuration(), 0));//只是保存
        }else{
            if (giveTtsDuration > 0) {
                giveTtsDuration -= durationConsumeTime;
                if(giveTtsDuration < 1000){//给的时长少于1秒时，清零
                    giveTtsDuration = 0;
                }
                SPHelperTemp.getInstance().setLong("sp_key_give_tts_duration_reamain", Math.max(giveTtsDuration, 0));
            }
        }
    }

    /**
     * 非听书浮窗时，tts 是否未在播放
     * @param floatType 当前浮标类型
     * @return true 不计时
     */
    private boolean isTtsBlocked(int floatType) {
        // For float type 2 TTS state never blocks; for other types timing is blocked when TTS is
        // not playing or is paused.
        if (floatType == 2) {
            return false;
        }
        return !TtsPlayerHelper.isTtsPlaying() ||  TtsPlayerHelper.isTtsPaused();
    }

    public void onPlayStateChanged(int playState) {
        // Changes are acted on only while the playing flag is set and the state differs: 0 pauses,
        // 1 starts; the new state is stored in every case.
        if (SPHelperCommon.getInstance().getBoolean("sp_ting_cur_is_playing", false)) {
            if (this.playState != playState) {
                if (playState == 0) {
                    pauseTimer();
                } else if (playState == 1) {
                    startTimer(getTtsVipTime());
                }
            }
        }
        this.playState = playState;
    }

    public void broadcastPlayPanel() {
        Intent intent = new Intent();
        intent.setAction("action_update_play_panel");
        intent.putExtra("param_sound_time_tick_time", getTtsVipTime());
        intent.putExtra("param_sound_timer_finish_show_status", canShowFinishStatus());
        PluginRely.sendLocalBroadcast(intent);
    }

    /**
     * Clears both pools in memory and in preferences, including the dated strings.
     */
    public synchronized void reset() {
        ttsVipTime = 0;
        SPHelperTemp.getInstance().setLong("tts_vip_time_remain", 0);
        ttsVipEntries.clear();
        saveTtsVipTime(0);
        giveTtsDuration = 0;
        giveEntries.clear();
        saveGiveDuration(0);
    }

    /**
     * Merges into today's entry and returns today's total, so 300000 already saved plus 600000
     * returns 900000, which the caller stores as the dated string.
     */
    private synchronized long addTtsVipEntry(long duration) {
        if (!Util.isEmpty(ttsVipEntries)) {
            Iterator<DurationEntry> iterator = ttsVipEntries.iterator();
            while (iterator.hasNext()) {
                DurationEntry entry = iterator.next();
                if (entry == null) {
                    continue;
                }
                if (DATE.isSameDate(entry.date)) {
                    entry.duration = entry.duration + duration;
                    return entry.duration;
                }
            }
        }
        ttsVipEntries.add(new DurationEntry(duration));
        return duration;
    }

    private synchronized long addGiveEntry(long duration) {
        if (!Util.isEmpty(giveEntries)) {
            Iterator<DurationEntry> iterator = giveEntries.iterator();
            while (iterator.hasNext()) {
                DurationEntry entry = iterator.next();
                if (entry == null) {
                    continue;
                }
                if (DATE.isSameDate(entry.date)) {
                    entry.duration = entry.duration + duration;
                    return entry.duration;
                }
            }
        }
        giveEntries.add(new DurationEntry(duration));
        return duration;
    }

    /**
     * 消耗赠送时长，从最早的开始消耗，
     *
     * @param duration 当前使用时长
     */
    private synchronized void consumeGiveEntries(long duration) {
        if (Util.isEmpty(giveEntries)) {
            return;
        }
        Iterator<DurationEntry> iterator = giveEntries.iterator();
        while (iterator.hasNext()) {
            DurationEntry entry = iterator.next();
            if (entry == null || entry.duration <= 0) {
                iterator.remove();
                continue;
            }
            if (duration < entry.duration) {
                entry.duration -= duration;
                break;
            } else {
                duration -= entry.duration;
                iterator.remove();
            }
        }
    }

    /**
     * 消耗vip临时时长，从最早的开始消耗，
     *
     * @param duration 当前使用时长
     */
    private synchronized void consumeTtsVipEntries(long duration) {
        // Same front-to-back draining as for give entries; time beyond the sum of all entries is
        // simply not charged anywhere.
        if (Util.isEmpty(ttsVipEntries)) {
            return;
        }
        Iterator<DurationEntry> iterator = ttsVipEntries.iterator();
        while (iterator.hasNext()) {
            DurationEntry entry = iterator.next();
            if (entry == null || entry.duration <= 0) {
                iterator.remove();
                continue;
            }
            if (duration < entry.duration) {
                entry.duration -= duration;
                break;
            } else {
                duration -= entry.duration;
                iterator.remove();
            }
        }
    }

    /**
     * 增加vip时长
     * @param isTTsVip true 计入vip时长，false 计入今日临时时长
     * @param minute 时长
     */
    public synchronized void addVipMinutes(boolean isTTsVip, int minute) {
        // Zero or negative minutes change nothing and send no broadcast.
        if (minute <= 0) {
            return;
        }
        // Pausing first saves the progress so far; the timer is restarted afterwards with the
        // larger total, also when the playing flag is set but no timer is running.
        boolean needRestart = !isTimerStopped() || SPHelperCommon.getInstance().getBoolean("sp_ting_cur_is_playing", false);
        if (needRestart) {
            pauseTimer();
        }
        
        if (isTTsVip) {
            if (ttsVipTime <= 0) {
                ttsVipTime = SPHelperTemp.getInstance().getLong("tts_vip_time_remain", 0);
            }
            // The long constant keeps the multiplication in long arithmetic; 30 minutes adds
            // 1800000 ms.
            ttsVipTime = ttsVipTime + (minute * 60000L);
            SPHelperTemp.getInstance().setLong("tts_vip_time_remain", ttsVipTime);
        }else{
            // Non-vip minutes go into today's temporary entry, and the merged total is saved as
            // the dated string.
            saveTtsVipTime(addTtsVipEntry(minute * 60000L));
        }
        if (needRestart) {
            startTimer(getTtsVipTime());
        }
        broadcastPlayPanel();
    }

    /**
     * 购买tts vip 时长
     *
     * @param min 分钟
     */
    public synchronized void addTtsVipMinutes(int min) {
        addVipMinutes(true, min);
    }

    /**
     * 根据倒计时状态配置启动或暂停计时
     * @param sceneConfigList 配置项
     */
    public void onPayloadUpdate(ArrayList<String> sceneConfigList) {
        // The first item names the payload and the second carries the countdown status; "3" starts
        // a stopped timer, and any other value pauses a running one.
        if (sceneConfigList != null && !sceneConfigList.isEmpty()
                && "payload_update_unlock_time_count_down_status".equals(sceneConfigList.get(0))) {
            String value = sceneConfigList.get(1);
            if (String.valueOf(3).equals(value)) {
                if (isTimerStopped()) {
                    long time = getTtsVipTime();
                    // With no time left the finish broadcast is sent instead of starting a
                    // zero-length countdown.
                    if (time == 0) {
                        onTimeExhausted();
                    } else {
                        startTimer(time);
                    }
                }
            } else {
                if (!isTimerStopped()) {
                    pauseTimer();
                }
            }
        }
    }

}
