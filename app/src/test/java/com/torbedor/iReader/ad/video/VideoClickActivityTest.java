/*
 * Drives the reward screen through Robolectric. It builds the screen with an intent carrying the
 * reward extras and finds the dialog it shows through ShadowDialog. It then moves the main
 * looper's clock forward to check the countdown text and when the activity finishes. The second
 * test tears the activity down without finishing it and checks that the dialog stops showing.
 */
package com.torbedor.iReader.ad.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dj.guaman.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The ad plugin's reward screen after an ad click: the reward, then it closes itself after 5 s. */
@RunWith(RobolectricTestRunner.class)
public class VideoClickActivityTest {

    @Test
    public void showsTheRewardAndClosesAfterTheCountdown() {
        // The reward count travels as a string extra and the type as an int, and the dialog's
        // bottom text is only checked for containing the count "30".
        Intent intent = new Intent().putExtra("param_video_click_reward_num", "30").putExtra("param_video_click_reward_type", 1);
        ActivityController<VideoClickActivity> controller = Robolectric.buildActivity(VideoClickActivity.class, intent).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_content_bottom)).getText().toString().contains("30"));

        // idleFor advances the paused main looper's clock, so the posted countdown ticks run
        // without real waiting: 2 s into the 5 s countdown the label shows 3 s left and the
        // activity is not yet finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("3s 后自动关闭", ((TextView) dialog.findViewById(R.id.tv_time)).getText().toString());
        assertFalse(controller.get().isFinishing());
        // Four more seconds bring the total to 6 s, past the 5 s countdown, so by now the activity
        // must have called finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(controller.get().isFinishing());
    }

    /** Destroyed by the system (no finish), the screen takes its dialog's window with it. */
    @Test
    public void destroyWithoutFinishDismissesTheDialog() {
        Intent intent = new Intent().putExtra("param_video_click_reward_num", "30");
        ActivityController<VideoClickActivity> controller = Robolectric.buildActivity(VideoClickActivity.class, intent).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        // pause, stop and destroy with no finish call is the system reclaiming the activity, and
        // the dialog must be dismissed along the way.
        controller.pause().stop().destroy();
        assertFalse(dialog.isShowing());
    }
}
