/*
 * Redirects static calls to the Executors factories for fixed, cached and scheduled pools, so
 * woven code gets TrackedPoolExecutor or TrackedScheduledExecutor instances through the same
 * interfaces. The replacements keep the JDK's core size, maximum size and queue type. Cached pools
 * differ: they drop idle threads after one second and carry the shared pool tag. The
 * ReplaceNewInvoke methods only declare construction pairings. allowCoreTimeout is the helper
 * other weavers call, and it only acts while the global switch is on.
 */
package com.dj.guaman.gMgNMgMg;

import com.dj.guaman.gMgNMggN.ThreadRecord;
import com.dj.guaman.gMgNMggN.ThreadOptSwitch;
import com.dj.guaman.gMgNMggN.ThreadTags;
import com.dj.guaman.gMgNMggN.ThreadTrace;
import com.dj.guaman.gMgNMggN.TrackedPoolExecutor;
import com.dj.guaman.gMgNMggN.TrackedScheduledExecutor;
import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.ReplaceInvoke;
import com.knightboost.lancet.api.annotations.ReplaceNewInvoke;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.knightboost.lancet.api.annotations.Weaver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@Weaver
@Group("threadOptimize")
public class ThreadOptimizeWeaver {

    public static boolean enabled;
    //所有的ScheduledThreadPool

    @ReplaceInvoke(isStatic = true)
    @TargetClass(value = "java.util.concurrent.Executors", scope = Scope.SELF)
    @TargetMethod(methodName = "newScheduledThreadPool")
    public static ScheduledExecutorService newScheduledPool(int corePoolSize, ThreadFactory threadFactory) {
        // Uses the same core size and thread factory as the JDK call, and callers still see a
        // ScheduledExecutorService.
        return new TrackedScheduledExecutor(corePoolSize,threadFactory);
    }

    @ReplaceNewInvoke
    public static void onScheduledPoolCreated(ScheduledThreadPoolExecutor executor, TrackedScheduledExecutor trackedScheduledExecutor) {
    }

    //所有的CacheThreadPool
    @ReplaceInvoke(isStatic = true)
    @TargetClass(value = "java.util.concurrent.Executors", scope = Scope.SELF)
    @TargetMethod(methodName = "newCachedThreadPool")
    public static ExecutorService newCachedPool(ThreadFactory threadFactory) {
        // Like the JDK cached pool, it has no core threads, no practical thread cap, and a
        // SynchronousQueue that hands each task straight to a thread, so a submit with no idle
        // worker starts a new thread. Idle threads end after one second instead of the JDK's
        // sixty.
        TrackedPoolExecutor executor = new TrackedPoolExecutor(0,
                Integer.MAX_VALUE,
                1L,
                TimeUnit.SECONDS,
                new SynchronousQueue<>(),
                threadFactory);
        // Tags the pool with the shared pool tag; the fixed and scheduled replacements set no tag.
        executor.tag = ThreadTags.POOL_TAG;
        return executor;
    }

    @ReplaceNewInvoke
    public static void onPoolCreated(ThreadPoolExecutor executor, TrackedPoolExecutor trackedPoolExecutor) {
    }

    @ReplaceNewInvoke
    public static void onThreadCreated(Thread thread, ThreadTrace trace, ThreadRecord threadRecord) {

    }

    @ReplaceInvoke(isStatic = true)
    @TargetClass(value = "java.util.concurrent.Executors", scope = Scope.SELF)
    @TargetMethod(methodName = "newScheduledThreadPool")
    public static ScheduledExecutorService newScheduledPoolDefault(int corePoolSize) {
        return new TrackedScheduledExecutor(corePoolSize);
    }

    @ReplaceInvoke(isStatic = true)
    @TargetClass(value = "java.util.concurrent.Executors", scope = Scope.SELF)
    @TargetMethod(methodName = "newFixedThreadPool")
    public static ExecutorService newFixedPool(int nThreads) {
        // Core and maximum are both nThreads and the queue is unbounded, so extra tasks wait in
        // the queue instead of adding threads.
        return new TrackedPoolExecutor(nThreads, nThreads,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>());
    }

    @ReplaceInvoke(isStatic = true)
    @TargetClass(value = "java.util.concurrent.Executors", scope = Scope.SELF)
    @TargetMethod(methodName = "newCachedThreadPool")
    public static ExecutorService newCachedPoolDefault() {
        TrackedPoolExecutor executor = new TrackedPoolExecutor(0,
                Integer.MAX_VALUE,
                1L,
                TimeUnit.SECONDS,
                new SynchronousQueue<>());
        executor.tag = ThreadTags.POOL_TAG;
        return executor;
    }

    /**
     * 尝试在核心线程超时后释放核心线程
     */
    public static void allowCoreTimeout(ThreadPoolExecutor executor) {
        if (ThreadOptSwitch.isEnabled()) {
            try {
                //如果已经开启，需要先关闭
                if (executor.allowsCoreThreadTimeOut()) {
                    // allowCoreThreadTimeOut only interrupts idle workers when the value changes.
                    // Clearing it first turns the following true call into a real change that
                    // wakes idle core threads so they start timing out.
                    executor.allowCoreThreadTimeOut(false);
                }
                // For a zero keep-alive, as in the fixed pools above, the JDK throws
                // IllegalArgumentException here; the empty catch discards it and the pool keeps
                // its core threads.
                executor.allowCoreThreadTimeOut(true);
            } catch (Exception e) {
            }
        }
    }

    @ReplaceInvoke(isStatic = true)
    @TargetClass(value = "java.util.concurrent.Executors", scope = Scope.SELF)
    @TargetMethod(methodName = "newFixedThreadPool")
    public static ExecutorService newFixedPoolWithFactory(int nThreads, ThreadFactory threadFactory) {
        return new TrackedPoolExecutor(nThreads, nThreads,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(),
                threadFactory);
    }

}
