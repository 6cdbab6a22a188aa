package com.torbedor.iReader.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dj.qinxian.qXqNNNXX.GoldTaskDao;
import com.dj.qinxian.qXqNNNXq.SignFetcher;
import com.dj.qinxian.qXqNNNXq.SignInfo;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.task.gold.task.GoldTimingTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        GoldTaskDao.getInstance().insert("signbar1", new GoldTimingTask("1", "push_book", 999, 60));
        BlockingQueue<Boolean> pushed = new ArrayBlockingQueue<>(1);
        GoldHelper.getInstance().pushTask(pushed::add);
        assertEquals(Boolean.TRUE, await(pushed));

        BlockingQueue<SignInfo> fetched = new ArrayBlockingQueue<>(1);
        new SignFetcher().requestSignData(fetched::add, false);
        SignInfo info = await(fetched);
        assertNotNull(info);
        assertEquals(20, info.goldAmount);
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
        helper.updateReadTime(24 * 60 + 30);
        assertEquals(24 * 60, helper.getReportedMinutes());
    }
}
