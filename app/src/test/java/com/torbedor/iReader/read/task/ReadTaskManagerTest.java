/*
 * The first test runs against the backend whose base URL is in the ireader.backend property. It
 * records 95 seconds of reading for a test user, uploads it, fetches the read tasks and reports
 * the reading task, then checks that the task is gone and that the server holds 10 gold. The
 * second test calls TaskFetchCallback directly with a JSON answer and then a failure. Heard
 * collects what the listener methods are told.
 */
package com.torbedor.iReader.read.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReadTaskManagerTest {

    /**
     * Reads the user's gold straight from the backend's sign data answer (body.gold.goldAmount),
     * apart from anything the app holds.
     */
    private static int serverCoins(String user) throws Exception {
        try (InputStream in = new URL(System.getProperty("ireader.backend") + "/zyapi/sign/data?usr=" + user).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("body").getJSONObject("gold").getInt("goldAmount");
        }
    }

    /**
     * Polls up to 200 times at 50 ms, about 10 seconds, idling the main looper between polls so
     * callbacks posted there can fill the queue; returns null if nothing arrives.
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

    /** After a minute and a half of reading reaches the server, the reading task's first reward is reported and paid at its amount. */
    @Test
    public void readingTaskRewardIsReportedAndPaid() throws Exception {
        // The account is registered as goldtask1, the same user that serverCoins asks the server
        // about at the end.
        Account.getInstance().saveRegisterInfo("", "", null, "goldtask1", "1", "", "", "", "", 0);
        Robolectric.buildActivity(Activity.class).setup();
        ReadDuration reading = ReadDuration.create().setBookId("9002").setReadType(ReadDuration.TYPE_READ);
        reading.start();
        // The fake clock moves 95 seconds between start and finish, past the minute and a half the
        // reward needs.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(95));
        reading.finish(false);
        // Waits up to 100 times 50 ms of real time until today's stored reading time reaches 95
        // seconds, so the upload carries it.
        for (int i = 0; i < 100 && Util.getTodayReadingTime() < 95; i++) {
            Thread.sleep(50);
        }
        TaskMgr.getInstance().uploadTasks();
        Thread.sleep(500);

        Heard heard = new Heard();
        ReadTaskManager.getInstance().fetchAllReadTasks(heard);
        assertNotNull(await(heard.coins));
        assertNotNull(ReadTaskManager.getInstance().getTask("reading_task"));

        // The 10 passed here is the amount the final assertion expects on the server; the loop
        // below waits until the manager has dropped the task.
        ReadTaskManager.getInstance().reportTask("reading_task", 1006, "1006", 10, 60, "", 0);
        for (int i = 0; i < 100 && ReadTaskManager.getInstance().getTask("reading_task") != null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(ReadTaskManager.getInstance().getTask("reading_task"));
        assertEquals(10, serverCoins("goldtask1"));
    }

    /** The gift and the tasks the reader hears of, from one answer of the task server. */
    private static class Heard implements TaskUiListener, NewUserGiftListener {
        final List<NewUsrGiftData> gifts = new ArrayList<>();
        /**
         * Capacity 1: add throws IllegalStateException if a second gold number arrives before the
         * first is taken.
         */
        final BlockingQueue<Integer> coins = new ArrayBlockingQueue<>(1);
        int refreshed;
        public void onNewUsrGift(NewUsrGiftData data) { gifts.add(data); }
        public void refreshTaskProgress() { refreshed++; }
        public void showTaskPopup(ReadGoldTask task) {}
        public void updateFloatConfig(ReadTaskInfo info) {}
        public void updateGoldNum(int goldNum) { coins.add(goldNum); }
        public void updateHalfWelfareUrl(String url) {}
        public void updateNewUserGoldDialogConfig(ReadQuitInfo config) {}
        public void updateTotalCoin(int totalCoin) {}
        public void showNewUserPopup(ConfigItem configItem) {}
        public void updateBookReadTotalTime(long time) {}
        public void updateRiskBookIds(Set<String> set) {}
    }

    /** No new user's gift (null in the answer) is told as none, once, and the rest of the answer is still read; so is a failed fetch. */
    @Test
    public void noNewUserGiftIsToldOnceAndTheAnswerIsStillRead() throws Exception {
        Heard heard = new Heard();
        // Built by hand with the shared manager and Heard, so no network is used.
        TaskFetchCallback callback = new TaskFetchCallback(ReadTaskManager.getInstance(), heard, 0, false);
        callback.onSuccess(new JSONObject("{\"totalCoin\": 5, \"new_user_gift\": null}"));
        assertEquals(1, heard.gifts.size());
        assertNull(heard.gifts.get(0));
        // A refresh count of 1 shows that the rest of the answer was still handled after the null
        // gift.
        assertEquals(1, heard.refreshed);

        // A failed fetch is also told as a null gift, so the list grows to two.
        callback.onFail();
        assertEquals(2, heard.gifts.size());
        assertNull(heard.gifts.get(1));
    }
}
