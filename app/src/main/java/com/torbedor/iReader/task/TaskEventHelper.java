package com.torbedor.iReader.task;

/** Task events of the reading screen. */
public class TaskEventHelper {

    /**
     * The reader leaves the book: the reading time not yet sent goes up at once, so the welfare
     * tasks count it.
     */
    public static void onReadFinished() {
        TaskMgr.getInstance().uploadTasks();
    }
}
