package com.torbedor.iReader.read.ui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.MainTabNavigator;
import com.torbedor.iReader.read.ui.ReadRecallPushClickActivity;
import com.torbedor.iReader.read.ui.bean.ReadRecallPushConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The read-recall push: with the start-up config's push set and little read today, the countdown
 * ends in one notification a day, and tapping it opens what the push links to.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadRecallTest {

    @Test
    public void countdownNotifiesOnceADayAndTheTapOpensTheBookshelf() {
        ReadRecallPushConfig config = new ReadRecallPushConfig();
        config.setPushTime(0);
        config.setReadTime(30);
        config.setLink(1);
        config.setTitle("继续阅读");
        config.setContent("你的书还没读完");
        ReadRecallNotificationManager.pushConfig = config;

        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        ReadRecallNotificationManager.tryStartCountdown(true);
        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("继续阅读", shown.extras.getString(Notification.EXTRA_TITLE));

        manager.cancelAll();
        ReadRecallNotificationManager.tryStartCountdown(false);
        assertEquals(0, notifications.size());

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ReadRecallPushClickActivity.class.getName(), tap.getComponent().getClassName());
        ReadRecallPushClickActivity click = Robolectric.buildActivity(ReadRecallPushClickActivity.class, tap).setup().get();
        assertTrue(click.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActivityBookShelf.class.getName(), next.getComponent().getClassName());
        assertEquals(MainTabNavigator.getTabIndex("bookshelf"), next.getIntExtra(MainTabNavigator.KEY_TAB_INDEX, -2));
    }
}
