/*
 * Exercises three pools. DjThreadPool.execute4 runs work off the calling thread, and
 * postToMainThread hands a runnable back to the main looper. ThreadPoolManager.execute2 is only
 * checked to run its task. FifoThreadPool.execute3 must keep submission order. CountDownLatches
 * block the test until the background work is done, and the paused Robolectric main looper has to
 * be idled before anything posted to it runs.
 */
package com.torbedor.iReader.threadpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ThreadPoolTest {

    /** Work runs on a pool thread and hands its result back to the main thread. */
    @Test
    public void workRunsInBackgroundAndResultReachesMainThread() throws Exception {
        // Under Robolectric the test body runs on the main looper's thread, so this thread is the
        // reference for "main thread".
        Thread main = Thread.currentThread();
        // Slot 0 records the pool thread and slot 1 the thread the posted runnable ran on.
        Thread[] seen = new Thread[2];
        CountDownLatch done = new CountDownLatch(1);
        DjThreadPool.execute4(() -> {
            seen[0] = Thread.currentThread();
            DjThreadPool.postToMainThread(() -> seen[1] = Thread.currentThread());
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The posted runnable waits in the main looper's queue, and without this idle seen[1]
        // would still be null.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(main, seen[0]);
        assertSame(main, seen[1]);

        CountDownLatch managed = new CountDownLatch(1);
        ThreadPoolManager.execute2(managed::countDown);
        assertTrue(managed.await(5, TimeUnit.SECONDS));
    }

    /** The FIFO pool runs its tasks one at a time, in the order they were given. */
    @Test
    public void fifoPoolKeepsOrder() throws Exception {
        // The list is synchronized because pool threads add to it.
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(50);
        for (int i = 0; i < 50; i++) {
            // n copies the loop counter because a lambda can capture only effectively final
            // locals.
            int n = i;
            FifoThreadPool.execute3(() -> {
                order.add(n);
                done.countDown();
            });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        List<Integer> expected = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            expected.add(i);
        }
        // Equality with 0..49 holds only if the tasks ran in the order they were submitted; tasks
        // running in parallel could interleave the numbers.
        assertEquals(expected, order);
    }
}
