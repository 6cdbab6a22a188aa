/*
 * Part of the third-party SDK stand-ins: each ad, push or analytics SDK stand-in notes here that it
 * was started, with the thread it was started on (main or another), so a run can tell which SDKs started and where.
 */
package com.torbedor.stub.sdk;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class SdkInitLog {
    private static final List<String> sEntries = new ArrayList<>();

    private SdkInitLog() {
    }

    /** Notes "sdk@main" on the main thread, else "sdk@io". */
    public static synchronized void record(String sdk) {
        sEntries.add(sdk + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@io"));
    }

    public static synchronized List<String> entries() {
        return new ArrayList<>(sEntries);
    }

    public static synchronized void clear() {
        sEntries.clear();
    }
}
