/*
 * Runs queued TaskStatus objects one at a time on the main thread. start attaches an observer to
 * each task and posts the first step. Each step takes the head task off the list and calls
 * restart. When that task notifies, its observer posts the next step, or cancels the chain on an
 * error when stopOnFailure is set. Once the list is empty the chain finishes, calling the listener
 * once and then dropping it.
 */
package com.dj.qinxian.feeListener;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;

import java.util.LinkedList;

public class TaskChain {
    /**
     * Pending tasks, head first; set to null when the chain finishes or is cancelled, and
     * recreated by addTask.
     */
    private LinkedList<TaskStatus> tasks = new LinkedList<>();
    private ChainListener listener;
    /**
     * Cleared by finishTasks, so a step posted after a stop discards the queue instead of
     * restarting a task.
     */
    private boolean started = false;

    public interface ChainListener {
        void onCancel();

        void onFinish();
    }

    public void setListener(ChainListener listener) {
        this.listener = listener;
    }

    /**
     * Runs the step later through the application's handler rather than inside the caller's stack.
     */
    private void postNextTask() {
        if (!TtsUtils.isMainThread()) {
            throw new RuntimeException("only support main thread!");
        }
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // A chain stopped by finishTasks before this posted step runs throws away whatever
                // is still queued, so the step falls through to finishChain.
                if (!started && tasks != null) {
                    tasks.clear();
                    tasks = null;
                }
                TaskStatus task = null;
                if (tasks != null && tasks.size() > 0) {
                    task = tasks.removeFirst();
                }
                if (task != null) {
                    task.restart();
                } else {
                    finishChain();
                }
            }
        });

    }

    public void finishChain() {
        finishTasks(false);
        if (listener != null) {
            listener.onFinish();
            listener = null;
        }
    }

    /**
     * Returns -1 once the list has been dropped, so a finished chain can be told apart from one
     * with zero tasks left.
     */
    public int getRemainingCount() {
        if (!TtsUtils.isMainThread()) {
            throw new RuntimeException("only support main thread!");
        }
        int count = -1;
        if (tasks != null) {
            count = tasks.size();
        }
        return count;
    }


    public void cancelChain() {
        finishTasks(false);
        if (listener != null) {
            listener.onCancel();
            listener = null;
        }
    }

    public TaskChain addTask(TaskStatus task) {
        if (!TtsUtils.isMainThread()) {
            throw new RuntimeException("only support main thread!");
        }
        if (tasks == null) {
            tasks = new LinkedList<>();
        }
        tasks.add(task);
        return this;
    }


    /**
     * Second and later calls are ignored while started is true. With stopOnFailure the first
     * failing task cancels the whole chain; otherwise the failed task is removed and the chain
     * moves on.
     */
    public void start(final boolean stopOnFailure) {
        if (!TtsUtils.isMainThread()) {
            throw new RuntimeException("only upport main thread!");
        }
        if (started) {
            return;
        }
        started = true;
        for (final TaskStatus task : tasks) {
            // Added first so the chain's observer runs before any observer the task already holds,
            // since dispatchNotify walks a copy of the list in order.
            task.addObserverFirst(new StatusObserver() {
                @Override
                public void update(ObservableSource who, boolean hasException, Object message) {
                    if (hasException) {
                        if (stopOnFailure) {
                            cancelChain();
                        } else {
                            if (tasks != null) {
                                tasks.remove(task);
                                postNextTask();
                            }
                        }
                    } else {
                        postNextTask();
                    }
                }
            });
        }
        postNextTask();
    }

    /**
     * Resets started, gives every still-queued task a final state and drops the list; with false,
     * as both finishChain and cancelChain pass, those tasks are marked failed.
     */
    public void finishTasks(boolean hasException) {
        if (!TtsUtils.isMainThread()) {
            throw new RuntimeException("only support main thread!");
        }
        started = false;
        if (tasks != null) {
            for (TaskStatus task : tasks) {
                if (!hasException) {
                    task.setFailed();
                } else {
                    task.setDone();
                }
            }
            tasks.clear();
            tasks = null;
        }
    }
}
