package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.app.IreaderApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's services as the plugins and the shared code reach them: context, UI thread, toasts,
 * local broadcasts, the listening alarm clock, login and privacy state, requests and pages.
 */
public class PluginRely {

    /** A request's outcome: event 0 = failed, 5 = data arrived (the second argument). */
    public interface IPluginHttpListener {
        <T> void onHttpEvent(int event, Object data, Object... objects);
    }

    /** Ticks of the listening alarm clock, with the time left in ms (0 when it rings). */
    public interface ProxyAlarmClockCallback {
        void clockTimer(long remainingTime);
    }

    public interface PaletteAsyncCallback {
        void onGenerated(int color);
    }

    public enum PaletteEnumColor {
        DOMINANT_COLOR, VIBRANT_COLOR, MUTED_COLOR
    }

    public interface IPluginOnNotificationApplyDialogListener {
        void onCancel();
    }

    /** Set when a request's start is taken, read by the launch-chain timing. */
    public static long requestTime;
    /** Set when the book info of the opened book arrived, read by the launch-chain timing. */
    public static long getBookTime;
    /** The last OAID error, sent with the attribution events. */
    public static String oiadErrMsg;
    /** Asks the book detail page to reload when it shows again. */
    public static boolean mRefreshBookDetail;

    private static Handler sHandler;

    public static Context getAppContext() {
        return IreaderApplication.getInstance();
    }

    public static boolean isDebuggable() {
        Context context = getAppContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebug() {
        return isDebuggable();
    }

    public static synchronized Handler getIreaderHander() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    public static void runOnUiThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getIreaderHander().post(runnable);
        }
    }

    public static long getServerTimeOrPhoneTime() {
        return System.currentTimeMillis();
    }

    public static void showToast(final String msg) {
        if (msg == null || msg.length() == 0) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getAppContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void zyShowToast(String msg) {
        showToast(msg);
    }

    public static Drawable getDrawable(int resId) {
        return getAppContext().getResources().getDrawable(resId);
    }

    public static int getDisplayWidth() {
        DisplayMetrics dm = getAppContext().getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    public static int getDisplayHeight() {
        DisplayMetrics dm = getAppContext().getResources().getDisplayMetrics();
        return Math.max(dm.widthPixels, dm.heightPixels);
    }

    private static long sLastClickTime;

    public static boolean inQuickClick() {
        return inQuickClick(500);
    }

    /** True when called again within the interval (ms) of the last click that was let through. */
    public static synchronized boolean inQuickClick(int interval) {
        long now = SystemClock.elapsedRealtime();
        if (sLastClickTime != 0 && now - sLastClickTime < interval) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    public static void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
    }

    public static void registerReceiverLocalBroadcast(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiverLocalBroadcast(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(receiver);
    }

    public static void logI(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void reportCustomErr(String tag, String type) {
        Log.e(tag, type);
    }

    public static void reportCustomErr(String tag, String type, java.util.Map<String, String> params) {
        Log.e(tag, type + " " + params);
    }

    public static void throwCustomCrash(String tag, Throwable e) {
        Log.e(tag, "custom crash", e);
    }

    // ---------------------------------------------------------------- listening alarm clock

    private static final List<ProxyAlarmClockCallback> sClockCallbacks = new ArrayList<>();
    private static long sClockEndTime;
    private static int sTimeSelectIndex;
    private static final Runnable sClockTick = new Runnable() {
        @Override
        public void run() {
            long remaining = getClockingTime();
            for (ProxyAlarmClockCallback callback : new ArrayList<>(sClockCallbacks)) {
                callback.clockTimer(remaining);
            }
            if (remaining > 0) {
                getIreaderHander().postDelayed(this, Math.min(1000, remaining));
            } else {
                sClockEndTime = 0;
            }
        }
    };

    /** Starts the clock: it ticks its callbacks each second and rings after the given ms. */
    public static void startAlarmClock(long millis) {
        getIreaderHander().removeCallbacks(sClockTick);
        sClockEndTime = SystemClock.elapsedRealtime() + millis;
        getIreaderHander().post(sClockTick);
    }

    public static void cancelAlarmClock() {
        getIreaderHander().removeCallbacks(sClockTick);
        sClockEndTime = 0;
    }

    /** The ms left on the clock, 0 when it does not run. */
    public static long getClockingTime() {
        return sClockEndTime == 0 ? 0 : Math.max(0, sClockEndTime - SystemClock.elapsedRealtime());
    }

    public static List<ProxyAlarmClockCallback> getAlarmClockCallbacks() {
        return sClockCallbacks;
    }

    public static void addClockTimerCallback(ProxyAlarmClockCallback callback) {
        if (callback != null && !sClockCallbacks.contains(callback)) {
            sClockCallbacks.add(callback);
        }
    }

    public static void removeClockTimerCallback(ProxyAlarmClockCallback callback) {
        sClockCallbacks.remove(callback);
    }

    /** The entry of the clock's time list that is selected (0: off). */
    public static void setTimeSelectIndex(int index) {
        sTimeSelectIndex = index;
    }
}
