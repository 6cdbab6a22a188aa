/*
 * Verifies that the reading page's task progress ring stays hidden until the gold status is
 * fetched, then turns visible and reports that to a visibility listener. ReadTaskManager is shared
 * by the whole JVM, so its task map is cleared by reflection before a user is saved and the proxy
 * is built on the Robolectric application. After getGoldStatus, the test polls the main looper
 * until the ring shows or time runs out.
 */
package com.torbedor.iReader.task.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.read.task.ReadTaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReadTaskProgressTest {

    /** The reading page's ring shows once the server's reading task is there, and tells the page. */
    @Test
    public void ringShowsWithTheReadingTask() throws Exception {
        // The tasks that a reader fetched in an earlier test (the manager is one for the JVM) are gone.
        java.lang.reflect.Field tasks = ReadTaskManager.class.getDeclaredField("tasksByKey");
        // setAccessible lets reflection read the field even though it is not a public member, and
        // the cast below assumes the field holds a Map.
        tasks.setAccessible(true);
        ((java.util.Map<?, ?>) tasks.get(ReadTaskManager.getInstance())).clear();
        Account.getInstance().saveRegisterInfo("", "", null, "ring1", "1", "", "", "", "", 0);
        ReadTaskProgressProxy proxy = new ReadTaskProgressProxy(RuntimeEnvironment.getApplication(), "book");
        List<Integer> shown = new ArrayList<>();
        ((ReadTaskProgressManagerOld) proxy.getManager()).setOnVisibilityChangedListener(new IReadTaskProgressManager.OnVisibilityChangedListener() {
            // Each visibility change is recorded, so the test can check that VISIBLE was reported
            // and not only that the layout changed.
            public void onVisibilityChanged(int visibility) {
                shown.add(visibility);
            }

            // Left empty because the test checks only the ring's visibility.
            public void showCoinPop(int showStyle, int coinNum, boolean recordDay, String readTaskId) {
            }
        });
        // The gold status has not been fetched yet, so updating the point must leave the ring
        // GONE.
        proxy.updateReadTaskPoint();
        assertEquals(View.GONE, proxy.getReadTaskProgressLayout().getVisibility());

        proxy.getGoldStatus();
        // Makes up to 200 rounds of 50 ms, about 10 seconds. Each round idles the main looper so
        // that UI updates posted by the background fetch can run, and the loop stops as soon as
        // the ring is visible.
        for (int i = 0; i < 200 && proxy.getReadTaskProgressLayout().getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, proxy.getReadTaskProgressLayout().getVisibility());
        assertTrue(shown.contains(View.VISIBLE));
        proxy.release();
    }
}
