package com.torbedor.iReader.thirdplatform.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Shows the messages that reach the app (push, long connection, message channel, local reminders)
 * as notifications, and clears the ones it showed. Also keeps the message request's interval and
 * the push start body that the message screen hands in.
 */
public class PushManager {
    private static final PushManager sInstance = new PushManager();

    private final Set<Integer> shownIds = new LinkedHashSet<>();
    private long requestInterval;
    private String initBody;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return sInstance;
    }

    /** Shows a message; a tap opens its url in the app when it has one, else the app. */
    public synchronized void showNotification(int id, int channelType, String title, String content, String url) {
        Context context = APP.getAppContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
        }
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("url", url);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent tap = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, PushChannel.getChannelId(channelType))
                : new Notification.Builder(context))
                .setSmallIcon(Util.getNotificationIconId())
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(tap)
                .build();
        manager().notify(id, notification);
        shownIds.add(id);
    }

    public synchronized void cancelNotification(int id) {
        manager().cancel(id);
        shownIds.remove(id);
    }

    /** Removes every notification this manager showed. */
    public synchronized void clearNotifications() {
        for (Integer id : shownIds) {
            manager().cancel(id);
        }
        shownIds.clear();
    }

    public void setRequestInterval(long intervalMs) {
        requestInterval = intervalMs;
    }

    public long getRequestInterval() {
        return requestInterval;
    }

    public void setInitBody(String body) {
        initBody = body;
    }

    public String getInitBody() {
        return initBody;
    }

    private static NotificationManager manager() {
        return (NotificationManager) APP.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
