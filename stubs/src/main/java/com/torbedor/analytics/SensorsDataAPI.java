/*
 * Stand-in for the Sensors Analytics SDK (relocated to com.torbedor.analytics). It keeps what the
 * app calls: super and dynamic properties, login id, timers, page views and profile sets. Events
 * are queued and sent as one JSON array (POST, application/json) to the server URL of the start
 * options, on flush() or once 50 are waiting; a failed send keeps them queued.
 */
package com.torbedor.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.torbedor.analytics.listener.SAEventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Queued events live only in this object's list, so any not yet sent are lost when the process
 * ends; the Sensors Analytics SDK instead keeps them in a local database until they are sent.
 */
public class SensorsDataAPI {

    /**
     * Fixed at 50 here; in the SDK the bulk size is set through the start options and defaults to
     * 100.
     */
    private static final int FLUSH_BULK_SIZE = 50;
    private static final AtomicLong sIncrementId = new AtomicLong();
    private static SensorsDataAPI sInstance;
    private static SAConfigOptions sConfigOptions;

    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final List<JSONObject> queue = new ArrayList<>();
    private final List<SAEventListener> listeners = new ArrayList<>();
    private final Map<String, long[]> timers = new HashMap<>();
    private final String anonymousId = UUID.randomUUID().toString();
    private JSONObject superProperties = new JSONObject();
    private SensorsDataDynamicSuperProperties dynamicSuperProperties;
    private String loginId;
    private boolean trackScreenOrientation;

    public static synchronized void startWithConfigOptions(Context context, SAConfigOptions options) {
        sConfigOptions = options;
        if (sInstance == null) {
            sInstance = new SensorsDataAPI();
        }
    }

    /** The started instance; before the start, one that keeps events until a server is set. */
    public static synchronized SensorsDataAPI sharedInstance() {
        // The SDK hands back an empty implementation before it is started, and that implementation
        // drops every call; this stub makes a working instance, whose events wait in the queue
        // because send() does nothing while no options are set.
        if (sInstance == null) {
            sInstance = new SensorsDataAPI();
        }
        return sInstance;
    }

    public static SAConfigOptions getConfigOptions() {
        return sConfigOptions;
    }

    /** The id of the last tracked event. */
    public static long getIncrementId() {
        return sIncrementId.get();
    }

    public void addEventListener(SAEventListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public synchronized void registerSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
    }

    public synchronized void registerDynamicSuperProperties(SensorsDataDynamicSuperProperties properties) {
        dynamicSuperProperties = properties;
    }

    public void login(String id) {
        if (id == null || id.length() == 0) {
            return;
        }
        synchronized (this) {
            loginId = id;
        }
        for (SAEventListener listener : listeners()) {
            listener.login();
        }
    }

    public void enableTrackScreenOrientation(boolean enable) {
        // The flag is stored but read nowhere, so events never get a screen-orientation property;
        // in the SDK, turning this on adds the device orientation to each event.
        trackScreenOrientation = enable;
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    public void track(String eventName, JSONObject properties) {
        JSONObject props = new JSONObject();
        SensorsDataDynamicSuperProperties dynamic;
        synchronized (this) {
            merge(props, superProperties);
            dynamic = dynamicSuperProperties;
        }
        if (dynamic != null) {
            merge(props, dynamic.getDynamicSuperProperties());
        }
        merge(props, properties);
        enqueue("track", eventName, props);
    }

    public void trackAppInstall(JSONObject properties) {
        track("$AppInstall", properties);
    }

    public void trackViewScreen(Object page) {
        if (page == null) {
            return;
        }
        JSONObject props = new JSONObject();
        try {
            props.put("$screen_name", page.getClass().getName());
            if (page instanceof Activity && ((Activity) page).getTitle() != null) {
                props.put("$title", ((Activity) page).getTitle().toString());
            }
            if (page instanceof ScreenAutoTracker) {
                ScreenAutoTracker tracker = (ScreenAutoTracker) page;
                merge(props, tracker.getTrackProperties());
                if (tracker.getScreenUrl() != null) {
                    props.put("$url", tracker.getScreenUrl());
                }
            }
        } catch (JSONException e) {
            // a page whose properties fail is still counted
        }
        track("$AppViewScreen", props);
    }

    /** Fragment page views are tracked as they are shown through trackViewScreen. */
    public void trackFragmentAppViewScreen() {
    }

    public void profileSet(JSONObject properties) {
        enqueue("profile_set", null, properties == null ? new JSONObject() : properties);
    }

    /** Starts a timer for the event; trackTimerEnd sends it with "event_duration" in seconds. */
    public synchronized String trackTimerStart(String eventName) {
        timers.put(eventName, new long[]{SystemClock.elapsedRealtime(), 0, 0});
        return eventName;
    }

    public synchronized void trackTimerPause(String eventName) {
        long[] timer = timers.get(eventName);
        if (timer != null && timer[2] == 0) {
            timer[1] += SystemClock.elapsedRealtime() - timer[0];
            timer[2] = 1;
        }
    }

    public synchronized void trackTimerResume(String eventName) {
        long[] timer = timers.get(eventName);
        if (timer != null && timer[2] == 1) {
            timer[0] = SystemClock.elapsedRealtime();
            timer[2] = 0;
        }
    }

    public void trackTimerEnd(String eventName, JSONObject properties) {
        long[] timer;
        synchronized (this) {
            timer = timers.remove(eventName);
        }
        JSONObject props = new JSONObject();
        merge(props, properties);
        if (timer != null) {
            long millis = timer[1] + (timer[2] == 0 ? SystemClock.elapsedRealtime() - timer[0] : 0);
            try {
                props.put("event_duration", millis / 1000.0);
            } catch (JSONException e) {
                // not reached: a double is always accepted
            }
        }
        track(eventName, props);
    }

    /** Forgets the running timers when the app leaves. */
    public synchronized void onAppExitClearData() {
        timers.clear();
    }

    /** Sends every queued event now (in the background). */
    public void flush() {
        sender.execute(this::send);
    }

    private void enqueue(String type, String eventName, JSONObject properties) {
        JSONObject event = new JSONObject();
        try {
            event.put("_track_id", sIncrementId.incrementAndGet());
            event.put("type", type);
            if (eventName != null) {
                event.put("event", eventName);
            }
            event.put("time", System.currentTimeMillis());
            synchronized (this) {
                event.put("distinct_id", loginId != null ? loginId : anonymousId);
                if (loginId != null) {
                    event.put("login_id", loginId);
                }
            }
            event.put("properties", properties);
        } catch (JSONException e) {
            return;
        }
        for (SAEventListener listener : listeners()) {
            listener.trackEvent(event);
        }
        int size;
        synchronized (queue) {
            queue.add(event);
            size = queue.size();
        }
        if (size >= FLUSH_BULK_SIZE) {
            flush();
        }
    }

    private void send() {
        SAConfigOptions options = sConfigOptions;
        List<JSONObject> batch;
        synchronized (queue) {
            if (options == null || options.serverUrl == null || queue.isEmpty()) {
                return;
            }
            batch = new ArrayList<>(queue);
        }
        // The batch goes out as plain JSON text; the SDK compresses and encodes the batch and
        // sends it as a form field instead.
        JSONArray array = new JSONArray(batch);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(options.serverUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(array.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() / 100 == 2) {
                synchronized (queue) {
                    queue.removeAll(batch);
                }
            }
        } catch (Exception e) {
            // kept queued for the next flush
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private List<SAEventListener> listeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    private static void merge(JSONObject into, JSONObject from) {
        if (from == null) {
            return;
        }
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                into.put(key, from.opt(key));
            } catch (JSONException e) {
                // keys of a JSONObject are never null
            }
        }
    }
}
