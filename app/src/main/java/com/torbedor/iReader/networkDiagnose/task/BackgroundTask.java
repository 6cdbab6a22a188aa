package com.torbedor.iReader.networkDiagnose.task;

import android.os.Handler;
import android.os.Looper;

/** prepare() on the calling thread, compute() on a worker, onResult() back on the main thread. */
public abstract class BackgroundTask<T> {

    protected abstract void prepare() throws Exception;

    protected abstract T compute() throws Exception;

    protected abstract void onResult(T result, Exception e) throws Exception;

    public void execute() {
        final Handler main = new Handler(Looper.getMainLooper());
        try {
            prepare();
        } catch (Exception e) {
            deliver(main, null, e);
            return;
        }
        new Thread(() -> {
            try {
                deliver(main, compute(), null);
            } catch (Exception e) {
                deliver(main, null, e);
            }
        }, "background").start();
    }

    private void deliver(Handler main, T result, Exception error) {
        main.post(() -> {
            try {
                onResult(result, error);
            } catch (Exception ignored) {
                // the result has nowhere else to go
            }
        });
    }
}
