package com.torbedor.iReader.adThird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.K12RegisterHandler;
import com.torbedor.iReader.app.URL;
import com.vellelor.iReader.ui.activity.StartTest;
import com.vellelor.iReader.ui.activity.WelcomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The analytics start at consent: a first launch registers the device's account once the network
 * warning is allowed, and the launch events that waited for its user name reach the log, once.
 * A page that is entered again keeps the page it came from.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorsStartTest {

    @Test
    public void aFirstLaunchRegistersTheDeviceAndItsLaunchEventsReachTheLogOnce() throws Exception {
        long since = freshStart();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        StartTest.tapPrivacy(true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        List<JSONObject> launches = launchesSince(since);
        assertTrue(Account.getInstance().isRegistered());
        assertFalse(launches.isEmpty());
        JSONObject p = launches.get(0).getJSONObject("properties");
        assertEquals("toufang", p.getString("tracking_type"));
        assertEquals("production", p.getString("$project"));
        assertFalse(p.getBoolean("is_vip"));
        assertFalse(p.has("eventName"));
        Thread.sleep(500);
        assertEquals(1, since(logged("task_toufang_newlaunch", 0), since).size());
        assertEquals(1, since(logged("init_app", 0), since).size());
    }

    @Test
    public void aPageUpdatedAgainKeepsTheSourcePageItCameFrom() {
        SensorsDataHelper.updatePageInfo("书架", "书架");
        SensorsDataHelper.updatePageInfo("阅读页", "阅读");
        assertFalse(SensorsDataHelper.updatePageInfo("阅读页", "阅读"));
        assertEquals("书架", SensorsDataHelper.getFromPage());
    }

    /** A fresh process, no launch event kept from before, no registration under way; returns the time. */
    public static long freshStart() throws Exception {
        new StartTest().freshProcess();
        AdSensorsTracker.pendingEvents.clear();
        Field lastRegister = K12RegisterHandler.class.getDeclaredField("lastRequestTime");
        lastRegister.setAccessible(true);
        lastRegister.setLong(null, 0);
        return System.currentTimeMillis();
    }

    /** The launch events of this session logged since that time, once the first has come (the main thread run meanwhile). */
    public static List<JSONObject> launchesSince(long since) throws Exception {
        List<JSONObject> launches = new ArrayList<>();
        for (int i = 0; i < 100 && launches.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            launches = since(logged("task_toufang_newlaunch", 50), since);
        }
        return launches;
    }

    /** The events of this session sent since that time. */
    public static List<JSONObject> since(JSONArray events, long since) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            if (e.getLong("time") >= since && SensorsDataHelper.getSessionId().equals(e.getJSONObject("properties").optString("session_id"))) {
                found.add(e);
            }
        }
        return found;
    }

    /** The events of that name that the backend's log holds, after waiting wait ms. */
    public static JSONArray logged(String name, long wait) throws Exception {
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
