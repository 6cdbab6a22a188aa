/*
 * Keeps one shared executor that runs tasks on workers named "FIFO Thread" at priority 4, and
 * rebuilds it when it is missing or has been shut down. Its core size is zero and its queue is
 * unbounded, so ThreadPoolExecutor adds a worker only when none is running. Tasks submitted
 * through execute3 therefore run one at a time in submission order. Both methods lock on
 * ThreadPoolManager.class, which they share with ThreadPoolManager's submissions.
 */
package com.torbedor.iReader.threadpool;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * FIFO 模式的线程池
 *
 */
public class FifoThreadPool {
    private static final int THREAD_PRIORITY = 4;  //线程优先级
    private static Executor executor; //线程池接口

    /**
     * 获取线程池 不存在或线程池被关闭 创建线程池
     */
    public static Executor getExecutor() {
        if (executor == null || ((ExecutorService) executor).isShutdown()) {
            synchronized (ThreadPoolManager.class) {
                executor = createExecutor();
            }
        }
        return executor;
    }

    /**
     * 线程池执行任务
     */
    public static void execute3(Runnable r) {
        // Submission holds the same class lock as creation, so a rebuild and an execute on this
        // class cannot interleave.
        synchronized (ThreadPoolManager.class) {
            getExecutor().execute(r);
        }
    }

    /**
     * Assigns the shared field itself as well as returning it, so the result is stored even when
     * getExecutor's assignment is bypassed.
     */
    private static Executor createExecutor() {
        // A keep-alive of zero lets a worker exit as soon as the queue is empty; the next task
        // starts a fresh one.
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        Thread thread = new Thread(runnable);
                        thread.setPriority(THREAD_PRIORITY);
                        thread.setName("FIFO Thread");
                        return thread;
                    }
                });
        return executor;
    }

}
