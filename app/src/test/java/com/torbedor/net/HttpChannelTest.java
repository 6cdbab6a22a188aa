/*
 * Sends real requests through HttpChannel to the local backend server and checks which event its
 * listener receives. A known API yields a finish event with the reply text, and an unknown path
 * yields an error event. The backend address is read from a system property once the server has
 * started. Each request blocks on a queue until the first event arrives from the network thread.
 */
package com.torbedor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torbedor.stub.backend.BackendServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpChannelTest {
    private static String base;

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
        base = System.getProperty("ireader.backend");
    }

    /** Events reach the listener on the network thread; the test waits for the first. */
    private static Object[] request(String url) throws InterruptedException {
        BlockingQueue<Object[]> events = new ArrayBlockingQueue<>(4);
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((ch, event, obj) -> events.add(new Object[]{event, obj}));
        channel.getUrlString(url);
        // Waits at most ten seconds; a null here means no event came, and the test fails with "no
        // event" instead of hanging.
        Object[] event = events.poll(10, TimeUnit.SECONDS);
        assertTrue("no event", event != null);
        return event;
    }

    @Test
    public void replyReachesListener() throws Exception {
        Object[] event = request(base + "/zybk/api/app/initConfig?usr=reader1");
        assertEquals(AbsHttpChannel.EVENT_ON_FINISH_STRING, event[0]);
        assertEquals(0, new JSONObject((String) event[1]).getInt("code"));
    }

    @Test
    public void failedRequestReachesErrorEvent() throws Exception {
        assertEquals(AbsHttpChannel.EVENT_ON_ERROR, request(base + "/no/such/api")[0]);
    }
}
