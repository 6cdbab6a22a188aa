package com.dj.qinxian.fee;

import com.torbedor.iReader.tools.LOG;
import com.torbedor.report.report.ReportField;
import com.torbedor.report.ReportManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The trace of a paid chapter's way through the reader ("chapFee,..." steps: the order task, the
 * DRM token, the turn to the chapter): clear starts a new trace, log adds a step; a failure
 * report of an open book carries the trace along.
 */
public class ChapFeeController {

    private static final String TAG = "chapFee";
    static final int MAX_STEPS = 50;

    private static final ChapFeeController INSTANCE = new ChapFeeController();
    private final List<String> mSteps = new ArrayList<>();

    public static ChapFeeController getInstance() {
        return INSTANCE;
    }

    public synchronized void clear() {
        mSteps.clear();
    }

    public synchronized void log(String step) {
        LOG.I(TAG, step);
        if (mSteps.size() >= MAX_STEPS) {
            mSteps.remove(0);
        }
        mSteps.add(step);
    }

    /** A failure of a chapter of the open book, with the trace so far. */
    public void reportEvent(Map<String, String> params) {
        ReportManager.report(ReportField.CHAP_FEE, withTrace(params));
    }

    /** The open book failed to open a chapter (engine error), with the trace so far. */
    public void reportOpenError(Map<String, String> params) {
        ReportManager.report(ReportField.CHAP_FEE, withTrace(params));
    }

    private synchronized Map<String, String> withTrace(Map<String, String> params) {
        params.put("trace", String.join(" | ", mSteps));
        return params;
    }
}
