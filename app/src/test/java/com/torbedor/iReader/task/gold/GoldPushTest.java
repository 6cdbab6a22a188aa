/*
 * Checks that a finished timed gold task stored on the device is pushed to the backend, leaves the
 * unpushed list once the backend accepts it, and is credited only once. The account is saved and
 * the task inserted under the same user id, goldpush1, before any push. push turns GoldHelper's
 * callback-based pushTask into a blocking true or false. serverCoins reads that user's balance
 * straight from the backend whose base URL is given by the ireader.backend system property.
 */
package com.torbedor.iReader.task.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dj.qinxian.qXqNNNXX.GoldTaskDao;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.task.gold.task.GoldTimingTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GoldPushTest {

    /**
     * Reads body.gold.goldAmount from the JSON reply. A missing key makes getJSONObject or getInt
     * throw, which fails the test rather than returning a default.
     */
    private static int serverCoins(String user) throws Exception {
        try (InputStream in = new URL(System.getProperty("ireader.backend") + "/zyapi/sign/data?usr=" + user).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("body").getJSONObject("gold").getInt("goldAmount");
        }
    }

    private static boolean push() throws InterruptedException {
        // A capacity of one is enough because pushTask is expected to report a single outcome
        // through the callback.
        BlockingQueue<Boolean> outcome = new ArrayBlockingQueue<>(1);
        GoldHelper.getInstance().pushTask(outcome::add);
        // poll returns null if nothing arrives within 10 seconds, and push treats that the same as
        // a false outcome.
        Boolean ok = outcome.poll(10, TimeUnit.SECONDS);
        return ok != null && ok;
    }

    /** A timed task done here is kept until the server takes it, and the server pays its own amount once. */
    @Test
    public void finishedTimingTaskIsPaidOnce() throws Exception {
        GoldTaskDao.getInstance().close(); // an earlier test's app may hold gold.db
        Account.getInstance().saveRegisterInfo("", "", null, "goldpush1", "1", "", "", "", "", 0);
        GoldTaskDao.getInstance().insert("goldpush1", new GoldTimingTask("1", "push_book", 999, 60));
        assertEquals(1, GoldTaskDao.getInstance().getUnpushedRecords("goldpush1").length());

        assertTrue(push());
        assertEquals(0, GoldTaskDao.getInstance().getUnpushedRecords("goldpush1").length());
        // The balance is the 20 the server credits, not any of the numbers given to the local
        // GoldTimingTask.
        assertEquals(20, serverCoins("goldpush1"));

        // Nothing is left unpushed at this point, so a second push that still succeeds must leave
        // the balance at 20, showing no double credit.
        assertTrue(push());
        assertEquals(20, serverCoins("goldpush1"));
    }
}
