package com.torbedor.iReader.read.task.dialog;

import com.torbedor.iReader.tools.LOG;

/**
 * Logs the steps of the reader's task dialogs (whether and why a dialog shows).
 */
public class TaskDialogLogger {
    private static final String TAG = "TaskDialog";

    public static void log(String step, String message) {
        LOG.D(TAG, step + ": " + message);
    }
}
