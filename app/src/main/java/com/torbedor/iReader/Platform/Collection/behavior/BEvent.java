package com.torbedor.iReader.Platform.Collection.behavior;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.analytics.SensorsDataAPI;
import com.torbedor.iReader.Platform.Collection.behavior.repair.CacheInputStream;
import com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig;
import com.torbedor.iReader.Platform.Collection.behavior.repair.MapEvent;
import com.torbedor.iReader.Platform.Collection.behavior.repair.RepairConfig;
import com.torbedor.iReader.Platform.Collection.behavior.repair.RepairEventQueue;
import com.torbedor.iReader.Platform.Collection.behavior.repair.UploadListener;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The app's behaviour log: named events, page clicks and page shows, each with its values, go to
 * the analytics SDK; the behaviour queues do their file work on BEvent's own thread. The queues
 * (RealtimeRepairManager, UserCenterEventManager) keep their events in files under their log path
 * and upload them to the backend when asked (trigUploadTimer), on a full file, and at the start.
 */
public class BEvent {

    /** Where the behaviour queues keep their files when their config names no directory. */
    public static String sLogPath;

    private static Handler sHandler;

    public static Context getAppContext() {
        return APP.getAppContext();
    }

    private static synchronized Handler handler() {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("BEvent");
            thread.start();
            sHandler = new Handler(thread.getLooper());
            sLogPath = getAppContext().getCacheDir() + File.separator + ".mob_analysis";
            new File(sLogPath).mkdirs();
        }
        return sHandler;
    }

    private static final Map<EventConfig, RepairEventQueue> sQueues = new ConcurrentHashMap<>();
    private static final Set<EventConfig> sConfigs = new CopyOnWriteArraySet<>();
    private static RealtimeRepairManager sRealtimeManager;
    private static UserCenterEventManager sUserCenterManager;

    /** The real-time repair queue (created on first use). */
    public static synchronized RealtimeRepairManager getRealtimeManager() {
        if (sRealtimeManager == null) {
            sRealtimeManager = new RealtimeRepairManager();
        }
        return sRealtimeManager;
    }

    /** The user-centre queue (created on first use). */
    public static synchronized UserCenterEventManager getUserCenterManager() {
        if (sUserCenterManager == null) {
            sUserCenterManager = new UserCenterEventManager();
        }
        return sUserCenterManager;
    }

    public static void addEventQueue(EventConfig config, RepairEventQueue queue) {
        sQueues.put(config, queue);
    }

    /** A queue whose files are uploaded at the start (runOnAppStart). */
    public static void addConfigs(EventConfig config) {
        sConfigs.add(config);
    }

    /** At the start: the queues' files left from before are uploaded. */
    public static void uploadOnStart() {
        getRealtimeManager();
        getUserCenterManager();
        for (EventConfig config : sConfigs) {
            if (config.runOnAppStart()) {
                trigUploadTimer(0L, 0, config);
            }
        }
    }

    /**
     * Uploads the queue's files delay ms from now, on the behaviour log's thread; reason: 0 the
     * start, 1 asked, 2 a file was full.
     */
    public static void trigUploadTimer(long delay, int reason, final EventConfig config) {
        handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                upload(config);
            }
        }, delay);
    }

    /**
     * Writes what the queue holds, then sends each of its files (the lines read back through the
     * file's encoding) and deletes the ones sent; the queue's listener hears how it went.
     */
    public static boolean upload(EventConfig config) {
        RepairEventQueue queue = sQueues.get(config);
        if (queue != null) {
            queue.flushToFile(true);
        }
        String dir = config == null || TextUtils.isEmpty(config.getLogPath()) ? handlerLogPath() : config.getLogPath();
        File[] files = new File(dir).listFiles((d, name) -> name.endsWith(RepairConfig.LOG_SUFFIX));
        boolean sent = true;
        for (int i = 0; files != null && i < files.length && sent; i++) {
            String lines = readLines(files[i]);
            sent = lines.isEmpty() || postData(null, config == null ? "" : config.getTopic(),
                    config == null ? 0 : config.getScene(), lines);
            if (sent) {
                files[i].delete();
            }
        }
        UploadListener listener = config == null ? null : config.getUploadListener();
        if (listener != null && files != null && files.length > 0) {
            if (sent) {
                listener.onSuccess();
            } else {
                listener.onFail();
            }
        }
        return sent;
    }

    private static String handlerLogPath() {
        handler();
        return sLogPath;
    }

    private static String readLines(File file) {
        try (InputStream in = RepairConfig.encrypt ? new FileInputStream(file)
                : new CacheInputStream(new FileInputStream(file))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8").trim();
        } catch (IOException e) {
            return "";
        }
    }

    /** POSTs data to endPoint (the behaviour upload when empty) under topic and scene; true when taken. */
    public static boolean postData(String endPoint, String topic, int scene, String data) {
        String url = TextUtils.isEmpty(endPoint) ? URL.URL_BEHAVIOR_UPLOAD : endPoint;
        url += (url.contains("?") ? "&" : "?") + "topic=" + Uri.encode(topic) + "&scene=" + scene;
        final boolean[] taken = {false};
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((ch, event, reply) -> {
            if (event == AbsHttpChannel.EVENT_ON_FINISH_STRING) {
                try {
                    taken[0] = new JSONObject((String) reply).optInt("code", -1) == 0;
                } catch (JSONException e) {
                    taken[0] = false;
                }
            }
        });
        channel.getUrlStringSync(URL.appendURLParam(url), data.getBytes(StandardCharsets.UTF_8));
        return taken[0];
    }

    /** Runs the task on the behaviour log's thread. */
    public static void post(Runnable task) {
        handler().post(task);
    }

    public static void event(String eventName) {
        track(eventName, null);
    }

    public static void event(String eventName, Map<String, String> params) {
        track(eventName, params);
    }

    /**
     * An event for a behaviour queue: on the channel REAL_TIME to the real-time queue, sent at
     * once; on another channel to the user-centre queue. No channel: the analytics SDK alone.
     */
    public static void event(String channel, boolean toQueue, String eventName, Map<String, String> params,
                             boolean realTime, Object extra) {
        if (channel == null || !toQueue) {
            track(eventName, params);
            return;
        }
        Map<String, String> values = params == null ? new HashMap<>() : new HashMap<>(params);
        if (realTime) {
            RealtimeRepairManager manager = getRealtimeManager();
            manager.logMapEvent(eventName, values);
            post(manager::triggerUpload);
        } else {
            getUserCenterManager().enqueueEvent(new MapEvent(eventName, values));
        }
    }

    /** The same, for a queue that keeps the event until its next upload (cached). */
    public static void event(String channel, boolean toQueue, String eventName, Map<String, String> params,
                             boolean realTime, Object extra, boolean cached) {
        event(channel, toQueue, eventName, params, realTime, extra);
    }

    /** An event with one number, sent as "value". */
    public static void event(String eventName, int value) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("value", value);
        } catch (JSONException e) {
            return;
        }
        SensorsDataAPI.sharedInstance().track(eventName, properties);
    }

    /** A click on a page (page_type, page_name, page_key, cli_res_type, cli_res_id...); now sends at once. */
    public static void clickEvent(Map<String, String> params, boolean now, Object extra) {
        track("page_click", params);
        if (now) {
            SensorsDataAPI.sharedInstance().flush();
        }
    }

    /** A page or a part of it shown, with the same values as a click; now sends at once. */
    public static void showEvent(Map<String, String> params, boolean now, Object extra) {
        track("page_show", params);
        if (now) {
            SensorsDataAPI.sharedInstance().flush();
        }
    }

    private static void track(String eventName, Map<String, String> params) {
        JSONObject properties = new JSONObject();
        if (params != null) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getKey() != null) {
                        properties.put(entry.getKey(), entry.getValue());
                    }
                }
            } catch (JSONException e) {
                return;
            }
        }
        SensorsDataAPI.sharedInstance().track(eventName, properties);
    }
}
