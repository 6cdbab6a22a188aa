package com.torbedor.iReader.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dj.qinxian.qXqNNNXq.SignFetcher;
import com.dj.qinxian.qXqNNNXq.SignInfo;
import com.dj.qinxian.task.GoldTaskManager;
import com.torbedor.iReader.DB.TaskDBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.task.ReadTask;
import com.torbedor.iReader.task.gold2.bean.TaskResponseBean;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.task.gold2.listener.CallBack;
import com.torbedor.iReader.task.gold2.listener.ITaskUploadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SignBarTest {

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

    /** The shelf's sign-in bar shows the coins the server paid and today's minutes it counted. */
    @Test
    public void signBarShowsServerCoinsAndMinutes() throws Exception {
        Account.getInstance().saveRegisterInfo("", "", null, "signbar1", "1", "", "", "", "", 0);
        GoldTaskManager tasks = new GoldTaskManager();
        BlockingQueue<Boolean> fetchedTasks = new ArrayBlockingQueue<>(1);
        tasks.fetchTasks("1", new CallBack() {
            @Override
            public void onSuccess() {
                fetchedTasks.add(true);
            }

            @Override
            public void onFail(int errorCode, String errMsg) {
            }
        });
        assertEquals(Boolean.TRUE, await(fetchedTasks));
        BlockingQueue<TaskResponseBean> paid = new ArrayBlockingQueue<>(1);
        tasks.uploadTask(tasks.getTask(16), 5, 0, new ITaskUploadListener() {
            @Override
            public void onUploadFinish(TaskResponseBean bean) {
                paid.add(bean);
            }

            @Override
            public void onFail(int errorCode, String errMsg) {
            }
        });
        assertNotNull(await(paid));

        BlockingQueue<SignInfo> fetched = new ArrayBlockingQueue<>(1);
        new SignFetcher().requestSignData(fetched::add, false);
        SignInfo info = await(fetched);
        assertNotNull(info);
        assertEquals(5, info.goldAmount);
        assertEquals(0, info.readTime);
        assertFalse(info.signed);
    }

    /** Minutes the server counts beyond this device's are kept as other devices' reading. */
    @Test
    public void serverMinutesBeyondLocalCountAsOtherDevices() {
        ReadTimeHelper helper = ReadTimeHelper.getInstance();
        helper.updateReadTime(12);
        assertEquals(12, helper.getReportedMinutes());
        assertEquals(12 * 60, helper.getTotalReadMinutes());
        // with 5 minutes read here too, the server's 20 are still today's total
        TaskDBAdapter.getInstance().saveTodayAcculateReadTime(new ReadTask(new Date(DATE.getFixedTimeStamp()),
                Account.getInstance().getUserName(), "10001", "0", "txt", 300));
        helper.updateReadTime(20);
        assertEquals(20 * 60, helper.getTotalReadMinutes());
        helper.updateReadTime(24 * 60 + 30);
        assertEquals(24 * 60, helper.getReportedMinutes());
    }
}
