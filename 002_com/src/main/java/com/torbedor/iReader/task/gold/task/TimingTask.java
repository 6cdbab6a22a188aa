/*
 * Runs a per-task one-second timer on a Handler bound to the looper of the thread that builds the
 * task. It counts progress toward a duration of at least 60 seconds and reports it to a callback
 * and a progress listener. onStart records the day end, reads the last tick time from preferences
 * and registers the task in a static list shared by all instances. checkTiming then resumes
 * ticking, adds a 5-second hold when needed and handles day rollover. Each onTick waits out the
 * hold, reports partial progress and reschedules, or calls onProgressTick once a duration
 * completes. Counted ticks stop after 15 seconds until the next checkTiming clears the tally.
 */
package com.torbedor.iReader.task.gold.task;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.DATE;

import java.util.ArrayList;
import java.util.List;

/**
 * 计时任务基类（通用）
 */
public abstract class TimingTask {
    public static final int ONE_SECOND_MS = 1000;
    public static final int TWO_SECONDS_MS = 2000;
    // 恢复计时时需要先等待的时长
    public static final int SHORT_DELAY_MS = 5 * ONE_SECOND_MS;
    public static final String PRE_TIME_KEY = "gold_timing_pre_time";
    // 15秒
    public static final int DEFAULT_LIMIT_MS = 15 * ONE_SECOND_MS;
    // 单次任务最短耗时60秒
    private final int timeoutMs = 60 * ONE_SECOND_MS;
    // 间隔时间
    protected int intervalMs = ONE_SECOND_MS;
    // 单次任务耗时
    protected int durationMs = 30 * ONE_SECOND_MS;
    // 记录计时进度
    protected int progressMs = 0;
    protected GoldTimingTask callback;
    private String tag = "Timing_Base_" + this.getClass().getSimpleName();
    private long lastTickTime = 0;

    protected long dayEndTime;
    protected int taskIndex;
    /**
     * 累计计时，达到上限后停止计时
     */
    private int accumulatedMs = 0;
    private int remainingMs = 0;
    protected static List<TimingTask> timingTasks = new ArrayList<>();
    public String taskKey;
    private boolean paused;
    public ITimingProgress progressListener;
    /**
     * Each of the tick codes that toMessageWhat can pick ends in onTick; messages with any other
     * code are dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 920032:
                case 920033:
                case 920034:
                    onTick();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Both checks apply whether or not the task is paused, so the limit cancels ticking and a
     * remaining delay holds progress back.
     */
    private boolean isLimitReached() {
        return accumulatedMs >= DEFAULT_LIMIT_MS;
    }

    private boolean hasRemaining() {
        return remainingMs > 0;
    }

    /**
     * 重置所有已注册的计时任务
     */
    public static void resetAllTasks() {
        // reset() 会把任务从列表中移除，所以遍历副本
        for (TimingTask timingTask : new ArrayList<>(timingTasks)) {
            if (timingTask != null) {
                timingTask.reset();
            }
        }
    }

    /**
     * With the listener or the callback missing, the tick returns without rescheduling, so the
     * timer stops until something schedules it again. A pending hold is consumed before any
     * progress counts. With remainingMs at 5000, four ticks only count it down to 1000, and the
     * fifth reaches 0 and counts progress. remainingMs can go negative here, which hasRemaining
     * still treats as no hold.
     */
    private void onTick() {
        if (progressListener == null || callback == null) {
            return;
        }

        // While paused, keep the tick waiting without counting progress or using up the delay.
        if (paused) {
            scheduleTick();
            return;
        }

        remainingMs -= ONE_SECOND_MS;
        if (hasRemaining()) {
            scheduleTick();
            return;
        }

        // Counted ticks feed both the per-duration progress and the capped tally. With durationMs
        // 60000, the tick that makes progressMs 60000 wraps it to 0 and calls onProgressTick
        // instead of rescheduling.
        progressMs += ONE_SECOND_MS;
        accumulatedMs += ONE_SECOND_MS;
        // 计时每满一次触发一次接口
        if (progressMs >= durationMs) {
            // 触发接口后，重置为多余的
            progressMs = progressMs % durationMs;
            onProgressTick();
        } else {
            notifyProgress();
            scheduleTick();
        }

        // Once accumulatedMs reaches 15000, the queued tick is dropped. scheduleTick refuses as
        // well, so ticking stays off until checkTiming resets the tally.
        if (isLimitReached()) {
            cancelTick();
        }
    }

    /**
     * 每次计时到1秒时都会调用，方便业务侧监听定时任务的执行进度
     */
    protected void notifyProgress() {
        if (callback != null) {
            if (progressListener != null) {
                // Maps progress onto a 0 to 360 sweep: 15000 of 60000 ms gives 15000 * 360 / 60000
                // = 90.
                int degree = progressMs * 360 / durationMs;
                progressListener.onProgressChange(degree);
            }
            callback.updateProgress(progressMs);
        }
    }

    /**
     * 单次任务计时满时调用
     */
    protected void onProgressTick() {

    }

    /**
     * 启动计时任务，读取上次计时时间并注册任务
     */
    public void onStart() {
        long current = System.currentTimeMillis();
        // A dayEndTime of 0 means no day has been recorded yet, so a first start never counts as a
        // new day.
        boolean isNewDay = dayEndTime > 0 && current > dayEndTime;
        if (isNewDay) {
            GoldHelper.getInstance().tryResetTaskQueue();
        }

        dayEndTime = DATE.getDayEnd();
        // Falls back to 0 when nothing is stored, and checkTiming then does not resume ticking.
        lastTickTime = SPHelperTemp.getInstance().getLong(PRE_TIME_KEY, 0L);
        // Repeated onStart calls keep a single entry per task.
        if (!timingTasks.contains(this)) {
            timingTasks.add(this);
        }
    }

    protected void setDurationMs(int durationMs) {
        // Enforces the 60-second minimum: 30000 becomes 60000, while 90000 is kept.
        this.durationMs = durationMs < timeoutMs ? timeoutMs : durationMs;
    }

    public boolean hasCallback() {
        return callback != null;
    }

    public void resetProgress() {
        if (callback != null) {
            callback.updateProgress(0);
        }
    }

    /**
     * Keys "1" and "2" get their own codes; any other key, including null, shares -1.
     */
    protected int toMessageWhat(String key) {
        int what;
        if ("1".equals(key)) {
            what = 920032;
        } else if ("2".equals(key)) {
            what = 920033;
        } else {
            what = -1;
        }
        return what;
    }

    /**
     * With cleanHistroyData the last tick time and listener are dropped too. checkTiming then
     * schedules nothing until lastTickTime is set again by onStart or by an earlier checkTiming.
     */
    public void resetState(boolean cleanHistroyData) {
        progressMs = 0;
        accumulatedMs = 0;
        remainingMs = 0;
        paused = false;
        if (cleanHistroyData) {
            lastTickTime = 0;
            progressListener = null;
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setTaskIndex(int taskIndex) {
        this.taskIndex = taskIndex;
    }

    public void setProgressListener(ITimingProgress execute) {
        this.progressListener = execute;
    }

    /**
     * 停止计时
     */
    public void cancelTick() {
        handler.removeMessages(toMessageWhat(taskKey));
    }

    /**
     * 重置计时
     */
    public void reset() {
        release(true);
    }

    /**
     * 检查计时状态，必要时恢复计时，跨天时重置任务队列
     */
    public void checkTiming() {
        // Each check grants a fresh 15-second allowance of counted ticks.
        accumulatedMs = 0;
        if (!canRun()) {
            return;
        }

        long current = System.currentTimeMillis();
        // Resumes only when unpaused and a previous tick time is known. A still-pending hold is
        // reset to a full 5000 ms. So is a check that arrives under 2 seconds after the last one:
        // checks at 10000 and 11500 ms are 1500 apart, so 5000 ms must count down before progress
        // resumes.
        if (!paused && lastTickTime > 0) {
            if (remainingMs > 0) {
                remainingMs = SHORT_DELAY_MS;
            } else if (current - lastTickTime < TWO_SECONDS_MS) {
                remainingMs = SHORT_DELAY_MS;
            }

            // Skips scheduling when a tick is already queued for this task's code.
            boolean inQueue = handler.hasMessages(toMessageWhat(taskKey));
            if (!inQueue) {
                scheduleTick();
            }
        }

        // 判断计时是否超过一天
        boolean isNewDay = current > dayEndTime;
        // While dayEndTime is still 0 this is always true, so a check made before onStart also
        // refreshes the day and, without a callback, calls onStart.
        if (isNewDay) {
            dayEndTime = DATE.getDayEnd();
            GoldHelper.getInstance().tryResetTaskQueue();
            if (!hasCallback()) {
                onStart();
            }
        }

        // Stored even when nothing was scheduled, so the next check can measure the gap.
        lastTickTime = current;
    }

    protected void scheduleTick() {
        handler.removeMessages(toMessageWhat(taskKey));
        if (isLimitReached()) {
            return;
        }

        long uptime = SystemClock.uptimeMillis();
        // Aligns the tick to the next whole second of uptime: 12345 becomes 13000, and an exact
        // 12000 also waits a full second, to 13000.
        long next = uptime + (ONE_SECOND_MS - uptime % ONE_SECOND_MS);

        handler.sendEmptyMessageAtTime(toMessageWhat(taskKey), next);
    }

    protected void release(boolean cleanTimes) {
        resetState(cleanTimes);
        if (timingTasks != null) {
            timingTasks.remove(this);
        }

        if (handler != null) {
            handler.removeMessages(toMessageWhat(taskKey));
        }
    }

    protected boolean canRun() {
        return true;
    }

    /**
     * 由子类实现的任务逻辑
     */
    protected abstract void onExecute();
}
