package com.dj.guaman.apilog;

import com.torbedor.iReader.tools.LOG;

import java.util.Arrays;

/**
 * The log of the calls that go through a logging proxy (proxy.LoggingProxyHandler): one line a
 * call, the method's name with its arguments.
 */
public final class ApiCallLogger {

    private static final String TAG = "ApiCallLogger";

    public static void record(String methodName, Object[] args) {
        LOG.D(TAG, methodName + Arrays.toString(args));
    }
}
