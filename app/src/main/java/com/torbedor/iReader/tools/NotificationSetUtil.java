package com.torbedor.iReader.tools;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Whether the user lets the app post notifications.
 */
public class NotificationSetUtil {

    public static boolean isNotificationEnabled(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return nm != null && nm.areNotificationsEnabled();
    }
}
