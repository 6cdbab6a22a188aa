package com.dj.qinxian.fee;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.tools.LOG;
import com.torbedor.report.ReportManager;
import com.torbedor.report.report.ReportField;

/**
 * The trace of a paid or DRM chapter's way through the reader (order, token, download): cleared
 * when a chapter's fee starts, one line a step; a failure's report carries it ("fee_trace").
 */
public class ChapFeeController {
    private static final String TAG = "ChapFee";
    private static final ChapFeeController INSTANCE = new ChapFeeController();

    private final StringBuilder trace = new StringBuilder();

    public static ChapFeeController getInstance() {
        return INSTANCE;
    }

    public synchronized void clear() {
        trace.setLength(0);
    }

    public synchronized void log(String step) {
        LOG.I(TAG, step);
        if (trace.length() > 0) {
            trace.append(" | ");
        }
        trace.append(step);
    }

    /** A chapter that failed after the book opened (its token, its download). */
    public void reportEvent(ArrayMap<String, String> attrs) {
        synchronized (this) {
            attrs.put("fee_trace", trace.toString());
        }
        ReportManager.report(ReportField.OPEN_BOOK, attrs);
    }

    /** The open book failed to show a chapter. */
    public void reportOpenError(ArrayMap<String, String> attrs) {
        reportEvent(attrs);
    }
}
