/*
 * Implements a process-wide sleep timer for TTS on top of PluginRely's alarm clock. startCountdown
 * takes minutes, converts them to milliseconds and registers one shared clock callback. That
 * callback mirrors each tick into remainingTime and forwards it to the single ProgressCallback.
 * When the countdown finishes while TTS is active, playback stops and the timer resets. All state
 * is static; mode is only stored for callers and is never read by the countdown.
 */
package com.torbedor.iReader.read.TtsNew;

import com.dj.qinxian.callback.ProgressCallback;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.plugin.PluginRely;

public class SleepTimer {

    /**
     * -1 means no countdown is running; otherwise it holds the last time reported by the alarm
     * clock.
     */
    public static long remainingTime = -1L;
    public static final int MODE_NONE = -1;
    public static final int MODE_CHAPTER = 1;
    public static final int MODE_TIMER = 0;
    private static long lastClickTime;

    private static int mode = MODE_NONE;

    public static int getMode() {
        return mode;
    }

    public static void setMode(int mode) {
        SleepTimer.mode = mode;
    }

    private static ProgressCallback callback;

    /**
     * Registered at most once with the alarm clock, because every add checks contains first.
     */
    private static PluginRely.ProxyAlarmClockCallback clockCallback = new PluginRely.ProxyAlarmClockCallback() {

        @Override
        public void clockTimer(long time) {
            remainingTime = time;
            if (callback != null) {
                callback.onProgress(time);
            }
        }

        @Override
        public void clockTimerFinish() {
            if (callback != null) {
                callback.onFinish();
            }
            if (TtsPlayerHelper.isActive()) {
                TtsPlayerHelper.stopPlaying(BID.TTSStopBy.menu);
                // Passing -1 takes the cancel path: it resets remainingTime, cancels the alarm and
                // detaches this callback.
                startCountdown(-1L);
                PluginRely.setTimeSelectIndex(0);
            }
            // The alarm is cancelled even when TTS is not active, so a finished countdown never
            // stays armed.
            PluginRely.cancelAlarmClock();
        }

    };


    public static void startCountdown(long mis) {
        if (mis > 0L) {
            // If PluginRely returns a null callback list, the alarm still starts but this callback
            // is not attached, so ticks are not mirrored.
            if (PluginRely.getAlarmClockCallbacks() != null && !PluginRely.getAlarmClockCallbacks().contains(clockCallback)) {
                PluginRely.addClockTimerCallback(clockCallback);
            }
            // Minutes become milliseconds; for example, 30 gives 30 * 60 * 1000 = 1,800,000.
            PluginRely.startAlarmClock(mis * 60 * 1000);
        } else {
            // Zero or a negative value cancels instead of starting a countdown.
            remainingTime = -1;
            PluginRely.cancelAlarmClock();
            PluginRely.removeClockTimerCallback(clockCallback);
        }
    }

    public static void setCallback(ProgressCallback callback) {
        SleepTimer.callback = callback;
    }

    public static boolean isDoubleClick() {
        // Returns true only when the previous call was 1 to 599 ms earlier. A call in the same
        // millisecond, or the very first call (lastClickTime is 0), returns false. Each call
        // resets the reference time.
        boolean isDoubleClick = ((System.currentTimeMillis() - lastClickTime) > 0) && (System.currentTimeMillis() - lastClickTime) < 600;
        lastClickTime = System.currentTimeMillis();
        return isDoubleClick;
    }

    public static boolean isChapterMode() {
        return mode == MODE_CHAPTER;
    }

    public static boolean isTimeMode() {
        return mode == MODE_TIMER;
    }

    public static boolean isOff() {
        return mode == MODE_NONE;
    }

    /**
     * Only detaches the callback and resets remainingTime; the alarm clock itself is not cancelled
     * here.
     */
    public static void clearTimer() {
        remainingTime = -1L;
        PluginRely.removeClockTimerCallback(clockCallback);
    }

    public static void resumeCallback() {
        // Reattaches the callback only while the alarm still reports time left, for example after
        // the callback was detached by clearTimer.
        if (PluginRely.getClockingTime() > 0L && PluginRely.getAlarmClockCallbacks() != null && !PluginRely.getAlarmClockCallbacks().contains(clockCallback)) {
            PluginRely.addClockTimerCallback(clockCallback);
        }
    }
}
