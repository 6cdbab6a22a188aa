/*
 * Holds one shared executor for the app, created on demand with a core size of 3 and a maximum of
 * the core count or 3, whichever is larger. getDefaultExecutor and getExecutor both fill the same
 * field, and whichever runs first while no live pool exists decides its settings. After shutdown,
 * the next execute builds a fresh pool because both getters treat a shut-down executor as missing.
 * The class lock is also taken by FifoThreadPool.
 */
package com.torbedor.iReader.threadpool;

import com.torbedor.iReader.app.APP;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class ThreadPoolManager {

    private static Executor executor;

    private static final int      threadPriority  = Thread.NORM_PRIORITY - 1;
    private static final QueueType queueType      = QueueType.FIFO;
    public static final int corePoolSize = 3;

    /**
     * The arguments only matter when no live executor exists. Otherwise the current pool is
     * returned unchanged, whatever sizes are requested.
     */
    public static Executor getExecutor(int corePoolSize, int maxPoolSize, int threadPriority, QueueType queueType) {
        if (executor == null || ((ExecutorService) executor).isShutdown()) {
            synchronized (ThreadPoolManager.class) {
                executor = ThreadPoolFactory.newExecutor(corePoolSize, maxPoolSize, threadPriority, queueType);
            }
        }

        return executor;
    }

    public static void execute(Runnable command) {
        synchronized (ThreadPoolManager.class) {
            getDefaultExecutor().execute(command);
        }
    }

    /**
     * Stops new submissions, and queued tasks still run. The field keeps the stopped executor
     * until a getter replaces it.
     */
    public static void shutdown() {
        synchronized (ThreadPoolManager.class) {
            if (executor != null) {
                ExecutorService o = ((ExecutorService) executor);
                if (!o.isShutdown()) {
                    o.shutdown();
                }
            }
        }
    }

    public static Executor getDefaultExecutor() {
        // Checked again inside the lock so that threads which waited on it do not each build
        // another pool after the first one did.
        if (executor == null || ((ExecutorService) executor).isShutdown()) {
            synchronized (ThreadPoolManager.class) {
                if (executor == null || ((ExecutorService) executor).isShutdown()) {
                    executor = createDefaultExecutor();
                }
            }
        }
        return executor;
    }

    private static Executor createDefaultExecutor() {
        int cpu = APP.getNumCores();
        // Maximum is the larger of core count and 3: 8 cores give 3 core and 8 maximum, and 2
        // cores give 3 and 3. With the FIFO queue, which is unbounded, tasks beyond the 3 core
        // threads wait in the queue rather than start extra threads.
        int maxPoolSize = corePoolSize;
        if (cpu < corePoolSize) {
            maxPoolSize = corePoolSize;
        } else {
            maxPoolSize = cpu;
        }
        executor = ThreadPoolFactory.newExecutor(corePoolSize, maxPoolSize, threadPriority, queueType);
        return executor;
    }
}
