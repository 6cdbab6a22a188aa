/*
 * Declares read-only thread pool metrics that a monitor reports.
 */
package com.dj.guaman.monitor;

/**
 * 线程池监控数据接口
 */

public interface ThreadPoolStats {
    //线程池中正在执行任务的线程数量
    int getActiveCount();

    long getTaskCount();
    //线程池任务队列中等待的任务数据
    int getQueueSize();
    //线程池核心线程数
    int getCorePoolSize();
    //线程池完成的任务数量
    long getCompletedTaskCount();
}
