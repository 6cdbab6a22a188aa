package com.torbedor.iReader.adThird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/** The analytics start at consent: launch events wait for the device's user name, then reach the log. */
@RunWith(RobolectricTestRunner.class)
public class SensorsStartTest {

    @Test
    public void theNewLaunchWaitsForTheUserNameThenReachesTheLogWithItsProperties() throws Exception {
        AdSensorsTracker.pendingEvents.clear();
        PrivacyDialogHelper.onPrivacyAgreed();
        shadowOf(Looper.getMainLooper()).idle();
        long since = System.currentTimeMillis();
        assertTrue(AdSensorsTracker.pendingEvents.toString(), AdSensorsTracker.pendingEvents.toString().contains("task_toufang_newlaunch"));
        assertEquals(null, find(logged("task_toufang_newlaunch", 0), since));

        Account.getInstance().saveRegisterInfo("", "", null, "device" + since, "1", "t", "", "", "", 1);
        AdSensorsTracker.flushPendingEvents();

        JSONObject event = null;
        for (int i = 0; i < 100 && event == null; i++) {
            event = find(logged("task_toufang_newlaunch", 50), since);
        }
        assertNotNull(event);
        JSONObject p = event.getJSONObject("properties");
        assertEquals("toufang", p.getString("tracking_type"));
        assertEquals("production", p.getString("$project"));
        assertFalse(p.getBoolean("is_vip"));
        assertFalse(p.has("eventName"));
    }

    private static JSONObject find(JSONArray events, long since) throws Exception {
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            if (e.getLong("time") >= since && SensorsDataHelper.getSessionId().equals(e.getJSONObject("properties").optString("session_id"))) {
                return e;
            }
        }
        return null;
    }

    /** The events of that name that the backend's log holds, after waiting wait ms. */
    private static JSONArray logged(String name, long wait) throws Exception {
        Thread.sleep(wait);
        HttpURLConnection c = (HttpURLConnection) new java.net.URL(URL.URL_BASE_ZY_SENSORS_LOG + "/log-agent/sensorlog?event=" + name).openConnection();
        try (InputStream in = c.getInputStream()) {
            JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONObject body = reply.optJSONObject("body");
            return (body != null ? body : reply).getJSONArray("events");
        } finally {
            c.disconnect();
        }
    }
}
