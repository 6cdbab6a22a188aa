/*
 * Schedules and shows a once-per-day local read-recall notification, driven by a stored reading
 * start time and the static push config. tryStartCountdown rejects a missing config or a running
 * timer, then startCountdown records today's start time and runs checkRunnable. That runnable
 * either shows the notification at once or posts showRunnable for the rest of the configured
 * delay. showNotification passes a chain of gates before posting and recording the date. Persisted
 * values sit in SPHelper under keys built from the account name and today's date, so each user
 * starts fresh every day.
 */
package com.torbedor.iReader.read.ui.manager;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.manager.NotificationRemindManager;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.online.ui.ActivityTeenagers;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.ReadRecallPushClickActivity;
import com.torbedor.iReader.read.ui.bean.ReadRecallPushConfig;
import com.torbedor.iReader.thirdplatform.push.PushChannel;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.voice.media.VoicePlayerManager;

import org.json.JSONObject;

/**
 * 阅读召回push第一段倒计时
 */
public class ReadRecallNotificationManager {

    /**
     * Shared application handler that runs both runnables; releaseHandler sets it to null, and
     * startCountdown fetches it again.
     */
    private Handler handler;
    private NotificationManager notificationManager;
    /**
     * The last notification built here, held so that cancelNotification can tell whether one was
     * posted.
     */
    private Notification notification;

    public static final String TAG = "ReadNotificationManager";

    private static final long INITIAL_DELAY_MS = 0;
    private static final long ONE_MINUTE_MS = 1000 * 60;

    /**
     * Channel used both to post the notification and to check whether the user has switched that
     * channel off.
     */
    private static final String CHANNEL_ID = PushChannel.getChannelId(4);
    // 通知id
    private static final int NOTIFICATION_ID = 1001;
    private static final ReadRecallNotificationManager INSTANCE = new ReadRecallNotificationManager();
    /**
     * Assigned outside this class; every scheduling and display path returns early while it is
     * null.
     */
    public static ReadRecallPushConfig pushConfig;

    /**
     * Static flag that tryStartCountdown and startCountdown check to avoid scheduling a second
     * countdown; it is set only when a delayed check is posted.
     */
    private static boolean timerRunning = false;

    public ReadRecallNotificationManager() {
        handler = IreaderApplication.getInstance().getHandler();
    }

    public static ReadRecallNotificationManager getInstance() {
        return INSTANCE;
    }

    /**
     * 在push展示时间范围内时更新阅读时长
     */
    public void updateReadingTimeIfNeeded() {
        // The window is the configured push time in minutes, converted to ms. A null config gives
        // a window of 0, so saving then happens only if no time has passed since the stored start.
        long showPushTime = pushConfig != null ? pushConfig.getPushTime() * 60 * 1000 : 0;
        long currentTime = System.currentTimeMillis();
        // If no start time is stored, the start reads as 0 and the elapsed value is the whole
        // epoch time, so the reading time is not saved.
        if (currentTime - getReadStartTime() <= showPushTime) {
            updateReadingTime();
        }
    }

    /**
     * 检查是否到达展示时间，未到则继续计时
     */
    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            updateReadingTimeIfNeeded();
            // Cleared before the branches below, so while showRunnable is pending a new
            // tryStartCountdown is not blocked.
            timerRunning = false;
            if (pushConfig == null) {
                return;
            }
            long showPushTime = pushConfig.getPushTime() * ONE_MINUTE_MS + INITIAL_DELAY_MS;
            long currentTime = System.currentTimeMillis();
            long start = getReadStartTime();
            // Example: push time 30 min and reading started 10 min ago gives 1,800,000 - 600,000 =
            // 1,200,000 ms, so showRunnable is posted for 20 minutes.
            long remainingTime = showPushTime - (currentTime - start);
            if (remainingTime <= 0) {
                showNotification();
            } else {
                if (handler != null) {
                    if (PluginRely.isDebuggable()) {
                        log("未到展示时间，继续计时" + ", 剩余时间：" + remainingTime / 1000 + "s");
                    }
                    handler.postDelayed(showRunnable, remainingTime);
                }
            }
        }
    };

    /**
     * 展示通知条件检查，符合条件则触发展示通知
     */
    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            showNotification();
        }
    };

    /**
     * Entry point. firstOpen only changes debug logging in startCountdown.
     */
    public static void tryStartCountdown(boolean firstOpen) {
        if (pushConfig == null) {
            if (PluginRely.isDebuggable()) {
                log("没有配置");
            }
            return;
        }
        if (timerRunning) {
            if (PluginRely.isDebuggable()) {
                log("已经开启倒计时了，不再重复开启");
            }
            return;
        }
        INSTANCE.startCountdown(firstOpen);
    }

    private void startCountdown(boolean firstOpen) {
        // stop() clears handler; a later countdown fetches it again.
        if (handler == null) {
            handler = IreaderApplication.getInstance().getHandler();
        }
        if (handler == null) {
            return;
        }
        if (timerRunning) {
            return;
        }

        // Returns the value read before the initial write, so on the first call of the day it is 0
        // even though the current time is now stored.
        long timeInMillis = getOrInitReadStartTime();
        long currentTimeInMillis = System.currentTimeMillis();
        long oneHourMs = INITIAL_DELAY_MS;
        // INITIAL_DELAY_MS is 0, so the remainder is the negated elapsed time. It is positive only
        // when the stored start lies in the future; otherwise checkRunnable runs synchronously on
        // the calling thread.
        long remainingTime = oneHourMs - (currentTimeInMillis - timeInMillis);
        if (remainingTime > 0) {
            if (firstOpen && PluginRely.isDebuggable()) {
                log("app启动检查，首次进入阅读页时长不满足，进入阅读页时长：" + (currentTimeInMillis - timeInMillis) + "，间隔时长" + (oneHourMs / 1000 / 60));
            }
            startFirstCountdown(remainingTime);
        } else {
            checkRunnable.run();
        }
    }

    /**
     * Callbacks are removed before the reading time is saved, so no pending check can run against
     * a half-stopped state.
     */
    public void stop() {
        timerRunning = false;
        releaseHandler();
        updateReadingTimeIfNeeded();
    }


    /**
     * 展示复用召回通知
     */
    private void showNotification() {
        // Cleared first, so every early return below also leaves the countdown free to be
        // restarted.
        timerRunning = false;
        if (ActivityTeenagers.isTeenagersMode()) {
            if (PluginRely.isDebuggable()) {
                log("青少年模式，不显示通知");
            }
            return;
        }

        if (hasShownToday()) {
            if (PluginRely.isDebuggable()) {
                log("该用户今日已经显示过了，不再显示通知");
            }
            return;
        }
        if (isReading()) {
            if (PluginRely.isDebuggable()) {
                log("有阅读行为，不显示通知");
            }
            return;
        }
        if (pushConfig == null) {
            if (PluginRely.isDebuggable()) {
                log("没有配置，不显示通知");
            }
            return;
        }
        if (!NotificationRemindManager.isNotificationEnabled(APP.getAppContext())) {
            if (PluginRely.isDebuggable()) {
                log("没有开启通知权限，不显示通知");
            }
            return;
        }

        boolean shouldShow = false;
        // Saved value is in seconds, as written by updateReadingTime, while the config's read time
        // is in minutes.
        long readTime = getSavedReadingTime();
        long thirtyMinutesInSeconds = pushConfig.getReadTime() * 60;
        // Example: config read time 30 gives 1800 s. A saved 1200 s passes and the notification is
        // shown; 1800 s or more stops it here.
        if (readTime >= thirtyMinutesInSeconds) {
            if (PluginRely.isDebuggable()) {
                log("阅读时长不满足，不显示通知" + "  阅读时长：" + readTime + "，配置时长：" + thirtyMinutesInSeconds);
            }
        } else {
            if (PluginRely.isDebuggable()) {
                log("阅读时长满足，" + " 阅读时长：" + readTime + "，配置时长：" + thirtyMinutesInSeconds);
            }
            shouldShow = true;
        }

        if (!shouldShow) {
            return;
        }

        // If the channel lookup throws, the trace is printed and display continues as though the
        // channel were enabled.
        try {
            boolean channelEnable = isChannelEnabled(CHANNEL_ID);
            if (!channelEnable) {
                if (PluginRely.isDebuggable()) {
                    log("通知权限中对应频道未开启，不显示通知");
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (notificationManager == null) {
            notificationManager = (NotificationManager) APP.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }

        Notification.Builder builder = new Notification.Builder(APP.getAppContext())
                .setSmallIcon(Util.getNotificationIconId())
                .setAutoCancel(true)
                .setContentTitle(pushConfig.getTitle())
                .setContentText(pushConfig.getContent())
                .setContentIntent(createContentIntent());
        // Channel ids exist only from API 26; older builders ignore channels.
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId(CHANNEL_ID);
        }
        notification = builder.build();
        notificationManager.notify(NOTIFICATION_ID, notification);

        // The show is tracked and today's date recorded only after notify(), so a blocked display
        // leaves the day open for another try.
        trackNotificationShow();
        recordShowDate();
        if (PluginRely.isDebuggable()) {
            log("开启通知");
        }
    }

    /**
     * 记录今日显示时间
     */
    private void recordShowDate() {
        String timeStr = getTodayStr();
        // The key already contains today's date, so tomorrow's check reads a different key and
        // finds nothing.
        SPHelper.getInstance().setString(getShowTimeKey(), timeStr);
    }

    /**
     * 检查今日是否已经显示过了
     */
    private static boolean hasShownToday() {
        String key = getShowTimeKey();
        String shownDay = SPHelper.getInstance().getString(key, "");
        // An empty or missing value means no show today; otherwise the stored date must match
        // today exactly.
        if (!TextUtils.isEmpty(shownDay)) {
            String today = getTodayStr();
            if (shownDay.equals(today)) {
                return true;
            }
        }
        return false;
    }

    private static String getShowTimeKey() {
        return "URRN_show_time_" + Account.getInstance().getUserName() + "_" + getTodayStr();
    }

    private static String getTodayStr() {
        long currentTime = System.currentTimeMillis();
        return Util.getTimeFormatStr(currentTime, "yyyy-MM-dd");
    }

    /**
     * 保存今日阅读时长
     */
    private void updateReadingTime() {
        // Overwrites the day's value each time with the plugin's running total for today, in
        // seconds.
        long todayReadingTime = PluginRely.getTodayReadingTime();
        SPHelper.getInstance().setLong(getReadingTimeKey(), todayReadingTime);
        if (PluginRely.isDebuggable()) {
            log("更新客户端push阅读时长：" + todayReadingTime + "s");
        }
    }

    /**
     * 移除倒计时任务并释放handler
     */
    private void releaseHandler() {
        if (handler != null) {
            // Both runnables must be removed, since either one may be pending, depending on which
            // stage the countdown reached.
            handler.removeCallbacks(checkRunnable);
            handler.removeCallbacks(showRunnable);
            handler = null;
        }
    }

    private long getSavedReadingTime() {
        SPHelper instance = SPHelper.getInstance();
        String key = getReadingTimeKey();
        return instance.getLong(key, 0);
    }

    private String getReadingTimeKey() {
        return "URRN_first_hour_read_time2_" + Account.getInstance().getUserName() + "_" + getTodayStr();
    }

    /**
     * 开始第一段倒计时
     */
    private void startFirstCountdown(long remainingTime) {
        // Sets the flag before posting, so a concurrent tryStartCountdown sees a running timer.
        if (PluginRely.isDebuggable()) {
            log("开始第一段倒计时，剩余时长：" + remainingTime);
        }
        timerRunning = true;
        handler.postDelayed(checkRunnable, remainingTime);
    }

    private static void log(String msg) {
        LOG.I(TAG, msg);
    }

    /**
     * 阅读召回通知展示埋点
     */
    private void trackNotificationShow() {
        try {
            // Fixed block, position and content fields describe the event source. The push fields
            // are added only when a config exists.
            JSONObject sourceJson = new JSONObject();
            sourceJson.put("block", "item");
            sourceJson.put("position", "系统通知栏");
            sourceJson.put("content", "客户端通知栏PUSH");
            if (pushConfig != null) {
                sourceJson.put("push_title", pushConfig.getTitle());
                sourceJson.put("push_content", pushConfig.getContent());
                sourceJson.put("push_type", pushConfig.getPushType());
            }
            SensorsDataHelper.trackEvent2("get_Item", sourceJson);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * 获取今日阅读开始时间，没有记录时写入当前时间
     */
    private long getOrInitReadStartTime() {
        long timeInMillis = getReadStartTime();
        // A stored value of 0 or less is treated as missing and replaced with the current time.
        if (timeInMillis <= 0) {
            String key = getReadStartTimeKey();
            SPHelper.getInstance().setLong(key, System.currentTimeMillis());
        }
        return timeInMillis;
    }

    private String getReadStartTimeKey() {
        return "URRN_today_read_start_time_" + Account.getInstance().getUserName() + "_" + getTodayStr();
    }

    private long getReadStartTime() {
        SPHelper instance = SPHelper.getInstance();
        String key = getReadStartTimeKey();
        return instance.getLong(key, 0);
    }

    /**
     * Builds the same target and flags as createContentIntent, but as a plain Intent without a
     * PendingIntent wrapper.
     */
    private Intent createClickIntent() {
        Intent intent = new Intent();
        intent.setClass(APP.getAppContext(), ReadRecallPushClickActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * 检查用户是否在阅读页面或正在听书
     */
    private boolean isReading() {
        Activity currActivity = APP.getCurrActivity();
        // True on the text reader, cartoon or club player screen, or when the voice player reports
        // play state 3.
        if (currActivity instanceof Activity_BookBrowser_TXT
                || currActivity instanceof ActivityCartoon
                || currActivity instanceof ClubPlayerActivity
                || VoicePlayerManager.getInstance().getPlayState()
                == 3) {
            return true;
        }
        return false;
    }

    /**
     * 取消对应通知栏
     */
    private void cancelNotification() {
        // Cancels only when this instance posted a notification and still holds the manager, then
        // forgets it.
        if (notification != null && notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
            notification = null;
        }
    }


    private PendingIntent createContentIntent() {
        Context context = APP.getAppContext();
        Intent notificationIntent = new Intent();
        notificationIntent.setClass(context, ReadRecallPushClickActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT with fixed request code 1000 reuses one PendingIntent slot across
        // shows; FLAG_IMMUTABLE stops the receiver from altering the intent.
        int flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        return PendingIntent.getActivity(context, 1000, notificationIntent, flag);
    }




    private static boolean isChannelEnabled(String channelId) {
        // Before API 26 there are no channels to disable, so the check always passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        NotificationManager notificationManager = (NotificationManager) APP.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return false;
        } else {
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            int importance = notificationChannel.getImportance();
            // Only IMPORTANCE_NONE, a channel the user blocked, counts as disabled; any other
            // importance allows display.
            return importance != NotificationManager.IMPORTANCE_NONE;
        }
    }

}
