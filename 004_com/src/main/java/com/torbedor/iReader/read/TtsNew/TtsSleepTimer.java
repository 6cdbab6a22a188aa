/*
 * Manages the listening sleep timer: a countdown kept by PluginRely's alarm clock, plus a mode
 * that stops after the chapter or the book. All of this is held in static state shared by every
 * caller. setSleepTimer starts or cancels the countdown and attaches one shared callback, and
 * restoreSleepTimer reattaches that callback while a countdown is running. The callback forwards
 * ticks to the controller and stops listening when the countdown finishes. isDoubleTap shares the
 * class but only tracks the time between its own calls.
 */
package com.torbedor.iReader.read.TtsNew;

import com.dj.muxiang.tts.TtsController;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * TTS播放助眠计时器管理类
 * 负责管理定时关闭功能
 */
public class TtsSleepTimer {
    // 计时器状态
    public static long remainingTime = -1; // 定时器剩余时间
    public static final int MODE_STOP_AFTER_CHAPTER = 1; // 停止播放选项：播完本章
    public static final int MODE_STOP_AFTER_BOOK = 0; // 停止播放选项：播完本书
    public static final int MODE_UNSET = -1; // 停止播放选项：关闭
    /**
     * Only one mode is held at a time. It is separate from the countdown, which the alarm clock
     * tracks.
     */
    private static int timerMode = MODE_UNSET; // 当前计时器模式 默认为关闭
    private static TtsController controller = null;
    private static long lastTapTime = 0;

    /**
     * 设置控制器
     * 
     * @param ttsController TTS控制器
     */
    public static void setController(TtsController ttsController) {
        controller = ttsController;
    }

    /**
     * 设置定时关闭计时器
     * 
     * @param time 时间（分钟），不大于0时取消定时器
     */
    public static void setSleepTimer(long time) {
        if (time > 0) {
            // If the callback list is null, the callback is not added, but the alarm still starts.
            if (PluginRely.getAlarmClockCallbacks() != null
                    && !PluginRely.getAlarmClockCallbacks().contains(clockCallback)) {
                // 同一个对象只允许添加一次,否则存在重复回调
                PluginRely.addClockTimerCallback(clockCallback);
            }
            // Minutes become milliseconds: 30 gives 30 * 60 * 1000 = 1,800,000.
            PluginRely.startAlarmClock(time * 60 * 1000);
        } else {
            remainingTime = -1;
            PluginRely.cancelAlarmClock();
            PluginRely.removeClockTimerCallback(clockCallback);
        }
    }

    /**
     * 取消定时关闭计时器
     */
    public static void cancelSleepTimer() {
        // Detaches the callback and clears remainingTime. Unlike setSleepTimer with a non-positive
        // time, it does not cancel the alarm clock itself.
        remainingTime = -1;
        PluginRely.removeClockTimerCallback(clockCallback);
    }

    /** 恢复定时关闭计时器 */
    public static void restoreSleepTimer() {
        // Reattaches only when the alarm clock reports a positive clocking time and the callback
        // is not already listed.
        if (PluginRely.getClockingTime() > 0 && PluginRely.getAlarmClockCallbacks() != null
                && !PluginRely.getAlarmClockCallbacks().contains(clockCallback)) {
            // 同一个对象只允许添加一次,否则存在重复回调
            PluginRely.addClockTimerCallback(clockCallback);
        }
    }

    /**
     * 设置助眠模式
     * 
     * @param mode 助眠模式
     */
    public static void setTimerMode(int mode) {
        timerMode = mode;
    }

    /**
     * 是否设置了听完本章停止播放
     */
    public static boolean isStopAfterChapter() {
        return timerMode == MODE_STOP_AFTER_CHAPTER;
    }

    /**
     * 是否设置了听完本书停止播放
     */
    public static boolean isStopAfterBook() {
        return timerMode == MODE_STOP_AFTER_BOOK;
    }

    /**
     * 是否设置了定时关闭
     */
    public static boolean isTimerOff() {
        return timerMode == MODE_UNSET;
    }

    public static int getTimerMode() {
        return timerMode;
    }

    // 与上次调用间隔小于600毫秒时视为双击
    public static boolean isDoubleTap() {
        // The gap must be strictly between 0 and 600 ms: calls at 1000 and 1400 give 400, which
        // counts as a double tap. The first call compares against 0, so it never counts.
        // lastTapTime moves on every call, so three quick taps yield false, true, true.
        boolean isDouble = System.currentTimeMillis() - lastTapTime > 0 && System.currentTimeMillis() - lastTapTime < 600;
        lastTapTime = System.currentTimeMillis();
        return isDouble;
    }
    /**
     * 计时器回调
     */
    private static PluginRely.ProxyAlarmClockCallback clockCallback = new PluginRely.ProxyAlarmClockCallback() {
        @Override
        public void clockTimer(long remainingTime) {
            // Caches the latest remaining time in the static field before notifying the
            // controller.
            TtsSleepTimer.remainingTime = remainingTime;
            if (controller != null) {
                controller.onTick(remainingTime);
            }
        }

        @Override
        public void clockTimerFinish() {
            if (controller != null) {
                controller.onFinish();
            }
            // Playback is stopped, the timer cleared and the time selection index reset to 0 only
            // while listening is active. cancelAlarmClock runs in every case.
            if (TtsManager.isListening()) {
                TtsManager.stop(BID.TTSStopBy.menu);
                setSleepTimer(-1);
                PluginRely.setTimeSelectIndex(0);
            }
            PluginRely.cancelAlarmClock();
        }
    };
}
