/*
 * Process-wide registry mapping task ids to TaskEntry objects. getInstance creates the single
 * instance lazily with double-checked locking on a volatile field. Every map access is
 * synchronized on that instance, so entries can be registered and looked up from different
 * threads. The LinkedHashMap keeps insertion order.
 */
package com.dj.muxiang.task;

import java.util.LinkedHashMap;
import java.util.Map;

public class TaskRegistry {

    private Map<String, TaskEntry> entries;
    private static volatile TaskRegistry instance = null;

    private TaskRegistry() {
        initEntries();
    }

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
        if (this.entries == null) {
            this.entries = new LinkedHashMap<String, TaskEntry>();
        }
    }

    /**
     * Registering an id that is already present replaces the earlier entry.
     */
    public synchronized void register(TaskEntry taskEntry) {
        this.entries.put(taskEntry.getTaskId(), taskEntry);
    }

    public synchronized void unregister(String taskId) {
        entries.remove(taskId);
    }

    public synchronized TaskEntry get(String taskId) {
        return this.entries.get(taskId);
    }

    public synchronized void release(String taskId) {

    }
}
