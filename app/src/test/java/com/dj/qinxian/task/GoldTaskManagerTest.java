/*
 * Exercises GoldTaskManager against the server's coin-task config for one registered user. The
 * test fetches the tasks, uploads task 17 twice with its award's coin amount, and checks the coins
 * paid and the completion count reported each time. It refetches after every upload, and task 17
 * must be gone after the second. Callbacks are received through blocking queues while the main
 * looper is idled.
 */
package com.dj.qinxian.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.task.gold2.bean.TaskResponseBean;
import com.torbedor.iReader.task.gold2.listener.CallBack;
import com.torbedor.iReader.task.gold2.listener.ITaskUploadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GoldTaskManagerTest {

    /**
     * Polls up to 200 times for 50 ms each, about 10 s, and idles the main looper between polls so
     * callbacks posted there can run. Returns null on timeout.
     */
    private static <T> T await(BlockingQueue<T> queue) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            T value = queue.poll(50, TimeUnit.MILLISECONDS);
            if (value != null) {
                return value;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return null;
    }

    private static void fetch(GoldTaskManager manager) throws InterruptedException {
        // Capacity 1 holds the single outcome; the assertion distinguishes success (TRUE) from
        // failure (false) or no callback (null).
        BlockingQueue<Boolean> done = new ArrayBlockingQueue<>(1);
        manager.fetchTasks("1", new CallBack() {
            @Override
            public void onSuccess() {
                done.add(true);
            }

            @Override
            public void onFail(int errorCode, String errMsg) {
                done.add(false);
            }
        });
        assertEquals(Boolean.TRUE, await(done));
    }

    /** A coin task of the server's config is done while it has times left today; the server pays its amount. */
    @Test
    public void configTaskIsPaidWhileTimesAreLeft() throws Exception {
        // Registers the user whose config the server returns, before the manager is created.
        Account.getInstance().saveRegisterInfo("", "", null, "goldcfg1", "1", "", "", "", "", 0);
        GoldTaskManager manager = new GoldTaskManager();
        // The task is not available before the first fetch.
        assertNull(manager.getTask(17));
        fetch(manager);
        // An id absent from the config yields null.
        assertNull(manager.getTask(99));

        // The variable done is the completion count expected back: the first upload reports 1 and
        // the second 2. A refetch follows each upload, so the next getTask sees the server's
        // updated state.
        for (int done = 1; done <= 2; done++) {
            GoldTasknd task = manager.getTask(17);
            assertNotNull(task);
            BlockingQueue<TaskResponseBean> paid = new ArrayBlockingQueue<>(1);
            manager.uploadTask(task, task.getAward().getCoinNum(), 0, new ITaskUploadListener() {
                @Override
                public void onUploadFinish(TaskResponseBean bean) {
                    paid.add(bean);
                }

                @Override
                public void onFail(int errorCode, String errMsg) {
                }
            });
            TaskResponseBean bean = await(paid);
            assertNotNull(bean);
            assertEquals(task.getAward().getCoinNum(), bean.coin);
            assertEquals(done, bean.hasCompletedCounts);
            fetch(manager);
        }
        // After two paid completions, the refetched config no longer offers task 17.
        assertNull(manager.getTask(17));
    }
}
