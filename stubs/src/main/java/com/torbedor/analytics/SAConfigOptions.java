/*
 * Stand-in for the Sensors Analytics SDK (relocated to com.torbedor.analytics): start options,
 * above all the server the events are sent to.
 */
package com.torbedor.analytics;

public class SAConfigOptions {
    final String serverUrl;
    int autoTrackEventType;
    boolean javaScriptBridge;
    boolean collectAndroidId;
    boolean log;
    boolean visualizedAutoTrack;

    public SAConfigOptions(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public SAConfigOptions setAutoTrackEventType(int type) {
        autoTrackEventType = type;
        return this;
    }

    public SAConfigOptions enableJavaScriptBridge(boolean enable) {
        javaScriptBridge = enable;
        return this;
    }

    public SAConfigOptions enableCollectAndroidId(boolean enable) {
        collectAndroidId = enable;
        return this;
    }

    public SAConfigOptions enableLog(boolean enable) {
        log = enable;
        return this;
    }

    public SAConfigOptions enableVisualizedAutoTrack(boolean enable) {
        visualizedAutoTrack = enable;
        return this;
    }
}
