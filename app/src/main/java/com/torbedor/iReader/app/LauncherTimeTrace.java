package com.torbedor.iReader.app;

import com.torbedor.commonbusiness.techtrace.CustomCommonTechTrace;

/**
 * Traces the stages of the app's start: each stage with the time since the app was attached.
 */
public class LauncherTimeTrace {
    private static final String TRACE_NAME = "launcher_time";
    private static final LauncherTimeTrace INSTANCE = new LauncherTimeTrace();

    public static LauncherTimeTrace getInstance() {
        return INSTANCE;
    }

    public void report(String stage) {
        long elapsed = System.currentTimeMillis() - IreaderApplication.getApplicationAttachTime();
        new CustomCommonTechTrace(TRACE_NAME, stage, "success", "", 0, elapsed).report(false);
    }
}
