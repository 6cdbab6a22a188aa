/*
 * Pairs a task id with its TaskControl; TaskRegistry stores these entries keyed by that id.
 */
package com.dj.muxiang.task;

public class TaskEntry {
    String taskId;
    TaskControl task;

    public TaskEntry(String taskId, TaskControl entry) {
        this.taskId = taskId;
        this.task = entry;
    }

    public TaskControl getTask() {
        return this.task;
    }

    public String getTaskId() {
        return this.taskId;
    }
}
