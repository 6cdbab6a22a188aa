package com.torbedor.iReader.task.gold.task;

/** The reading screen's timing listener: also told when a new slice (the count-th) starts. */
public interface BookBrowserITimingProgress extends ITimingProgress {
    void onStartSingleTask(int count);
}
