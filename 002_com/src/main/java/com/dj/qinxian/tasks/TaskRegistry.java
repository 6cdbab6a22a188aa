/*
 * A process-wide map from key to TaskEntry, kept in insertion order. Every access method is
 * synchronized on the single instance, so several threads can register, look up and remove
 * entries.
 */
package com.dj.qinxian.tasks;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 任务注册表
 */
public class TaskRegistry {
    private static volatile TaskRegistry instance;
    private Map<String, TaskEntry> entries;

    private TaskRegistry() {
        initEntries();
    }

    /**
     * Double-checked locking on the volatile field creates exactly one instance.
     */
    public static TaskRegistry getInstance() {
        if (instance == null) {
            synchronized (TaskRegistry.class) {
                if (instance == null) {
                    instance = new TaskRegistry();
                }
            }
        }

        return instance;
    }

    private void initEntries() {
        if (entries == null) {
            entries = new LinkedHashMap<>();
        }
    }

    public synchronized void release(String key) {
    }

    public synchronized void remove(String key) {
        entries.remove(key);
    }

    public synchronized TaskEntry get(String key) {
        return entries.get(key);
    }

    /**
     * A second entry with the same key replaces the first one but keeps its original position in
     * the order.
     */
    public synchronized void put(TaskEntry entry) {
        entries.put(entry.getKey(), entry);
    }
}
