/*
 * Runs submitted tasks one at a time in the order they arrive, on a single low-priority worker
 * that exists only while work is queued. A shut-down executor is replaced on the next getExecutor
 * call. execute and creation lock on ThreadPoolManager.class, so they share one lock with that
 * class.
 */
package com.torbedor.iReader.threadpool;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Description:FIFO线程池，保证顺序
 */
public class FifoThreadPool {

    private static Executor executor;
    /**
     * One below normal priority, so these workers yield to ordinary threads.
     */
    private final static int   threadPriority = Thread.NORM_PRIORITY - 1;

    public static void execute(Runnable command) {
        synchronized (ThreadPoolManager.class) {
            getExecutor().execute(command);
        }
    }

    public static Executor getExecutor() {
        // The cast holds because createExecutor only ever stores a ThreadPoolExecutor.
        if (executor == null || ((ExecutorService) executor).isShutdown()) {
            synchronized (ThreadPoolManager.class) {
                executor = createExecutor();
            }
        }
        return executor;
    }

    private static Executor createExecutor() {
        // With zero core threads and an unbounded queue, each task is queued, and a worker is
        // started only when none exists, so at most one thread runs and tasks finish in FIFO
        // order. A zero keep-alive lets that worker exit as soon as the queue is empty.
        executor = new ThreadPoolExecutor(
                0,
                Integer.MAX_VALUE,
                0,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r);
                        thread.setPriority(threadPriority);
                        thread.setName("FIFO Thread");
                        return thread;
                    }
                });
        return executor;
    }
}
