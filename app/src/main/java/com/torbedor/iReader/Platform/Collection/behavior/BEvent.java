package com.torbedor.iReader.Platform.Collection.behavior;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.torbedor.analytics.SensorsDataAPI;
import com.torbedor.iReader.app.APP;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Map;

/**
 * The app's behaviour log: named events, page clicks and page shows, each with its values, go to
 * the analytics SDK; the behaviour queues do their file work on BEvent's own thread.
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
