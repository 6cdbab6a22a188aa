package com.torbedor.iReader.bookshelf.manager;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.torbedor.iReader.tools.NotificationSetUtil;

/** Whether the app may post notifications, and the way to the system page that allows them. */
public class NotificationRemindManager {

    public static boolean isNotificationEnabled(Context context) {
        return NotificationSetUtil.isNotificationEnabled(context);
    }

    /** Opens the system's notification settings of this app. */
    public static void gotoSet(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
