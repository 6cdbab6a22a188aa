/*
 * Stand-in for the Sensors Analytics SDK (relocated to com.torbedor.analytics): a page that gives
 * its own url and properties to the page-view event.
 */
package com.torbedor.analytics;

import org.json.JSONException;
import org.json.JSONObject;

public interface ScreenAutoTracker {
    String getScreenUrl();

    JSONObject getTrackProperties() throws JSONException;
}
