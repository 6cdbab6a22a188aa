/*
 * Lazily builds one shared thread pool sized to the processor count and hands background work to
 * it, while runOnMainThread passes work to the application's UI thread instead. Both execute and
 * outside callers reach the pool through getExecutor, whose lock makes concurrent first calls
 * create only one executor. Every thread, core ones included, exits after one idle second, so an
 * idle app holds no workers from this pool.
 */
package com.torbedor.iReader.threadpool;

import com.torbedor.iReader.app.IreaderApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DjThreadPool {

    public static void execute(Runnable command) {
        getExecutor().execute(command);
    }

    public static void runOnMainThread(Runnable action) {
        IreaderApplication.getInstance().runOnUiThread(action);
    }

    private static ExecutorService executor;

    /**
     * Synchronized on the class so two threads racing on the first call cannot each build a pool
     * and lose one.
     */
    public static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = createExecutor();
        }
        return executor;
    }

    private static ExecutorService createExecutor() {
        int cpuNums = Runtime.getRuntime().availableProcessors();
        // Core and maximum sizes are equal and the queue is unbounded, so on an 8-core device at
        // most 8 tasks run at once and later ones wait in order in the queue.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                cpuNums,            // 核心线程数
                cpuNums,           // 最大线程数
                1L,                // 空闲线程存活时间
                TimeUnit.SECONDS,  // 时间单位
                new LinkedBlockingQueue<>(),  // 任务队列
                new ThreadFactory() {
                    private final AtomicInteger threadNumber = new AtomicInteger(1);
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r);
                        // Threads are numbered per pool: dj_thread_1, dj_thread_2 and so on.
                        thread.setName("dj_thread_" + threadNumber.getAndIncrement());
                        return thread;
                    }
                }
        );
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
