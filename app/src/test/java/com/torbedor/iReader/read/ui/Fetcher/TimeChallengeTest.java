/*
 * Registers the user challenge1, records 31 minutes of reading on the fake clock and uploads it.
 * It then fetches the time challenge from the server and checks that it comes back won with a
 * 30-minute target. Finally it feeds updateTimeStatus several durations and checks the status
 * derived and the text TimeChallengeView shows.
 */
package com.torbedor.iReader.read.ui.Fetcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.read.ui.bean.TimeChallengeBean;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.TimeChallengeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TimeChallengeTest {

    /**
     * Half an hour read today reaches the server's 30-minute target: the challenge comes back won,
     * its entry says the target is reached; 20 minutes is near it, 3 minutes too little to show.
     */
    @Test
    public void challengeFollowsTodaysReading() throws Exception {
        Account.getInstance().saveRegisterInfo("", "", null, "challenge1", "1", "", "", "", "", 0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReadDuration reading = ReadDuration.create().setBookId("9002").setReadType(ReadDuration.TYPE_READ);
        reading.start();
        // Thirty-one minutes, so today's total clears both the 30 * 60 seconds the loop below
        // waits for and the 30-minute target.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        reading.finish(false);
        // Compared in seconds: 30 * 60 = 1800. The loop waits up to 100 times 50 ms for the stored
        // total to reach it.
        for (int i = 0; i < 100 && Util.getTodayReadingTime() < 30 * 60; i++) {
            Thread.sleep(50);
        }
        TaskMgr.getInstance().uploadTasks();
        Thread.sleep(500);

        // A one-element array lets the anonymous listener set a flag that the test loop reads.
        boolean[] answered = new boolean[1];
        TimeChallengeFetcher.getInstance().fetch(new TimeChallengeFetcher.Listener() {
            public void onSuccess() {
                answered[0] = true;
            }

            public void onFail() {
            }
        });
        // Waits up to 200 times 50 ms, idling the main looper so the fetch's callback can run
        // there.
        for (int i = 0; i < 200 && !answered[0]; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TimeChallengeBean bean = TimeChallengeFetcher.getInstance().getTimeChallenge();
        assertTrue(bean.isChallengeSucceeded());
        assertEquals(30, bean.getTargetTime());

        bean.updateTimeStatus(reading.getTodayReadDuration());
        assertEquals(3, bean.getTimeStatus());
        TimeChallengeView view = new TimeChallengeView(activity);
        view.setData(bean);
        assertTrue(((TextView) view.findViewById(R.id.time_challenge_desc)).getText().toString().contains("已达标"));

        // updateTimeStatus takes milliseconds: 20 minutes is 1,200,000 and gives status 2, and 3
        // minutes is 180,000 and gives -1.
        bean.updateTimeStatus(20 * 60 * 1000L);
        assertEquals(2, bean.getTimeStatus());
        bean.updateTimeStatus(3 * 60 * 1000L);
        assertEquals(-1, bean.getTimeStatus());
    }
}
