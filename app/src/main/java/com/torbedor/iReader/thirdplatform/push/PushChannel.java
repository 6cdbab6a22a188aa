/*
 * Turns a notification type into a channel id. On Android O and later it also creates that channel
 * through the system NotificationManager the first time the id is asked for. Older versions just
 * get the id. The channel's shown name and its importance are picked by type, and every caller
 * gets the same id for the same type.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;

/**
 * The notification channels, one a kind of notification: the type is the channel's number
 * (2 read-aloud and audio player, 5 the book on the notification bar, others push and reminders).
 * The channel is made on first use.
 */
public class PushChannel {
    public static final int TYPE_PUSH = 1;
    public static final int TYPE_MEDIA = 2;
    public static final int TYPE_REMINDER = 3;
    public static final int TYPE_BOOK = 5;

    /**
     * The id depends on the type alone, so type 2 gives "ireader_channel_2". Any int maps to a
     * stable id, unknown types included.
     */
    public static String getChannelId(int type) {
        String id = "ireader_channel_" + type;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = APP.getAppContext();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Only a missing channel is created, so later calls leave an existing one as it is. A
            // null manager skips creation but the id is still returned.
            if (manager != null && manager.getNotificationChannel(id) == null) {
                int name;
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                switch (type) {
                    case TYPE_MEDIA:
                        name = R.string.channel_media;
                        // Low importance makes no sound, which suits a player's ongoing
                        // notification.
                        importance = NotificationManager.IMPORTANCE_LOW;
                        break;
                    case TYPE_BOOK:
                        name = R.string.channel_book;
                        importance = NotificationManager.IMPORTANCE_LOW;
                        break;
                    case TYPE_REMINDER:
                        name = R.string.channel_reminder;
                        break;
                    // TYPE_PUSH and any unknown type land here, with default importance and the
                    // push channel's name.
                    default:
                        name = R.string.channel_push;
                        break;
                }
                manager.createNotificationChannel(new NotificationChannel(id, context.getString(name), importance));
            }
        }
        return id;
    }
}
