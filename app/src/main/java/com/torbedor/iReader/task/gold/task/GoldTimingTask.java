package com.torbedor.iReader.task.gold.task;

/**
 * One timed coin task the server gives (its group, its id, the coins it pays and how long it
 * takes), with the progress of its current slice.
 */
public class GoldTimingTask {
    private final String groupId;
    private final String taskId;
    private final int goldNum;
    private final int durationSeconds;
    private int progressMs;

    public GoldTimingTask(String groupId, String taskId, int goldNum, int durationSeconds) {
        this.groupId = groupId;
        this.taskId = taskId;
        this.goldNum = goldNum;
        this.durationSeconds = durationSeconds;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getGoldNum() {
        return goldNum;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public int getProgress() {
        return progressMs;
    }

    /** The milliseconds counted in the current slice. */
    public void updateProgress(int progressMs) {
        this.progressMs = progressMs;
    }
}
