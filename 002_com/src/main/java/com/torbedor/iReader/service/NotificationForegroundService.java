/*
 * Shows an ongoing foreground notification for a book, built from a custom layout with a title, a
 * message, a continue-reading label, a cover and a hide button. The static show method packs the
 * calling activity's class name and the book details into an ACTION_SHOW intent and starts the
 * service. onStartCommand sends that intent to handleShow, which clears any earlier notification
 * before posting a new one, and sends ACTION_HIDE to removeNotification, which also stops the
 * service. The notification and remoteViews fields track what is shown now, and the delayed cover
 * callback checks them to see whether its work still applies.
 */
package com.torbedor.iReader.service;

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

import com.dj.qinxian.R;
import com.torbedor.commonbusiness.techtrace.CustomCommonTechTrace;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.EventActivity;
import com.torbedor.iReader.thirdplatform.push.PushChannel;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class NotificationForegroundService extends Service {
    /**
     * Set to CHANNEL_TYPE (5) once show has started the service. It goes back to -1 when that
     * start throws or the service is destroyed. It is volatile so a write from one thread is seen
     * by the others.
     */
    public static volatile int sStatus = -1;
    public static final int NO_ID = -1;
    public static final int ACTION_SHOW_CODE = 0;

    /**
     * The single id used both for startForeground and for cancel, so each new post replaces the
     * notification shown before.
     */
    public static final int NOTIFICATION_ID = 7001003;

    // action =========================================================================================
    public static final String ACTION_SHOW = "com.dj.book.notification.show";
    /**
     * Serves both as a service command and as the broadcast action that the hide button sends and
     * HideReceiver listens for.
     */
    public static final String ACTION_HIDE = "com.dj.book.notification.hide";
    public static final String ACTION_CONTENT_CLICK = "com.dj.book.notification.content.click";

    // extra ==========================================================================================
    public static final String EXTRA_COVER = "cover";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_ACTIVITY_CLASS = "activity_class";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_BOOK_ID = "book_id";
    /**
     * Stored in sStatus and also passed to PushChannel.getChannelId to pick the notification
     * channel on API 26 and above.
     */
    public static final int CHANNEL_TYPE = 5;

    /**
     * Non-null only while a notification is shown. It is cleared together with remoteViews in
     * removeNotification.
     */
    private Notification notification;

    private HideReceiver hideReceiver;
    private RemoteViews remoteViews;

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, a null action or any other action does nothing. super returns the default
        // sticky mode, so after the process is killed the system may restart the service with a
        // null intent, which ends up here.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case ACTION_SHOW:
                        handleShow(intent.getExtras());
                        break;
                    case ACTION_HIDE:
                        removeNotification(true);
                        break;

                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * A missing extras bundle posts nothing. Otherwise the old notification and receiver are
     * cleared first, but the service keeps running. Any exception while building the new
     * notification is swallowed.
     */
    private void handleShow(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        removeNotification(false);
        try {
            showNotification(bundle);
        } catch (Exception e) {
        }
    }

    /**
     * Cancels only when a notification is tracked, but always unregisters the hide receiver. Only
     * the explicit hide command passes true and stops the service.
     */
    private void removeNotification(boolean removeService) {
        if (notification != null) {
            cancelNotification();
            remoteViews = null;
            notification = null;
        }
        unregisterHideReceiver();
        if (removeService) {
            stopSelf();
        }
    }

    public static void hideNotification(Context context) {
        // Checking first avoids starting a fresh service instance only to hide a notification it
        // never showed.
        boolean running = APP.isServiceRunning(context, NotificationForegroundService.class);
        if (!running) {
            return;
        }
        Intent intent = new Intent(context, NotificationForegroundService.class);
        intent.setAction(ACTION_HIDE);
        try {
            // The service is already running in the foreground here, so a plain start is allowed
            // and no startForeground call is owed for a hide.
            context.startService(intent);
        } catch (Exception e) {
            CrashHandler.throwCustomCrash("start BackgroundService exception", e);
        }
    }

    /**
     * Exceptions from startForeground are logged, not rethrown. enableReport is true only for the
     * first post in showNotification, so when the cover arrives the repost does not announce
     * ACTION_SHOW again.
     */
    private void startForegroundNotification(Notification notification, boolean enableReport) {

        try {
            startForeground(NOTIFICATION_ID, notification);
            if (enableReport) {
                ActionManager.sendBroadcast(new Intent(ACTION_SHOW));
            }
        } catch (Exception e) {
            LOG.e(e);
        }

    }

    private void cancelNotification() {
        try {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(NOTIFICATION_ID);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * The caller's activity class name is stored so the content intent can bring that activity
     * back. From API 26 a service started from the background must use startForegroundService,
     * which is why the version check picks the start call.
     */
    public static void show(Activity activity, int type, int bookId, String title, String message, String cover) {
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
            // Reached only if the start call did not throw.
            sStatus = CHANNEL_TYPE;
        } catch (Exception e) {
            CrashHandler.throwCustomCrash("DJ_CRASH_show BackgroundService exception", e);
            sStatus = -1;
        }
    }

    /**
     * The null check and the reset mean the receiver is unregistered once, even though
     * removeNotification and then onDestroy both call this. Unregistering a receiver that is not
     * registered would throw IllegalArgumentException.
     */
    private void unregisterHideReceiver() {
        if (hideReceiver == null) {
            return;
        }
        unregisterReceiver(hideReceiver);
        hideReceiver = null;
    }

    /**
     * The order matters. The placeholder cover is set before posting, so the first post always has
     * an image. The fields are assigned after posting, and the cover callback always waits 400 ms,
     * so by the time it compares layout with remoteViews they already point at this layout even if
     * the image loaded at once.
     */
    private void showNotification(Bundle extras) {
        RemoteViews layout = createRemoteViews();
        layout.setTextViewText(R.id.id_title, extras.getString(EXTRA_TITLE));
        layout.setTextViewText(R.id.id_msg, extras.getString(EXTRA_MESSAGE));
        layout.setOnClickPendingIntent(R.id.id_hide, createHideIntent(this));
        layout.setViewVisibility(R.id.id_read, View.VISIBLE);
        layout.setTextViewText(R.id.id_read, "继续阅读");

        layout.setImageViewResource(R.id.id_cover, R.drawable.cover_default_shelf);
        String cover = extras.getString(EXTRA_COVER);
        if (!TextUtils.isEmpty(cover)) {
            // The cover is requested at 33 by 44 dp, a 3:4 box, converted to pixels for this
            // device.
            int coverWidth = Util.dipToPixel2(this, 33);
            int coverHeight = Util.dipToPixel2(this, 44);
            PluginRely.loadImage(cover,
                    new ZyImageLoaderListener() {
                        @Override
                        public void onResponse(Bitmap bitmap, String s, boolean b) {
                            // Runs 400 ms later and reads the fields only then. If the
                            // notification was removed or replaced in the meantime, nothing
                            // happens. Otherwise the rounded cover is posted again without a
                            // report.
                            IreaderApplication.getInstance().getHandler().postDelayed(() -> {
                                if (BM.isRecycle(bitmap) || layout != remoteViews) return;
                                remoteViews.setImageViewBitmap(R.id.id_cover,
                                        BM.toRoundCorner(bitmap, Util.dipToPixel2(NotificationForegroundService.this, 3)));
                                if (null != notification) {
                                    startForegroundNotification(notification, false);
                                }
                            }, 400);

                        }

                        @Override
                        public void onError(Exception e, String s, Drawable drawable) {
                        }
                    }, coverWidth, coverHeight, Bitmap.Config.ARGB_8888);
        }
        // The activity class name comes from the intent built in show. It becomes the bottom of
        // the back stack that a tap on the notification opens.
        Notification notification = buildNotification(layout, createContentIntent(this, extras.getString(EXTRA_ACTIVITY_CLASS)));
        startForegroundNotification(notification, true);
        this.notification = notification;
        remoteViews = layout;
        // Records a "notification_fs" / "show" trace for each notification posted.
        CustomCommonTechTrace trace = new CustomCommonTechTrace("notification_fs", "show", "", "", 0, 0);
        trace.report(false);
        // Registered after posting. removeNotification unregistered any earlier receiver, so a new
        // one is created here on every show.
        registerHideReceiver();
    }

    /**
     * A second call while a receiver exists does nothing. From API 33 the receiver is registered
     * as not exported, so broadcasts from other apps do not reach it.
     */
    private void registerHideReceiver() {
        if (hideReceiver != null) {
            return;
        }
        hideReceiver = new HideReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_HIDE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(hideReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(hideReceiver, intentFilter);
        }
    }

    private RemoteViews createRemoteViews() {
        return new RemoteViews(getPackageName(), R.layout.layout_notification_background_2);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Ongoing keeps the user from swiping it away, and the hide button is the way to close it. The
     * same layout is reused as the heads-up view from API 24. From API 26 a channel id is
     * required, taken from CHANNEL_TYPE.
     */
    private Notification buildNotification(RemoteViews layout, PendingIntent contentIntent) {
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(Util.getNotificationIconId())
                .setContent(layout)
                .setOngoing(true)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(contentIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setCustomHeadsUpContentView(layout);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(PushChannel.getChannelId(CHANNEL_TYPE));
        }
        return builder.build();
    }


    /**
     * getActivities starts both intents as one back stack with the last one in front.
     * EventActivity receives ACTION_CONTENT_CLICK on top, and the caller's activity sits below it,
     * launched like a launcher entry. Request code 0 with FLAG_UPDATE_CURRENT makes each later
     * show reuse and update the same pending intent. FLAG_IMMUTABLE meets the API 31 rule that a
     * mutability flag be given.
     */
    private PendingIntent createContentIntent(Context context, String targetActivityClass) {
        Intent backIntent = new Intent(Intent.ACTION_MAIN);
        backIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        backIntent.setClassName(context, targetActivityClass);
        backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        Intent eventIntent = new Intent();
        eventIntent.setClass(context, EventActivity.class);
        eventIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        eventIntent.setAction(ACTION_CONTENT_CLICK);

        return PendingIntent.getActivities(context, 0, new Intent[]{backIntent, eventIntent}, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    }

    /**
     * A tap on the hide button broadcasts ACTION_HIDE, which HideReceiver picks up while a
     * notification is shown.
     */
    private PendingIntent createHideIntent(Context context) {
        Intent intent = new Intent(ACTION_HIDE);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onDestroy() {
        // Covers a destroy that did not go through removeNotification, for example a stop from
        // outside the service.
        unregisterHideReceiver();
        super.onDestroy();
        LOG.I("NotificationForegroundService", "NotificationForegroundService#onDestroy   服务销毁");
        // Placed after super.onDestroy, so sStatus reads -1 once the service is gone.
        sStatus = -1;
    }

    /**
     * On a hide broadcast it sends the hide command through hideNotification, which clears the
     * tracked fields and the receiver once the command runs. It also cancels and stops right away,
     * then passes the same intent on through ActionManager.
     */
    private class HideReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_HIDE.equals(action)) {
                NotificationForegroundService.hideNotification(context);
                cancelNotification();
                stopSelf();
                ActionManager.sendBroadcast(intent);
            }
        }
    }

}
