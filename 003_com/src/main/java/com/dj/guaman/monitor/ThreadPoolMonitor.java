/*
 * Exposes a ThreadPoolExecutor's active, queued, core and completed counts through
 * ThreadPoolStats, reading the executor on every call so each value is a live snapshot.
 */
package com.dj.guaman.monitor;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * 线程池监控指标统计
 */

public class ThreadPoolMonitor implements ThreadPoolStats {

    /**
     * Nothing is cached, so a null executor makes the first getter that reads it throw
     * NullPointerException.
     */
    private ThreadPoolExecutor executor;

    public ThreadPoolMonitor(ThreadPoolExecutor executor) {
        this.executor = executor;
    }

    @Override
    public int getActiveCount() {
        return executor.getActiveCount();
    }

    @Override
    public long getTaskCount() {
        return 0;
    }

    @Override
    public int getQueueSize() {
        // Counts only tasks waiting in the executor's queue, not running ones.
        return executor.getQueue().size();
    }

    @Override
    public int getCorePoolSize() {
        return executor.getCorePoolSize();
    }

    @Override
    public long getCompletedTaskCount() {
        return executor.getCompletedTaskCount();
    }

    @Override
    public String toString() {
        // Each count is read separately, so the printed values may come from slightly different
        // moments.
        return "ThreadPoolMonitor{" +
                "getCorePoolSize=" + getCorePoolSize() +
                " getActiveCount=" + getActiveCount() +
                " getQueueSize=" + getQueueSize() +
                " getCompletedTaskCount=" + getCompletedTaskCount() +
                '}';
    }
}
