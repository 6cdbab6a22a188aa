/*
 * Holds one Executor shared by the app, built either from defaults or by initExecutor, and rebuilt
 * whenever it is missing or shut down. getExecutor checks once without the lock and again under
 * the class lock. Creation, execute2 and shutdown all synchronize on ThreadPoolManager.class, so a
 * shutdown cannot run in the middle of a submission. The queue is FIFO and unbounded by default,
 * which holds the default pool at its core size of 3 threads.
 */
package com.torbedor.iReader.threadpool;

import com.torbedor.iReader.app.APP;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * 线程池管理
 *
 */
public class ThreadPoolManager {

    public static final int CORE_POOL_SIZE = 3;   //线程池中核心线程数
    private static final int THREAD_PRIORITY = 4;  //线程优先级
    private static final QueueType QUEUE_TYPE = QueueType.FIFO; //队列
    private static Executor executor; //线程池接口

    /**
     * 获取线程池 不存在或线程池被关闭 创建线程池
     */
    public static Executor getExecutor() {
        if (executor == null || ((ExecutorService) executor).isShutdown()) {
            synchronized (ThreadPoolManager.class) {
                // Rechecks under the lock so threads that queued on the lock behind the first
                // creator reuse its pool instead of each building one.
                if (executor == null || ((ExecutorService) executor).isShutdown()) {
                    executor = createDefaultExecutor();
                }
            }
        }
        return executor;
    }

    /**
     * 关闭线程池
     */
    public static void shutdown() {
        synchronized (ThreadPoolManager.class) {
            if (executor != null) {
                ExecutorService executorService = (ExecutorService) executor;
                if (!executorService.isShutdown()) {
                    // Queued tasks still run after shutdown; the next getExecutor call sees
                    // isShutdown and builds a new pool.
                    executorService.shutdown();
                }
            }
        }
    }

    /**
     * 线程池执行任务
     */
    public static void execute2(Runnable r) {
        synchronized (ThreadPoolManager.class) {
            getExecutor().execute(r);
        }
    }


    /**
     * 自定义线程池
     */
    public static Executor initExecutor(int corePoolSize, int maxThreads, int threadPriority,
                                        QueueType tasksProcessingType) {
        // Takes effect only when no live executor exists; otherwise the arguments are ignored and
        // the current executor is returned.
        if (executor == null || ((ExecutorService) executor).isShutdown()) {
            synchronized (ThreadPoolManager.class) {
                executor = ThreadPoolFactory.newExecutor(corePoolSize, maxThreads, threadPriority, tasksProcessingType);
            }
        }
        return executor;
    }

    /**
     * 创建默认的线程池
     */
    private static Executor createDefaultExecutor() {
        // The processor count is used only as the maximum and is raised to at least 3. For
        // example, 2 cores gives max 3 and 8 cores gives max 8, with the core always 3.
        int coreNum = APP.getNumCores();
        if (coreNum < CORE_POOL_SIZE)
            coreNum = CORE_POOL_SIZE;

        executor = ThreadPoolFactory.newExecutor(CORE_POOL_SIZE, coreNum, THREAD_PRIORITY, QUEUE_TYPE);
        return executor;
    }
}
