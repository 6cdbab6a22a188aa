package com.torbedor.iReader.Platform.Collection.behavior;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.ReadingScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class BehaviorQueueTest {

    /**
     * The reader's reading time, once its coin task counts in real time, goes through the
     * real-time queue's file to the backend when the reader closes.
     */
    @Test
    public void readingTimeReachesTheBackendThroughTheRealTimeQueue() throws Exception {
        int before = readingTimes();
        ActivityController<Activity_BookBrowser_TXT> reader = ReadingScreenTest.openShelfTxt();
        Thread.sleep(200);
        reader.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        long until = System.currentTimeMillis() + 10000;
        while (readingTimes() == before && System.currentTimeMillis() < until) {
            Thread.sleep(100);
        }
        assertTrue(readingTimes() > before);
    }

    /** The reading_time lines of the "type":"read" kind the backend got on the real-time queue's topic. */
    private static int readingTimes() throws Exception {
        URL received = new URL(System.getProperty("ireader.backend") + "/stub/behavior?topic=chapter_end_shown");
        String lines = new String(received.openStream().readAllBytes(), StandardCharsets.UTF_8);
        int count = 0;
        for (String line : lines.split("\n")) {
            if (line.contains("\treading_time\t") && line.contains("\"type\":\"read\"")) {
                count++;
            }
        }
        return count;
    }
}
