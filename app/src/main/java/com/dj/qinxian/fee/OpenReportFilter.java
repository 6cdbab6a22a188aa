package com.dj.qinxian.fee;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/** A book that fails to open is reported once a run, not again at each retry. */
public class OpenReportFilter {

    private static final Set<String> sReported = new HashSet<>();

    public static synchronized boolean shouldReport(String bookPath) {
        return !TextUtils.isEmpty(bookPath) && sReported.add(bookPath);
    }
}
