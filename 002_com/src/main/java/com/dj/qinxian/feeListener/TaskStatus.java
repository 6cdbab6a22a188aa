/*
 * Holds a task's lifecycle state as one of four int constants and lets a finished task notify its
 * observers with or without an error.
 */
package com.dj.qinxian.feeListener;

public abstract class TaskStatus extends ObservableSource {
    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_FAILED = 3;

    protected int state = STATE_IDLE;

    public void setState(int state) {
        this.state = state;
    }

    public void setRunning() {
        this.state = STATE_RUNNING;
    }

    public void setDone() {
        this.state = STATE_DONE;
    }

    /**
     * setChanged comes first because dispatchNotify returns without notifying unless a change is
     * pending.
     */
    protected void finishAndNotify() {
        setChanged();
        notifyWithoutValue();
    }

    protected void finishWithError() {
        setChanged();
        notifyError();
    }

    public void restart() {
        state = STATE_RUNNING;
    }

    public int getState() {
        return state;
    }

    public void setFailed() {
        this.state = STATE_FAILED;
    }

}
