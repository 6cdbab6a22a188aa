/*
 * Schedules at most one local recall notification per user per day. startRecallPush needs a static
 * pushConfig set from outside. It records the first reading start of the day and then runs
 * checkRunnable, either directly or after a delay. checkRunnable snapshots today's reading time
 * while still within pushTime minutes of that start, then shows the notification or waits out the
 * rest of the window through showRunnable. showNotification applies every filter before posting
 * and records the day as shown. Per-day state lives in SPHelper under keys built from the user id
 * and date, so a new day or account starts fresh. The static countingDown flag blocks duplicate
 * scheduling, and stop cancels both runnables.
 */
package com.torbedor.iReader.read.ui.manager;

import android.app.Activity;
import android.app.Notification;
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
import com.torbedor.iReader.thirdplatform.push.NotificationChannels;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.voice.media.TtsPlayer;

import org.json.JSONObject;

/**
 * 本地推送召回
 */
public class ReadRecallNotificationManager {
    public static final String TAG = "ReadNotificationManager";

    // 通知集中管理
    private static final int NOTIFICATION_ID = 1001;
    private static final String channelId = NotificationChannels.channelIdFor(4);

    /**
     * Used with pushConfig.getPushTime(), which is in minutes, to get the delay in milliseconds.
     */
    private static final long MINUTE_MILLIS = 60 * 1000L;
    private static final long ZERO_MILLIS = 0L;

    private Notification notification;

    private static final ReadRecallNotificationManager instance = new ReadRecallNotificationManager();

    private NotificationManager notificationManager = null;
    /**
     * Runs checkRunnable and showRunnable. It is nulled by cancelCallbacks and fetched again in
     * startPushTimer.
     */
    private Handler handler = IreaderApplication.getInstance().getHandler();

    //全局配置
    public static ReadRecallPushConfig pushConfig;

    /**
     * Cancels any pending check or show, then snapshots today's reading time if still inside the
     * push window. cancelCallbacks also nulls the handler, and a later startPushTimer call on this
     * instance fetches it again.
     */
    public void stop() {
        countingDown = false;
        cancelCallbacks();
        checkPushDuration();
    }

    private void startPushTimer(boolean isStartApp) {

        //检查当前handler有效性
        if (handler == null) {
            handler = IreaderApplication.getInstance().getHandler();
        }
        if (handler == null) {
            return;
        }

        //第一次需要确认时长是否满足
        if (countingDown) {
            return;
        }
        // Zero here, so the countdown branch is only taken if the stored start time lies ahead of
        // the current clock.
        long pushDelayTime = 0;

        //这里先确保，进入阅读的时间
        long startTime = ensureReadStartTime();
        long recentReadTime = System.currentTimeMillis() - startTime;
        long diffTime = pushDelayTime - recentReadTime;
        if (diffTime > 0) {//需要倒计时
            if (isStartApp && PluginRely.isDebuggable()) {
                logDebug("app启动检查，首次进入阅读页时长不满足，进入阅读页时长：" + recentReadTime + "，间隔时长" + pushDelayTime);
            }
            startCountdown(diffTime);
        } else {
            //不需要倒计时，直接触发check
            checkRunnable.run();
        }
    }

    /**
     * Writes the current time as today's start only when no start is stored yet. It returns the
     * value read before that write, so the first call of a day returns 0.
     */
    private long ensureReadStartTime() {
        long startTime = getReadStartTime();
        if (startTime <= 0) {
            SPHelper.getInstance().setLong(getReadStartTimeKey(), System.currentTimeMillis());
        }
        return startTime;
    }

    /**
     * Reading time is only snapshotted while no more than pushTime minutes have passed since
     * today's start. With no start stored, getReadStartTime gives 0, the elapsed time is the whole
     * epoch offset, and nothing is saved. With no config, the threshold is 0 and saving happens
     * only if the start is now or later.
     */
    public void checkPushDuration() {
        long pushThreshold = pushConfig != null ? pushConfig.getPushTime() * 60 * 1000 : 0;
        if (System.currentTimeMillis() - getReadStartTime() > pushThreshold) {
            return;
        }
        saveTodayReadingTime();
    }

    private void saveTodayReadingTime() {
        // This value is compared against readTime * 60 in showNotification, so it is treated as
        // seconds.
        long todayTimer = PluginRely.getTodayReadingTime();
        SPHelper.getInstance().setLong(getFirstHourReadTimeKey(), todayTimer);
        if (PluginRely.isDebuggable()) {
            logDebug("更新客户端push阅读时长：" + todayTimer + "s");
        }
    }

    private void saveShowRecord() {
        // The stored value is today's date string, which isShownToday compares against.
        SPHelper.getInstance().setString(getShowTimeKey(), getTodayDate());
    }

    // 用户阅读计时段
    private static boolean countingDown = false;
    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            checkPushDuration();
            // Cleared before the config check so that a missing config does not leave future
            // startRecallPush calls blocked.
            countingDown = false;
            if (pushConfig == null) {
                return;
            }
            long pushDelayTimer = ZERO_MILLIS + pushConfig.getPushTime() * MINUTE_MILLIS;
            long startTime = getReadStartTime();
            long recentReadTime = System.currentTimeMillis() - startTime;
            // With pushTime 60 and a start 45 minutes ago, diffTime is 15 minutes, so showRunnable
            // is posted after 900000 ms. At 60 minutes or more, the notification is tried at once.
            long diffTime = pushDelayTimer - recentReadTime;
            if (diffTime <= 0) {
                showNotification();
            } else {
                //倒计时
                if (handler != null) {
                    if (PluginRely.isDebuggable()) {
                        logDebug(("未到展示时间，继续计时, 剩余时间：" + diffTime / 1000 + "s"));
                    }
                    handler.postDelayed(showRunnable, diffTime);
                }
            }
        }
    };

    private void startCountdown(long diff) {
        if (PluginRely.isDebuggable()) {
            logDebug(("开始第一段倒计时，剩余时长：" + diff));
        }
        countingDown = true;
        // Relies on handler being non-null, which startPushTimer checks just before calling this.
        handler.postDelayed(checkRunnable, diff);
    }

    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            showNotification();
        }
    };

    /**
     * 外部接口,启动用户阅读召回功能
     */
    public static void startRecallPush(boolean isStartApp) {
        if (pushConfig == null) {
            if (PluginRely.isDebuggable()) {
                logDebug("没有配置");
            }
            return;
        }
        if (countingDown) {
            if (PluginRely.isDebuggable()) {
                logDebug("已经开启倒计时了，不再重复开启");
            }
            return;
        }
        instance.startPushTimer(isStartApp);
    }

    private Intent createClickIntent() {
        Intent notificationIntent = new Intent();
        notificationIntent.setClass(APP.getAppContext(), ReadRecallPushClickActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return notificationIntent;
    }

    private PendingIntent createClickPendingIntent() {
        Context context = APP.getAppContext();
        Intent intent = createClickIntent();
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent that has the same
        // request code 1000. FLAG_IMMUTABLE keeps others from changing the intent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getActivity(context, 1000, intent, flags);
    }

    private static boolean isChannelEnabled(String channelId) {
        // Channels exist only from API 26, so older versions count as enabled.
        if (Build.VERSION.SDK_INT < 26) {
            return true;
        }
        NotificationManager manager = (NotificationManager) APP.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return false;
        }
        android.app.NotificationChannel channel = manager.getNotificationChannel(channelId);
        // A channel set to IMPORTANCE_NONE has been turned off by the user.
        return channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }

    private long getFirstHourReadTime() {
        return SPHelper.getInstance().getLong(getFirstHourReadTimeKey(), 0);
    }

    /**
     * The key already contains today's date, so a stored value that differs from today's date is
     * never treated as shown.
     */
    private static boolean isShownToday() {
        String showTime = SPHelper.getInstance().getString(getShowTimeKey(), "");
        return !TextUtils.isEmpty(showTime) && showTime.equals(getTodayDate());
    }

    //展示点击通知
    private void showNotification() {
        // Cleared first so that every early return below still allows a later startRecallPush to
        // schedule again.
        countingDown = false;

        if (ActivityTeenagers.isTeenagerMode()) {
            if (PluginRely.isDebuggable()) {
                logDebug("青少年模式，不显示通知");
            }
            return;
        }

        //判断当前用户规则，今天能否展示
        if (isShownToday()) {
            if (PluginRely.isDebuggable()) {
                logDebug("该用户今日已经显示过了，不再显示通知");
            }
            return;
        }
        //如果用户处于阅读状态或者语音播放状态，不显示
        if (isInReadingOrVoicePage()) {
            if (PluginRely.isDebuggable()) {
                logDebug("有阅读行为，不显示通知");
            }
            return;
        }

        if (pushConfig == null) {
            if (PluginRely.isDebuggable()) {
                logDebug("没有配置，不显示通知");
            }
            return;
        }

        if (!NotificationRemindManager.isNotificationEnabled(APP.getAppContext())) {
            if (PluginRely.isDebuggable()) {
                logDebug("没有开启通知权限，不显示通知");
            }
            return;
        }

        long firstHourDuration = getFirstHourReadTime();
        // readTime is in minutes while the snapshot is in seconds. With readTime 10 the limit is
        // 600 s: a snapshot of 300 s passes, and 600 s or more blocks the notification. Only users
        // who read less than the configured time are reminded.
        int maxDurationInSeconds = pushConfig.getReadTime() * 60;
        if (firstHourDuration >= maxDurationInSeconds) {
            if (PluginRely.isDebuggable()) {
                logDebug("阅读时长不满足，不显示通知 " + " 阅读时长：" + firstHourDuration + "，配置时长：" + maxDurationInSeconds);
            }
            return;
        } else {
            if (PluginRely.isDebuggable()) {
                logDebug("阅读时长满足，" + " 阅读时长：" + firstHourDuration + "，配置时长：" + maxDurationInSeconds);
            }
        }

        //是否开启通知按钮
        try {
            if (!isChannelEnabled(channelId)) {
                if (PluginRely.isDebuggable()) {
                    logDebug("通知权限中对应频道未开启，不显示通知");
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
                .setContentTitle(pushConfig.getTitle()) // 使用Config中的标题
                .setContentText(pushConfig.getContent()) // 使用Config中的内容
                .setContentIntent(createClickPendingIntent());
        
        // 设置通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelId);
        }
        
        notification = builder.build();
        // The fixed NOTIFICATION_ID means a new post replaces any earlier recall notification
        // still shown.
        notificationManager.notify(NOTIFICATION_ID, notification);

        reportPushItem();

        //更新今日通知状态
        saveShowRecord();
        if (PluginRely.isDebuggable()) {
            logDebug("开启通知");
        }
    }

    private void reportPushItem() {
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "item");
            jsonObject.put("position", "系统通知栏");
            jsonObject.put("content", "客户端通知栏PUSH");
            if(pushConfig != null){
                jsonObject.put("push_title", pushConfig.getTitle());
                jsonObject.put("push_content", pushConfig.getContent());
                jsonObject.put("push_type", pushConfig.getPushType());
            }

            SensorsDataHelper.trackEvent2("get_Item",jsonObject);
        }catch (Exception e){
            LOG.e(e);
        }
    }

    /**
     * 获取今天阅读时长的key
     */
    private String getFirstHourReadTimeKey() {
        // The user id and date in the key keep the reading snapshot per account and per day. The
        // same holds for the other URRN_ keys.
        return "URRN_first_hour_read_time2_" + Account.getInstance().getUserId() + "_" + getTodayDate();
    }

    /**
     * 获取今天通知展示时间的key
     */
    private static String getShowTimeKey() {
        return "URRN_show_time_" + Account.getInstance().getUserId() + "_" + getTodayDate();
    }

    private long getReadStartTime() {
        return SPHelper.getInstance().getLong(getReadStartTimeKey(), 0);
    }

    private String getReadStartTimeKey() {
        return "URRN_today_read_start_time_" + Account.getInstance().getUserId() + "_" + getTodayDate();
    }

    /**
     * 获取今天日期字符串
     */
    private static String getTodayDate() {
        return Util.getTimeFormatStr(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    private static void logDebug(String msg) {
        LOG.I(TAG, msg);
    }

    public static ReadRecallNotificationManager getInstance() {
        return instance;
    }

    private void cancelCallbacks() {
        // Both runnables are removed because either may be pending, depending on how far
        // checkRunnable got.
        if (handler != null) {
            handler.removeCallbacks(checkRunnable);
            handler.removeCallbacks(showRunnable);
            handler = null;
        }
    }

    private boolean isInReadingOrVoicePage() {
        Activity currActivity = APP.getCurrActivity();
        boolean isReadPage = currActivity instanceof Activity_BookBrowser_TXT;
        boolean isCartoon = currActivity instanceof ActivityCartoon;
        boolean isPlayer = currActivity instanceof ClubPlayerActivity;
        // A TtsPlayer play state of 3 is treated the same as being on a reading, cartoon or player
        // page.
        if (isReadPage || isCartoon || isPlayer || TtsPlayer.getInstance().getPlayState() == 3) {
            return true;
        }
        return false;
    }

    private void cancelNotification() {
        // Cancels only when this instance posted the notification, since notification is set only
        // in showNotification.
        if (notification != null && notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
            notification = null;
        }
    }
}
