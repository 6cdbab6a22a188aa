/*
 * Builds ThreadPoolExecutor instances for the pool managers in this package, choosing the task
 * queue from a QueueType and giving every pool its own thread factory. Each factory numbers its
 * pool from a counter shared by all factories and numbers its own threads separately, so names
 * stay distinct across pools. Threads are forced non-daemon and get the priority passed in.
 */
package com.torbedor.iReader.threadpool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

final class ThreadPoolFactory {


    private static ThreadFactory createThreadFactory(int priority) {
        return new DefaultThreadFactory(priority);
    }

    /**
     * LIFO selects a LIFOLinkedBlockingDeque, while any other value, including null, falls back to
     * a FIFO LinkedBlockingQueue. The zero keep-alive only affects threads above the core count.
     */
    protected static Executor newExecutor(int corePoolSize, int maxPoolSize, int priority, QueueType queueType) {
        boolean isLifo = (queueType == QueueType.LIFO);
        BlockingQueue<Runnable> taskQueue = isLifo ? new LIFOLinkedBlockingDeque<Runnable>() : new LinkedBlockingQueue<Runnable>();
        return new ThreadPoolExecutor(corePoolSize, maxPoolSize, 0, TimeUnit.MILLISECONDS, taskQueue, createThreadFactory(priority));
    }

    private static class DefaultThreadFactory implements ThreadFactory {

        /**
         * Static, so each new factory takes the next pool number: the first gives
         * "Default-pool-1-thread-", the second "Default-pool-2-thread-".
         */
        private static final AtomicInteger poolNumber   = new AtomicInteger(1);
        private final        ThreadGroup   group;
        private final        AtomicInteger threadNumber = new AtomicInteger(1);
        private final        String        namePrefix;
        private final        int           priority;

        DefaultThreadFactory(int threadPriority) {
            this.priority = threadPriority;
            SecurityManager s = System.getSecurityManager();
            // Uses the security manager's thread group when one is installed, otherwise the group
            // of the thread building the pool.
            group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            namePrefix = "Default-pool-" + poolNumber.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            // A new thread inherits daemon status from its creator, so this undoes that when a
            // daemon thread builds the pool.
            if (t.isDaemon()) t.setDaemon(false);
            t.setPriority(priority);
            return t;
        }
    }
}
