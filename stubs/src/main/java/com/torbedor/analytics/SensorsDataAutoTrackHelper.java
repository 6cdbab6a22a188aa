/*
 * Stand-in for the Sensors Analytics SDK (relocated to com.torbedor.analytics): the hooks its
 * build-time instrumentation calls from woven code. The click and list hooks have nothing to add
 * here (no auto-tracking); the WebView hook does the load it replaced.
 */
package com.torbedor.analytics;

import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

public class SensorsDataAutoTrackHelper {

    public static void trackViewOnClick(View view) {
    }

    public static void trackListView(AdapterView<?> adapterView, View view, int position) {
    }

    public static void loadUrl2(View webView, String url) {
        if (webView instanceof WebView) {
            ((WebView) webView).loadUrl(url);
        }
    }
}
