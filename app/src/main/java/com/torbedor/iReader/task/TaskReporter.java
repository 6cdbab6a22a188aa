package com.torbedor.iReader.task;

import com.torbedor.iReader.DB.SPHelper;

/**
 * The reading time the server counts for a user's book (seconds), as the last task fetch gave it.
 */
public class TaskReporter {
    private static final String KEY = "server_book_read_time_";
    private static final TaskReporter INSTANCE = new TaskReporter();

    public static TaskReporter getInstance() {
        return INSTANCE;
    }

    private TaskReporter() {
    }

    public void report(String userName, String bookId, Long seconds) {
        SPHelper.getInstance().setLong(KEY + userName + "_" + bookId, seconds == null ? 0L : seconds);
    }

    public Long queryReadTime(String userName, String bookId) {
        return SPHelper.getInstance().getLong(KEY + userName + "_" + bookId, 0L);
    }
}
