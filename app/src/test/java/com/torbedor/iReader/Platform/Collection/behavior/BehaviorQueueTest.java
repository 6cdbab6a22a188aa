package com.torbedor.iReader.Platform.Collection.behavior;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.Platform.Collection.behavior.repair.CacheInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BehaviorQueueTest {

    /**
     * Reading time sent in real time reaches the backend at once; otherwise it waits in the
     * user-centre queue's file, coded, until that queue's upload.
     */
    @Test
    public void queuedEventsAreKeptCodedAndUploaded() throws Exception {
        Map<String, String> reading = new HashMap<>();
        reading.put("book_id", "10001");
        reading.put("read_time", "60");
        BEvent.event("real_time", true, "reading_time", reading, true, null);
        assertTrue(waitFor("chapter_end_shown", "10001"));

        reading.put("book_id", "10002");
        BEvent.event("not_real_time", true, "reading_time", reading, false, null, true);
        File cache = new File(BEvent.getUserCenterManager().getConfig().getLogPath(), "mob_analysis.sjbd");
        String raw = new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8);
        assertFalse(raw.contains("10002"));
        try (CacheInputStream in = new CacheInputStream(new FileInputStream(cache))) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"book_id\":\"10002\""));
        }

        BEvent.getUserCenterManager().triggerUpload();
        assertTrue(waitFor("user_center_event", "10002"));
        long until = System.currentTimeMillis() + 5000;
        while (cache.exists() && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        assertFalse(cache.exists());
    }

    private static boolean waitFor(String topic, String text) throws Exception {
        long until = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < until) {
            URL received = new URL(System.getProperty("ireader.backend") + "/stub/behavior?topic=" + topic);
            if (new String(received.openStream().readAllBytes(), StandardCharsets.UTF_8).contains(text)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
