/*
 * Thread that starts itself in its constructor and runs its uploader's runOnce once.
 */
package com.dj.guaman.gMgNMgNN;

public class TaskThread extends Thread {

    private LogUploader task;

    public TaskThread(LogUploader task) {

        this.task = task;
        start();
    }

    @Override public void run() {

        if (task != null) {
            task.runOnce();
        }
    }
}
