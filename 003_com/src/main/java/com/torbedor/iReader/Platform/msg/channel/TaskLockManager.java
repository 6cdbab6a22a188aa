/*
 * Keeps one ReentrantLock per task id and passes a MessageTask to ThreadPoolManager.execute2 only
 * when its lock exists and is free.
 */
package com.torbedor.iReader.Platform.msg.channel;

import android.util.SparseArray;

import com.torbedor.iReader.threadpool.ThreadPoolManager;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 任务锁控制器
 */
public class TaskLockManager {
    private SparseArray<ReentrantLock> locks = new SparseArray<ReentrantLock>();

    void runIfUnlocked(MessageTask message) {
        if (message == null)
            return;

        ReentrantLock lock = locks.get(message.getTaskId());
        // Tasks whose lock was never created through getLock are skipped without notice, including
        // after cancelAll clears the map.
        if (lock != null && !lock.isLocked()) {
            ThreadPoolManager.execute2(message);
        }
    }

    void cancelAll() {
    	ThreadPoolManager.shutdown();
    	locks.clear();
    }

    ReentrantLock getLock(int taskId) {
        ReentrantLock lock = locks.get(taskId);
        if (lock == null) {
            lock = new ReentrantLock();
            locks.put(taskId, lock);
        }

        return lock;
    }
}
