/*
 * Names the behavior log categories as tag strings and keeps one process-wide static switch for
 * collection: setEnabled writes the flag that isEnabled reads. It also holds a report address, a
 * shared upload counter and a JSON config slot, and exposes static entry points for logging
 * objects, text and metrics, plus an init that takes the Application.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import android.app.Application;

import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

public class CollectionLog {
    public static final String PAGE_LOG = "PageLog";
    public static final String OPTIONAL_LOG = "OptionalLog";
    public static final String SPAN_LOG = "SpanLog";
    public static final String EVENT_LOG = "EventLog";
    public static final String NET_LOG = "NetLog";
    public static final String CODE_LOG = "CodeLog";
    public static final String METRIC_LOG = "MetricLog";
    public static final String TTS_LOG = "TTSLog";
    public static final String PLUGIN_LOG = "PluginLog";
    private static final String LOG_REPORT_URL = "https://logs.example/client/logreport";
    /**
     * Taken from LOG when the class initializes, so it always equals LOG's default tag string.
     */
    public static final String DEFAULT_TAG = LOG.sDefaultTagStr;
    private static JSONObject configJson;
    /**
     * Public, static and mutable, so any caller can read or change it; it starts again at zero in
     * each process.
     */
    public static int uploadCount = 0;
    private static boolean enabled = false;

    private static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    private static void flush() {
    }

    public static void logObject(String tag, JSONObject log, String logId) {
    }

    public static void logObjectWithLevel(String tag, JSONObject log,
                                          LOG.LEVEL level) {
    }

    public static void logText(String tag, String document, LOG.LEVEL level) {
    }

    public static void reportMetric(int type, int extra, int count, int size, String err) {
    }

    public static void init(Application appContext) {

    }
}
