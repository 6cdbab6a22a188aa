/*
 * Tests the read-aloud notification. After playback of the shared sample book starts,
 * runStartedServices turns each NewTTSService start the helper requested into a real service
 * start, so the foreground notification can be read from the service's shadow. The notification's
 * RemoteViews are built into views so their buttons can be clicked. An exit broadcast then ends
 * playback and stops the foreground state.
 */
package com.torbedor.iReader.read.TtsNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.os.Looper;

import com.dj.qinxian.R;
import com.dj.qinxian.privilege.AppVipHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ReadAloudNotificationTest {

    @After
    public void tearDown() {
        // Releases the helper's player after each test so playback state does not carry into the
        // next one.
        TtsPlayerHelper.release();
    }

    /** Starts each service the helper asked for, as Android would. */
    static ServiceController<NewTTSService> service;

    /**
     * Drains the queue of started-service intents, skipping any for other classes. The controller
     * is created once and kept in the static field, so each later start goes to the same instance
     * through startCommand. Idling afterwards runs what onStartCommand posted.
     */
    static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (!NewTTSService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            if (service == null) {
                service = Robolectric.buildService(NewTTSService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The notification shows the book; its play, next and previous buttons and its exit broadcast act. */
    @Test
    public void notificationButtonsControlReadingAloud() throws Exception {
        // Grants 60 free listening minutes so playback is allowed to start.
        AppVipHelper.getInstance().addFreeDuration(true, 60);
        TtsPlayerHelper.play(ReadAloudTest.book(), true, true, null);
        ReadAloudTest.until(TtsPlayerHelper::isPlaying);
        // Pausing gives the notification's play button something to resume.
        TtsPlayerHelper.pauseTts();
        runStartedServices();
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(TtsPlayerHelper.getBookName(), shown.extras.getString(Notification.EXTRA_TITLE));

        Context context = RuntimeEnvironment.getApplication();
        // apply builds real views from the notification's layout, so its buttons can be clicked.
        View bar = shown.contentView.apply(context, new FrameLayout(context));
        bar.findViewById(R.id.btn_notification_play).performClick();
        ReadAloudTest.until(TtsPlayerHelper::isPlaying);
        bar.findViewById(R.id.btn_next_play).performClick();
        // Positions read "chapter:offset"; next moves to chapter 1 and previous back to chapter 0.
        ReadAloudTest.until(() -> TtsPlayerHelper.getPlayingPosition().startsWith("1:"));
        bar.findViewById(R.id.btn_pre_play).performClick();
        ReadAloudTest.until(() -> TtsPlayerHelper.getPlayingPosition().startsWith("0:"));
        // The exit action is the package name followed by the helper's ACTION_EXIT suffix.
        context.sendBroadcast(new Intent(context.getPackageName() + TtsPlayerHelper.ACTION_EXIT));
        ReadAloudTest.until(() -> !TtsPlayerHelper.isActive());
        // Exiting requests another service start; running it lets the service leave the
        // foreground.
        runStartedServices();
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }
}
