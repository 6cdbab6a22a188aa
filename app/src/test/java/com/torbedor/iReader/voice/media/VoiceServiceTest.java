/*
 * Drives the audiobook VoiceService under Robolectric the way Android would. Start intents sent by
 * the test only queue on the shadow application. runStartedServices builds the service once, from
 * the first matching intent, and delivers every queued intent through startCommand, draining the
 * main looper after each. The test sets a two-chapter play list and plays the first chapter. It
 * then presses the notification's next button and sends the exit broadcast, checking
 * VoicePlayerManager's singleton state and the foreground notification after each step.
 */
package com.torbedor.iReader.voice.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.dj.qinxian.R;

import com.torbedor.iReader.service.VoiceService;
import com.torbedor.iReader.voice.entity.ChapterBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VoiceServiceTest {

    /**
     * Null until the first VoiceService intent arrives, then reused so every later start command
     * reaches the same service object, as a running Android service would.
     */
    private ServiceController<VoiceService> service;

    /** Starts each service intent that was sent, as Android would. */
    private void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric records started services without running them; this pulls queued intents one
        // at a time until the queue is empty, including intents queued while earlier ones were
        // handled.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            // Intents for other services are taken off the queue but not run.
            if (!VoiceService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            if (service == null) {
                service = Robolectric.buildService(VoiceService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
            // Lets the work the command posted to the main thread run before the next intent or
            // assertion.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A play list and a chapter handed to the service play; the media notification shows the book,
     * its next button plays the next chapter and its exit broadcast ends the listening and takes
     * the notification down.
     */
    @Test
    public void playsChaptersAndNotificationButtonsControlThem() throws Exception {
        ChapterBean first = AudiobookPlayTest.chapter(1, "ch1", 0);
        ChapterBean second = AudiobookPlayTest.chapter(2, "ch2", 0);
        // Both chapters share one book name so the notification title can be checked against it.
        first.mBookName = second.mBookName = "河边";
        Application app = RuntimeEnvironment.getApplication();
        // These two intents only queue here; runStartedServices later delivers the play list
        // first, then the play request.
        app.startService(new Intent(VoiceService.ACTION_SET_PLAYLIST).setClass(app, VoiceService.class)
                .putExtra("list", new ArrayList<>(Arrays.asList(first, second))).putExtra("name", "河边"));
        app.startService(new Intent(VoiceService.ACTION_PLAY).setClass(app, VoiceService.class).putExtra("task", first));
        runStartedServices();
        VoicePlayerManager manager = VoicePlayerManager.getInstance();
        assertEquals(PlayerState.PLAYING, manager.getPlayState());
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("河边", shown.extras.getString(Notification.EXTRA_TITLE));

        // Inflates the notification's layout into real views so its next button can be clicked as
        // a user would.
        View bar = shown.contentView.apply(app, new FrameLayout(app));
        bar.findViewById(R.id.btn_next_play).performClick();
        // The click's effect may be posted work or a new service start, so both are run before the
        // chapter is checked.
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
        assertEquals(second, manager.getCurrentChapter());
        assertEquals(PlayerState.PLAYING, manager.getPlayState());

        // The action is the package name with the exit suffix appended, so it matches only a
        // receiver registered under that composed action.
        app.sendBroadcast(new Intent(app.getPackageName() + VoicePlayerManager.ACTION_MEDIA_EXIT));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
        assertEquals(PlayerState.IDLE, manager.getPlayState());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }
}
