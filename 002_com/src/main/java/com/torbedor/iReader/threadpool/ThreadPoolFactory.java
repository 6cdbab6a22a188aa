/*
 * Builds ThreadPoolExecutor instances with a given core and maximum size, a FIFO or LIFO task
 * queue, and threads at a chosen priority. newExecutor picks the queue from the QueueType and
 * pairs it with a new NamedThreadFactory. Each factory takes the next number from a static counter
 * shared by all factories and names its threads after it. Threads join the security manager's
 * thread group when one is installed, otherwise the creating thread's group.
 */
package com.torbedor.iReader.threadpool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 常规线程池生成工具
 *
 */
final class ThreadPoolFactory {


    /**
     * 创建指定优先级的线程工厂
     */
    private static ThreadFactory createThreadFactory(int priority) {
        return new NamedThreadFactory(priority);
    }

    /**
     * 使用线程池
     */
    protected static Executor newExecutor(int minThreads, int maxThreads, int threadPriority, QueueType tasksProcessingType) {
        // Any value other than LIFO, including null, gets a FIFO LinkedBlockingQueue. That queue
        // is unbounded, so ThreadPoolExecutor never grows past minThreads with it.
        BlockingQueue<Runnable> taskQueue = tasksProcessingType == QueueType.LIFO ? new LIFOLinkedBlockingDeque<Runnable>() : new LinkedBlockingQueue<Runnable>();
        // A keep-alive of zero means threads above the core count exit as soon as they find no
        // work.
        return new ThreadPoolExecutor(minThreads, maxThreads, 0L, TimeUnit.MILLISECONDS, taskQueue, createThreadFactory(threadPriority));
    }


    private static class NamedThreadFactory implements ThreadFactory {

        /**
         * Static, so numbering continues across every factory created in the process.
         */
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;
        private final int priority;

        /**
         * 线程工厂方法
         */
        NamedThreadFactory(int threadPriority) {

            priority = threadPriority;

            SecurityManager s = System.getSecurityManager();

            group = (s != null) ? s.getThreadGroup() : Thread.currentThread()
                    .getThreadGroup();
            // For example, the first factory names its threads "Default-pool-1-thread-1",
            // "Default-pool-1-thread-2", and the second uses "Default-pool-2-thread-…".
            namePrefix = "Default-pool-" + poolNumber.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 tells Thread to ignore the stack-size hint and use the platform
            // default.
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0L);
            // New threads inherit daemon status from the thread that creates them. Clearing it
            // keeps pool threads from depending on who triggered their creation.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }

            t.setPriority(priority);
            return t;
        }
    }

}
