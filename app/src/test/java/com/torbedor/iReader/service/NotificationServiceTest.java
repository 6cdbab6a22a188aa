/*
 * Checks NotificationService's reminder flow through broadcasts. ACTION_NOTICE_ADD carries a
 * NotificationItem, and after ACTION_NOTIFY_START the reminder shows once the looper has run for
 * 59 seconds. ACTION_NOTICE_CLEAR followed by another start leaves no notification.
 */
package com.torbedor.iReader.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    /** A reminder added shows after the delayed start; clearing removes it at the next start. */
    @Test
    public void addedReminderShowsAndClearRemovesIt() {
        Context context = RuntimeEnvironment.getApplication();
        // The service is only created, not started; the broadcasts below drive it.
        Robolectric.buildService(NotificationService.class).create();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Bundle extras = new Bundle();
        // The add broadcast reads its notice code under "Action" and the item under
        // "Serializable".
        extras.putInt("Action", NoticeConstants.NOTICE_CODE_2);
        extras.putSerializable("Serializable", new NotificationItem("该读书了", "《河边》还剩两章", null));
        context.sendBroadcast(new Intent(NoticeConstants.ACTION_NOTICE_ADD).putExtras(extras).setPackage(context.getPackageName()));
        context.sendBroadcast(new Intent(NotificationService.ACTION_NOTIFY_START).setPackage(context.getPackageName()));
        // The start is delayed, so the paused looper is advanced 59 seconds for the reminder to be
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));

        // Exactly one notification shows, with the item's title.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("该读书了", shown.extras.getString(Notification.EXTRA_TITLE));

        context.sendBroadcast(new Intent(NoticeConstants.ACTION_NOTICE_CLEAR).setPackage(context.getPackageName()));
        // Clearing alone is not checked; the removal is only expected after the next start has
        // run.
        context.sendBroadcast(new Intent(NotificationService.ACTION_NOTIFY_START).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
