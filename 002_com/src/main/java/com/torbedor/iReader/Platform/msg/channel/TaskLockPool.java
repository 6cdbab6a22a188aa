/*
 * Keeps one ReentrantLock per task id and submits a task to the shared thread pool only when its
 * lock exists and is not held.
 */
package com.torbedor.iReader.Platform.msg.channel;

import android.util.SparseArray;

import java.util.concurrent.locks.ReentrantLock;

public class TaskLockPool {
    private SparseArray<ReentrantLock> locks = new SparseArray<>();

    /**
     * Shuts the shared pool down before dropping all locks.
     */
    void clear() {
        com.torbedor.iReader.threadpool.ThreadPoolManager.shutdown();
        locks.clear();
    }

    void submitIfIdle(MsgTask task) {
        if (task == null) {
            return;
        }
        ReentrantLock lock = locks.get(task.getTaskId());
        // A task whose id never got a lock through getLock is not submitted; isLocked is only a
        // snapshot at the time of the check.
        if (lock != null && !lock.isLocked()) {
            com.torbedor.iReader.threadpool.ThreadPoolManager.execute2(task);
        }
    }

    /**
     * Creates and stores the lock on first request, so later calls return the same lock for that
     * id.
     */
    ReentrantLock getLock(int taskId) {
        ReentrantLock lock = locks.get(taskId);
        if (lock == null) {
            lock = new ReentrantLock();
            locks.put(taskId, lock);
        }
        return lock;
    }
}
