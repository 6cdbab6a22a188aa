/*
 * Shows, refreshes and removes the foreground notification for listening to a book as speech,
 * driven only by start intents. onStartCommand sends SHOW to showNotification, which builds the
 * tap intent and a first notification, then requests the cover image. UPDATE goes to
 * updateNotification, which changes title, message and play/pause state. CLEAR goes to shutdown. A
 * custom RemoteViews layout is used when the shared audio base asks for one or the platform is
 * below Android 7.0; otherwise a platform MediaStyle notification is built. updateNotification
 * does nothing until a SHOW has run, because it needs the fields that showNotification sets.
 */
package com.torbedor.iReader.read.Tts;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.dj.guaman.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.service.AudioNotificationServiceBase;
import com.torbedor.iReader.thirdplatform.push.NotificationChannels;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.Util;

/**
 * 听书通知栏播放。
 */
public class TTSService extends Service {
    /**
     * Intent actions matched in onStartCommand. Send SHOW before UPDATE, because an earlier UPDATE
     * returns without posting anything.
     */
    public static final String ACTION_SHOW_NOTIFICATION = "com.torbedor.ireader.tts.shownotification";
    public static final String ACTION_UPDATE_NOTIFICATION = "com.torbedor.ireader.tts.updatenotification";
    public static final String ACTION_CLEAR_NOTIFICATION = "com.torbedor.ireader.tts.clearnotification";

    /**
     * Extra keys read in onStartCommand. Only SHOW reads the two cover extras.
     */
    public static final String EXTRA_COVER_PATH = "coverpath";
    public static final String EXTRA_COVER_URL = "coverurl";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_STATUS = "status";

    /**
     * updateNotification shows the pause icon for 2 and the play icon for 3. Any other value, such
     * as the default 0 from a missing extra, leaves the custom button image as it was, while the
     * MediaStyle path shows a Play action.
     */
    public static final int STATUS_PAUSE = 2;
    public static final int STATUS_PLAY = 3;

    /**
     * Every startForeground call uses this id, so each post replaces the same notification instead
     * of adding another.
     */
    private static final int NOTIFICATION_ID = 7001001;

    private Notification notification;

    /**
     * Rebuilt on each SHOW. Both the cover callback and updateNotification write into it before
     * posting again.
     */
    private RemoteViews remoteViews;

    private PendingIntent contentIntent;

    /**
     * Decoded once and reused. They are decoded again only when null or recycled.
     */
    private Bitmap pauseIconBitmap;
    private Bitmap playIconBitmap;

    private NotificationManager notificationManager;

    /**
     * Controls whether updateNotification calls startForeground. SHOW sets it to true and CLEAR
     * sets it to false.
     */
    private boolean isForeground = true;

    /**
     * Posts an initial notification at once and starts the cover load. When the cover arrives it
     * goes into remoteViews and the notification is posted again with the msg, title and status
     * captured here.
     */
    private void showNotification(final String msg, final String title, String coverPath, String coverUrl,
                                  final int status) {
        // The cover is requested at 48dp square, converted to pixels for this device.
        int imageWidth = Util.dipToPixel2(this, 48);
        int imageHeight = Util.dipToPixel2(this, 48);

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(this, Activity_BookBrowser_TXT.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 with the same intent lets the system reuse one PendingIntent. Android 12
        // and above requires a mutability flag such as FLAG_IMMUTABLE.
        contentIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        if (AudioNotificationServiceBase.isCustomNotificationLayout() || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            remoteViews = new RemoteViews(getPackageName(), R.layout.tts_notification_bar);
            // The broadcast action is the package name followed by the play suffix, so any
            // receiver must listen for exactly that joined string.
            remoteViews.setOnClickPendingIntent(R.id.btn_notification_play,
                    PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + "com.torbedor.iReader.tts.play"),
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(Util.getNotificationIconId())
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setContent(remoteViews)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setContentIntent(contentIntent)
                    .setChannelId(NotificationChannels.getChannelId(2))
                    .build();
            // This runs on the same remoteViews instance that updateNotification edits later
            // before each startForeground.
            AudioNotificationServiceBase.setupRemoteViews(remoteViews);
        } else {
            // A first MediaStyle notification. The updateNotification call at the end of this
            // method replaces it with one whose action follows the status.
            Notification.Builder builder = new Notification.Builder(this)
                    .setVisibility(Notification.VISIBILITY_PUBLIC).setSmallIcon(Util.getNotificationIconId())
                    .setContentTitle(title).setContentText(msg).setAutoCancel(false).setOngoing(true)
                    .setContentIntent(contentIntent).addAction(status == STATUS_PAUSE ? R.drawable.pause : R.drawable.pause,
                            status == STATUS_PAUSE ? "Pause" : "Pause", PendingIntent
                                    .getBroadcast(this, 0, new Intent(APP.getPackageName() + "com.torbedor.iReader.tts.play"),
                                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                    .setStyle(new Notification.MediaStyle().setShowActionsInCompactView(0))
                    .setColor(Color.parseColor("#FFFFFF"));

            // setChannelId exists only from API 26, hence the version guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(NotificationChannels.getChannelId(2));
            }
            notification = builder.build();
            // Created here as well so the cover callback has a non-null target. The notification
            // in this branch is built without it.
            remoteViews = new RemoteViews(getPackageName(), R.layout.tts_notification_bar);
        }
        // This non-null manager, together with contentIntent, is what allows updateNotification to
        // go past its early return.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        ImageListener listener = new ImageListener() {

            // This may run immediately or later. Each usable bitmap triggers another post through
            // updateNotification.
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                // 对bitmap进行有效性校验，防止之后出现对bitmap直接调用方法的错误。
                if (!BM.isRecycle(response.mBitmap)) {
                    if (remoteViews != null) {
                        remoteViews.setImageViewBitmap(R.id.img_notification_cover, response.mBitmap);
                        updateNotification(msg, title, status);
                    }
                }
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {

            }
        };

        VolleyLoader.getInstance().get(coverUrl, coverPath, listener, imageWidth, imageHeight);
        // Posts right away, without waiting for the cover.
        updateNotification(msg, title, status);
    }

    /**
     * In the custom-layout path, edits text and the button image on the existing remoteViews and
     * posts the same notification object again. In the other path it builds a new notification
     * each time.
     */
    public void updateNotification(String msg, final String title, int status) {
        if (null == notificationManager || null == contentIntent) {
            return;
        }
        if (AudioNotificationServiceBase.isCustomNotificationLayout() || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            remoteViews.setTextViewText(R.id.tex_notification_titile, title);
            remoteViews.setTextViewText(R.id.tex_notification_msg, msg);
            if (status == STATUS_PAUSE) {
                if (pauseIconBitmap == null || pauseIconBitmap.isRecycled()) {
                    pauseIconBitmap = AudioNotificationServiceBase.decodeResourceBitmap(R.drawable.img_tts_notification_pause);
                }
                remoteViews.setImageViewBitmap(R.id.btn_notification_play, pauseIconBitmap);
            } else if (status == STATUS_PLAY) {
                if (playIconBitmap == null || playIconBitmap.isRecycled()) {
                    playIconBitmap = AudioNotificationServiceBase.decodeResourceBitmap(R.drawable.img_tts_notification_play);
                }
                remoteViews.setImageViewBitmap(R.id.btn_notification_play, playIconBitmap);
            }
        } else {
            // The action follows the status: 2 gives the pause drawable and "Pause", and anything
            // else gives play and "Play". setShowActionsInCompactView(0) keeps that single action
            // visible when collapsed.
            Notification.Builder builder = new Notification.Builder(this)
                    .setVisibility(Notification.VISIBILITY_PUBLIC).setSmallIcon(Util.getNotificationIconId())
                    .setContentTitle(title).setContentText(msg).setAutoCancel(false).setOngoing(true)
                    .setContentIntent(contentIntent).addAction(status == STATUS_PAUSE ? R.drawable.pause : R.drawable.play,
                            status == STATUS_PAUSE ? "Pause" : "Play", PendingIntent
                                    .getBroadcast(this, 0, new Intent(APP.getPackageName() + "com.torbedor.iReader.tts.play"),
                                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                    .setStyle(new Notification.MediaStyle().setShowActionsInCompactView(0))
                    .setColor(Color.parseColor("#FFFFFF"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(NotificationChannels.getChannelId(2));
            }
            notification = builder.build();
        }
        // Serialised on the service instance. A failure in startForeground is only logged, so a
        // rejected promotion does not crash the service.
        synchronized (this) {
            try {
                if (isForeground) {
                    startForeground(NOTIFICATION_ID, notification);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the notification and leaves the foreground state. Exceptions from stopForeground are
     * swallowed so that stopSelf still runs.
     */
    public void shutdown() {
        try {
            stopForeground(true);
        } catch (Exception e) {
        }
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the notification again in case the service is destroyed without a CLEAR.
        stopForeground(true);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A null intent is ignored. The return value of super decides how the system restarts the
        // service.
        if (null != intent) {
                String action = intent.getAction();
            if (ACTION_SHOW_NOTIFICATION.equals(action)) {
                isForeground = true;
                String title = intent.getStringExtra(EXTRA_TITLE);
                String msg = intent.getStringExtra(EXTRA_MESSAGE);
                String coverPath = intent.getStringExtra(EXTRA_COVER_PATH);
                String coverUrl = intent.getStringExtra(EXTRA_COVER_URL);
                    // Defaults to 0 when the extra is missing, which matches neither status
                    // constant.
                    int status = intent.getIntExtra(EXTRA_STATUS, 0);
                showNotification(msg, title, coverPath, coverUrl, status);
            } else if (ACTION_UPDATE_NOTIFICATION.equals(action)) {
                String title = intent.getStringExtra(EXTRA_TITLE);
                String msg = intent.getStringExtra(EXTRA_MESSAGE);
                int status = intent.getIntExtra(EXTRA_STATUS, 0);
                updateNotification(msg, title, status);
            } else if (ACTION_CLEAR_NOTIFICATION.equals(action)) {
                shutdown();
                // Set after shutdown so later UPDATE intents rebuild the notification without
                // promoting it again. Only a new SHOW turns this back on.
                isForeground = false;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(final Intent intent) {
        // Binding is refused, so the service is controlled only through start intents.
        return null;
    }

}
