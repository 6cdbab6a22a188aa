/*
 * Keeps a single shared countdown built on Android's CountDownTimer with one-second ticks. It
 * stores the remaining milliseconds and passes each tick, and the finish, to the registered
 * TickListeners in the order they were added. startTimer resumes from the stored time, while
 * startCountdown first sets a new time; both cancel any earlier timer so that only one drives the
 * listeners. stopTimer pauses and keeps the remaining time, reset clears it, and an owner id lets
 * callers check who set the timer.
 */
package com.torbedor.iReader.voice.media;

import android.os.CountDownTimer;

import java.util.ArrayList;
import java.util.List;

public class SleepTimer {

    /**
     * Created eagerly; the private constructor makes getInstance the only way to get an instance.
     */
    private static SleepTimer instance = new SleepTimer();

    private List<TickListener> listeners;

    public boolean active;
    private CountDownTimer countDownTimer;

    /**
     * Milliseconds left. It is updated on every tick and set to zero on finish, so isTiming is
     * true both while counting down and while paused with time left.
     */
    private long remainingTime;

    /**
     * Zero means no owner, so isOwner(0) returns false even though the ids are equal.
     */
    private long ownerId;

    private boolean running;

    private SleepTimer() {
        this.listeners = new ArrayList<>();
    }

    public static SleepTimer getInstance() {
        return instance;
    }


    public long getRemainingTime() {
        return remainingTime;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public void setRemainingTime(long remainingTime) {
        this.remainingTime = remainingTime;
    }

    /**
     * 移除监听
     */
    public void removeListener(TickListener tickListener) {
        if (tickListener != null) {
            listeners.remove(tickListener);
        }
    }


    public boolean isOwner(long ownerId) {
        return (this.ownerId != 0 && this.ownerId == ownerId);
    }


    /**
     * remainingTime keeps the last tick value, which can be up to a second stale, and startTimer
     * resumes from it.
     */
    public void stopTimer() {
        running = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public boolean isTiming() {
        return this.remainingTime > 0L;
    }

    /**
     * 开始倒计时
     */
    public void startTimer() {

        // The old timer is cancelled so that two countdowns never feed the same listeners.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        this.running = true;
        // With no time left no timer is created, and listeners get neither ticks nor a finish.
        if (this.remainingTime > 0L) {
            this.countDownTimer = (new CountDownTimer(this.remainingTime, 1000L) {

                @Override
                public void onFinish() {
                    SleepTimer.this.running = false;

                    // The remaining time is zeroed before listeners are notified, so isTiming
                    // already returns false inside clockTimerFinish.
                    SleepTimer.this.remainingTime = 0L;

                    for (int i = 0; i < SleepTimer.this.listeners.size(); ++i) {
                        SleepTimer.this.listeners.get(i).clockTimerFinish();
                    }

                }

                @Override
                public void onTick(long millisUntilFinished) {
                    SleepTimer.this.remainingTime = millisUntilFinished;

                    for (int i = 0; i < SleepTimer.this.listeners.size(); ++i) {
                        SleepTimer.this.listeners.get(i).clockTimer(millisUntilFinished);
                    }

                }
            }).start();
        }

    }


    /**
     * Null is ignored. Duplicates are allowed, so a listener added twice gets every callback
     * twice, and removeListener removes only one copy.
     */
    public void addListener(TickListener tickListener) {
        if (tickListener != null) {
            listeners.add(tickListener);
        }
    }

    public void reset() {
        this.running = false;
        this.remainingTime = 0L;
        // Also clears the timer in the separate TtsNew SleepTimer, so a reset here stops both.
        com.torbedor.iReader.read.TtsNew.SleepTimer.clearTimer();
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }

    }

    /**
     * 启动倒计时
     */
    public void startCountdown(long remainingTime) {
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }

        this.running = true;
        // Unlike startTimer, this overwrites the stored time with the new duration before
        // scheduling.
        this.remainingTime = remainingTime;

        if (this.remainingTime > 0L) {
            this.countDownTimer = (new CountDownTimer(this.remainingTime, 1000L) {

                @Override
                public void onFinish() {
                    SleepTimer.this.running = false;
                    SleepTimer.this.remainingTime = 0L;

                    for (int i = 0; i < SleepTimer.this.listeners.size(); ++i) {
                        SleepTimer.this.listeners.get(i).clockTimerFinish();
                    }

                }

                @Override
                public void onTick(long millisUntilFinished) {
                    SleepTimer.this.remainingTime = millisUntilFinished;
                    SleepTimer.this.remainingTime = millisUntilFinished;

                    for (int i = 0; i < SleepTimer.this.listeners.size(); ++i) {
                        SleepTimer.this.listeners.get(i).clockTimer(millisUntilFinished);
                    }

                }
            }).start();
        }

    }

    /**
     * 倒计时监听
     */
    public interface TickListener {
        void clockTimer(long millisUntilFinished);

        void clockTimerFinish();
    }
}
