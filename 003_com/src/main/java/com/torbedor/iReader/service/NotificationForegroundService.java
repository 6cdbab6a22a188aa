/*
 * Shows one ongoing custom notification from a foreground service and removes it again. Callers
 * use start to send ACTION_SHOW with the title, message, cover URL and calling activity's class;
 * onStartCommand clears any previous notification, builds RemoteViews, calls startForeground under
 * the fixed NOTIFICATION_ID and registers a receiver for the hide button. ACTION_HIDE, sent by
 * stop or by that button, cancels the notification and stops the service. The remoteViews and
 * notification fields hold the shown notification so a late cover download can update it, while
 * the static sShowType records whether a notification was requested.
 */
package com.torbedor.iReader.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import com.dj.guaman.R;
import com.torbedor.commonbusiness.techtrace.CustomCommonTechTrace;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.EventActivity;
import com.torbedor.iReader.thirdplatform.push.NotificationChannels;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

/**
 * 设置为 前台服务 的方式 展示全局通知。
 * <p>包含 通知两种：展示、隐藏</p>
 * <p>点击通知后：打开对应 activity。
 */
public class NotificationForegroundService extends Service {

    /**
     * 标记当前全局通知的类型
     */
    public static volatile int sShowType = -1;

    /**
     * Passed to NotificationChannels for the channel ID on API 26+, and also stored in sShowType
     * after a successful start.
     */
    public static final int CHANNEL_KIND = 5;

    /**
     * Serves both as the service command that shows the notification and as the broadcast sent
     * once startForeground succeeds with sendBroadcast true.
     */
    public static final String ACTION_SHOW = "com.dj.book.notification.show";
    public static final int ACTION_SHOW_CODE = 0;
    /**
     * Sent by the hide button's PendingIntent, caught by HideReceiver, and used by stop as the
     * service command that clears the notification.
     */
    public static final String ACTION_HIDE = "com.dj.book.notification.hide";
    // package content activity class name
    public static final String EXTRA_ACTIVITY_CLASS = "activity_class";
    public static final String ACTION_CONTENT_CLICK = "com.dj.book.notification.content.click";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_BOOK_ID = "book_id";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_COVER = "cover";

    public static final int NO_TYPE = -1;
    /**
     * Both are null when nothing is shown; the cover callback compares remoteViews by identity to
     * detect a newer show or a clear.
     */
    private RemoteViews remoteViews;
    private Notification notification;
    /**
     * Non-null only while registered, which keeps register and unregister from running twice.
     */
    private HideReceiver hideReceiver;
    /**
     * Fixed ID, so each startForeground replaces the previous notification and cancel always
     * targets it.
     */
    public static final int NOTIFICATION_ID = 7001003;

    /**
     * Cancels and forgets the notification only when one is held, always unregisters the hide
     * receiver, and stops the service only when checkService is true; the show path passes false
     * so the service keeps running for the new notification.
     */
    private void clearNotification(boolean checkService) {
        if (notification != null) {
            cancelNotification();
            remoteViews = null;
            notification = null;
        }
        unregisterHideReceiver();
        if (checkService) {
            stopSelf();
        }
    }

    private void handleShowAction(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // 处理之前先清理旧的通知。
        clearNotification(false);
        // Any exception from showNotification is swallowed here, so a failure while building the
        // notification does not reach onStartCommand.
        try {
            showNotification(bundle);
        } catch (Exception e) {
            // do nothing
        }
    }

    private PendingIntent createHidePendingIntent(Context context) {
        Intent intent = new Intent(ACTION_HIDE);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent; FLAG_IMMUTABLE is
        // required for PendingIntents from API 31.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createContentPendingIntent(Context context, String activityName) {
        // getActivities starts the array as a back stack: the launcher-style intent for the
        // calling activity goes underneath and EventActivity, the last entry, opens on top.
        Intent[] intents = new Intent[2];
        intents[0] = new Intent(Intent.ACTION_MAIN);
        intents[0].addCategory(Intent.CATEGORY_LAUNCHER);
        intents[0].setClassName(context, activityName);
        intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        intents[1] = new Intent();
        intents[1].setClass(context, EventActivity.class);
        intents[1].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intents[1].setAction(ACTION_CONTENT_CLICK);//通知栏事件标识
        return PendingIntent.getActivities(context, 0, intents, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private RemoteViews createRemoteViews() {
        return new RemoteViews(getPackageName(), R.layout.layout_notification_background_2);
    }

    private Notification buildNotification(RemoteViews remoteViews, PendingIntent pendingIntent) {
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(Util.getNotificationIconId())
                .setContent(remoteViews)
                .setOngoing(true)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setCustomHeadsUpContentView(remoteViews);
        }
        // From API 26 a notification must name a channel or it is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(NotificationChannels.getChannelId(CHANNEL_KIND));
        }
        return builder.build();
    }

    private void cancelNotification() {
        try {
            NotificationManager manager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Failures are logged rather than thrown, so clearNotification still goes on to
            // unregister the receiver.
            manager.cancel(NOTIFICATION_ID);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private void unregisterHideReceiver() {
        if (hideReceiver == null) {
            return;
        }
        unregisterReceiver(hideReceiver);
        hideReceiver = null;
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private void registerHideReceiver() {
        if (hideReceiver != null) {
            return;
        }
        //注册广播
        hideReceiver = new HideReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_HIDE);
        // RECEIVER_NOT_EXPORTED, available from API 33, keeps other apps' broadcasts from reaching
        // this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(hideReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(hideReceiver, intentFilter);
        }
    }

    private void showNotification(Bundle bundle) {
        String title = bundle.getString(EXTRA_TITLE);
        String message = bundle.getString(EXTRA_MESSAGE);
        RemoteViews remoteViews = createRemoteViews();
        remoteViews.setTextViewText(R.id.id_title, title);
        remoteViews.setTextViewText(R.id.id_msg, message);
        remoteViews.setOnClickPendingIntent(R.id.id_hide, createHidePendingIntent(this));
        // 展示 继续阅读 按钮
        remoteViews.setViewVisibility(R.id.id_read, View.VISIBLE);
        remoteViews.setTextViewText(R.id.id_read, "继续阅读");
        // 设置默认的封面，避免空白 封面的场景。
        remoteViews.setImageViewResource(R.id.id_cover, R.drawable.cover_default_shelf);
        String cover = bundle.getString(EXTRA_COVER);
        // Only a non-empty cover URL triggers a load; a null or empty one keeps the default cover.
        if (!TextUtils.isEmpty(cover)) {
            final int COVER_WIDTH = Util.dipToPixel2(this, 33);
            final int COVER_HEIGHT = Util.dipToPixel2(this, 44);
            PluginRely.loadImage(cover, new ZyImageLoaderListener() {
                @Override
                public void onResponse(Bitmap bitmap, String url, boolean cached) {
                    //延时 400ms 后更新封面
                    IreaderApplication.getInstance().getHandler().postDelayed(() -> {
                        // The identity check drops a result meant for an older notification, once
                        // another show or a clear has replaced or nulled this.remoteViews; a
                        // recycled bitmap is skipped too.
                        if (!BM.isRecycle(bitmap) && NotificationForegroundService.this.remoteViews == remoteViews) {
                            NotificationForegroundService.this.remoteViews.setImageViewBitmap(R.id.id_cover, BM.toRoundCorner(bitmap, Util.dipToPixel2(NotificationForegroundService.this, 3)));
                            if (NotificationForegroundService.this.notification != null) {
                                // Re-posting the same Notification through startForeground
                                // refreshes the cover; false avoids sending ACTION_SHOW a second
                                // time.
                                startForegroundWith(NotificationForegroundService.this.notification, false);
                            }
                        }
                    }, 400);
                }

                @Override
                public void onError(Exception e, String url, Drawable placeholderDrawable) {

                }
            }, COVER_WIDTH, COVER_HEIGHT, Bitmap.Config.ARGB_8888);
        }
        PendingIntent pendingIntent = createContentPendingIntent(this, bundle.getString(EXTRA_ACTIVITY_CLASS));
        Notification notification = buildNotification(remoteViews, pendingIntent);
        // The fields are assigned only after posting, so the delayed cover callback can match its
        // own views against them.
        startForegroundWith(notification, true);
        this.notification = notification;
        this.remoteViews = remoteViews;
        new CustomCommonTechTrace("notification_fs", "show", "", "", 0,0).report(false);
        registerHideReceiver();
    }


    /**
     * ACTION_SHOW is broadcast only after startForeground returns normally; an exception is logged
     * and skips the broadcast.
     */
    private void startForegroundWith(Notification notification, boolean sendBroadcast) {
        try {
            startForeground(NOTIFICATION_ID, notification);
            if (sendBroadcast) {
                ActionManager.sendBroadcast(new Intent(ACTION_SHOW));
            }
        } catch (Exception exception) {
            LOG.e(exception);
        }
    }


    /**
     * On API 26+ startForegroundService obliges the service to call startForeground soon after,
     * which showNotification does. sShowType becomes CHANNEL_KIND once the start call returns, or
     * NO_TYPE if it throws, so it marks a request, not a visible notification.
     */
    public static void start(Activity activity, int type, int bookId, String title, String message, String cover) {
        Intent intent = new Intent(activity, NotificationForegroundService.class);
        intent.setAction(ACTION_SHOW);
        intent.putExtra(EXTRA_ACTIVITY_CLASS, activity.getClass().getName());
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_COVER, cover);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.startForegroundService(intent);
            } else {
                activity.startService(intent);
            }
            sShowType = CHANNEL_KIND;
        } catch (Exception e) {
            CrashHandler.throwCustomCrash("DJ_CRASH_show BackgroundService exception", e);
            sShowType = NO_TYPE;
        }
    }


    public static void stop(Context context) {
        // Returning early avoids creating a service instance only to hand it ACTION_HIDE.
        if (!APP.isServiceRunning(context, NotificationForegroundService.class)) {
            return;
        }
        Intent intent = new Intent(context, NotificationForegroundService.class);
        intent.setAction(ACTION_HIDE);
        try {
            // The service already runs in the foreground, so a plain start owes no startForeground.
            context.startService(intent);
        } catch (Exception e) {
            CrashHandler.throwCustomCrash("start BackgroundService exception", e);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Covers a destroy without a prior hide so the receiver is not left registered; sShowType
        // then returns to no type.
        unregisterHideReceiver();
        super.onDestroy();
        LOG.I("NotificationForegroundService", "NotificationForegroundService#onDestroy   服务销毁");
        sShowType = -1;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent, and an intent may carry no action; both are
        // ignored.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case ACTION_SHOW:
                        handleShowAction(intent.getExtras());
                        break;
                    case ACTION_HIDE:
                        clearNotification(true);
                        break;
                    default:
                        break;
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Handles the hide button: it asks a running service to clear itself via stop, cancels the
     * notification and stops the service directly, then forwards the intent.
     */
    private class HideReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_HIDE.equals(intent.getAction())) {
                stop(context);
                cancelNotification();
                stopSelf();
                // 转发隐藏广播，供其它页面处理。
                ActionManager.sendBroadcast(intent);
            }
        }
    }
}
