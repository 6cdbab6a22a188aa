package com.torbedor.iReader.networkDiagnose.task;

import java.util.LinkedList;

/** Runs the checks one after another; a check aborted before its turn is left out. */
public class DiagnoseTaskChain {
    private final LinkedList<DiagnoseTask<?>> tasks = new LinkedList<>();
    private Callback callback;

    public DiagnoseTaskChain add(Callback callback) {
        this.callback = callback;
        return this;
    }

    public synchronized DiagnoseTaskChain then(DiagnoseTask<?> task) {
        tasks.add(task);
        return this;
    }

    public synchronized void abort(DiagnoseTask<?> task) {
        tasks.remove(task);
    }

    public void start() {
        next();
    }

    private void next() {
        DiagnoseTask<?> task;
        synchronized (this) {
            task = tasks.poll();
        }
        if (task == null) {
            if (callback != null) {
                callback.onFinished();
            }
            return;
        }
        task.setListener(new DiagnoseTask.Listener() {
            @Override
            public void onFinished() {
                next();
            }

            @Override
            public void onCancelled() {
                next();
            }
        });
        task.execute();
    }

    /** All checks are over. */
    public interface Callback {
        void onFinished();
    }
}
