/*
 * A static sleep timer for speech playback. startAlarm registers one proxy callback with the
 * plugin alarm clock and starts it, or cancels it when given a non-positive value. Each tick
 * stores the remaining time and forwards it to the single listener. On finish, playback that is
 * still running is stopped and the timer is cleared. The class also keeps a separate state value
 * and a double-tap check as plain static fields.
 */
package com.torbedor.iReader.read.TtsNew;

import com.dj.guaman.listener.TtsTimerListener;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.plugin.PluginRely;

public class TtsAlarmController {

    /**
     * isStateNone is true for -1, isStatePlaying for 1 and isStateStopped for 0. The state starts
     * at -1.
     */
    public final static int STATE_NONE = 1;
    public final static int STATE_STOPPED_VALUE = 0;
    public final static int STATE_UNSET = -1;

    private static int state = STATE_UNSET;

    private static TtsTimerListener listener;
    /**
     * -1 when no timer is active. It is set on each tick and reset by startAlarm with a
     * non-positive value and by cancelAlarm.
     */
    public static long remainingTime = -1;
    private static long lastClickTime;


    public static boolean isStateNone() {
        return state == STATE_UNSET;
    }

    public static boolean isStateStopped() {
        return state == STATE_STOPPED_VALUE;
    }

    public static boolean isStatePlaying() {
        return state == STATE_NONE;
    }


    public static void setListener(TtsTimerListener listener) {
        TtsAlarmController.listener = listener;
    }

    /**
     * Returns true when the previous call was strictly later than lastClickTime by less than 600
     * ms; calls at 1000 and 1400 give 400, so true. The first call compares against 0 and returns
     * false. Every call updates the stamp.
     */
    public static boolean isDoubleClick() {
        boolean isDoubleClick = System.currentTimeMillis() - lastClickTime > 0 && System.currentTimeMillis() - lastClickTime < 600;
        lastClickTime = System.currentTimeMillis();
        return isDoubleClick;
    }


    private static PluginRely.ProxyAlarmClockCallback mProxyAlarmClockCallback = new PluginRely.ProxyAlarmClockCallback() {
        @Override
        public void clockTimer(long time) {
            remainingTime = time;
            if (listener != null) {
                listener.onTimerTick(time);
            }
        }

        @Override
        public void clockTimerFinish() {
            if (listener != null) {
                listener.onTimerFinish();
            }
            // When speech is still playing, it stops, clears the timer and resets the selection
            // index to 0. cancelAlarmClock runs in either case.
            if (TtsControl.isPlaying()) {
                TtsControl.stop(BID.TTSStopBy.menu);
                TtsAlarmController.startAlarm(-1);
                PluginRely.setTimeSelectIndex(0);
            }
            PluginRely.cancelAlarmClock();
        }
    };

    public static void startAlarm(long timeMins) {
        if (timeMins > 0) {
            // The contains check keeps the proxy from being registered twice. If the list is null,
            // nothing is registered but the clock still starts.
            if (PluginRely.getAlarmClockCallbacks() != null) {
                if (!PluginRely.getAlarmClockCallbacks().contains(mProxyAlarmClockCallback)) {
                    PluginRely.addClockTimerCallback(mProxyAlarmClockCallback);
                }
            }
            // Minutes are converted to milliseconds, so 30 becomes 1,800,000.
            PluginRely.startAlarmClock(timeMins * 60 * 1000);
        } else {
            remainingTime = -1;
            PluginRely.cancelAlarmClock();
            PluginRely.removeClockTimerCallback(mProxyAlarmClockCallback);
        }
    }

    /**
     * Re-registers the proxy only while the clock has time left. It does not restart the clock.
     */
    public static void resumeAlarm() {
        if (PluginRely.getClockingTime() > 0) {
            if (PluginRely.getAlarmClockCallbacks() != null) {
                if (!PluginRely.getAlarmClockCallbacks().contains(mProxyAlarmClockCallback)) {
                    PluginRely.addClockTimerCallback(mProxyAlarmClockCallback);
                }
            }
        }
    }

    public static void setState(int state) {
        TtsAlarmController.state = state;
    }

    public static int getState() {
        return state;
    }

    /**
     * Unregisters the proxy and clears remainingTime without calling cancelAlarmClock.
     */
    public static void cancelAlarm(){
        remainingTime = -1;
        PluginRely.removeClockTimerCallback(mProxyAlarmClockCallback);
    }

}
