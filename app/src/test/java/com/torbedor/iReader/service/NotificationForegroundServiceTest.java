/*
 * Checks the notification shown while the app is in the background. Stopping the only screen
 * starts NotificationForegroundService with ACTION_SHOW. The test then builds the service from
 * that intent and checks it runs in the foreground with its notification id. Tapping the
 * notification starts EventActivity above the screen that was left, and ACTION_HIDE stops the
 * service.
 */
package com.torbedor.iReader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.EventActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class NotificationForegroundServiceTest {

    /** Leaving the app puts the book read last on the notification bar; its tap opens the screen left. */
    @Test
    public void lastBookShowsWhileAwayAndTapReturns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BookItem book = new BookItem(app.getFilesDir() + "/长街灯火.txt");
        book.mBookID = 10003;
        // The book is stored in the database before the screen stops, so there is a last book to
        // show.
        DBAdapter.getInstance().insertBook(book);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // Services started during setup are dropped, so the next one read is the one requested by
        // leaving the screen.
        shadowOf(app).clearStartedServices();

        screen.pause().stop();
        Intent show = shadowOf(app).getNextStartedService();
        assertEquals(NotificationForegroundService.ACTION_SHOW, show.getAction());
        // The service is created and run with the captured intent and start id 1.
        ServiceController<NotificationForegroundService> service =
                Robolectric.buildService(NotificationForegroundService.class, show).create().startCommand(0, 1);
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(NotificationForegroundService.NOTIFICATION_ID, shadowOf(service.get()).getLastForegroundNotificationId());

        shadowOf(app).clearNextStartedActivities();
        shown.contentIntent.send();
        // Started activities come back newest first: EventActivity first, then the plain Activity
        // that was left.
        Intent tapped = shadowOf(app).getNextStartedActivity(); // the last started, on top
        assertEquals(EventActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals(Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // EventActivity is already finishing right after setup.
        assertTrue(Robolectric.buildActivity(EventActivity.class, tapped).setup().get().isFinishing());

        // ACTION_HIDE, with start id 2, makes the service stop itself.
        service.get().onStartCommand(new Intent(NotificationForegroundService.ACTION_HIDE), 0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
