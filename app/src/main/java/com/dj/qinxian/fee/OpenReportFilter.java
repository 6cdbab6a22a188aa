package com.dj.qinxian.fee;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Lets the reader report a book that fails to open once a run, not at every failed chapter. */
public final class OpenReportFilter {
    private static final Set<String> sReported = Collections.synchronizedSet(new HashSet<String>());

    private OpenReportFilter() {
    }

    public static boolean shouldReport(String bookPath) {
        return !TextUtils.isEmpty(bookPath) && sReported.add(bookPath);
    }
}
