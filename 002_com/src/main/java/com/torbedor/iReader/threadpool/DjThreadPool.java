/*
 * Lazily builds one shared executor whose thread count equals the processor count, and lets
 * callers queue background work on it or hand a runnable to the UI thread through the application
 * instance. getPool is synchronized, so concurrent first calls create only one pool, and execute4
 * always goes through it. The task queue is unbounded, so work beyond the thread count waits in
 * order rather than being refused.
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
    private static ExecutorService pool;

    public static synchronized ExecutorService getPool() {
        if (pool == null) {
            pool = createPool();
        }

        return pool;
    }

    public static void postToMainThread(Runnable runnable) {
        IreaderApplication.getInstance().runOnUiThread(runnable);
    }

    public static void execute4(Runnable runnable) {
        getPool().execute(runnable);
    }

    private static ExecutorService createPool() {
        int coreNum = Runtime.getRuntime().availableProcessors();
        ThreadPoolExecutor executor = new ThreadPoolExecutor(coreNum, coreNum, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger threadNumber = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable);
                // Each pool gets its own factory counter, so workers are named dj_thread_1,
                // dj_thread_2 and so on.
                thread.setName("dj_thread_" + threadNumber.getAndIncrement());
                return thread;
            }
        });

        // With this set, even core threads exit after one idle second and are recreated by the
        // next task, so an idle pool can hold zero threads.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
