package com.torbedor.sls.util;

import android.text.TextUtils;

import com.torbedor.iReader.tools.NetUtil;

/**
 * Tells which HTTP outcomes are worth a trace.
 */
public class NetUtils {
    public static final NetUtils INSTANCE = new NetUtils();

    private NetUtils() {
    }

    /**
     * Whether an answer was not the server's: empty, or a page put in its place on the way (a
     * portal's or a proxy's HTML) rather than the API's JSON.
     */
    public boolean isIntercept(String body) {
        if (TextUtils.isEmpty(body)) {
            return true;
        }
        String text = body.trim();
        return !(text.startsWith("{") || text.startsWith("["));
    }

    /** Whether a failed request is worth reporting: not while the device is offline, nor a cancel. */
    public boolean isReportHttpEventOnError(int event, String msg) {
        return event == 0 && !NetUtil.isNetInvalid() && !"cancel".equalsIgnoreCase(msg);
    }
}
