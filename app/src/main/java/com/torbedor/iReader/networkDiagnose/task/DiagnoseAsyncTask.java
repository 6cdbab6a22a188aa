/*
 * Runs doInBackground on a new thread named "diagnose" and posts the outcome to the main looper.
 * There, onPostExecute gets either the result or the thrown exception, and cancel sets a flag that
 * is checked at delivery.
 */
package com.torbedor.iReader.networkDiagnose.task;

import android.os.Handler;
import android.os.Looper;

/** Work on its own thread; the result or the error comes back on the main thread, unless cancelled. */
public abstract class DiagnoseAsyncTask<T> {
    private volatile boolean cancelled;
    private Thread thread;

    protected abstract T doInBackground() throws Exception;

    protected abstract void onPostExecute(T result, Exception e) throws Exception;

    public void execute() {
        final Handler main = new Handler(Looper.getMainLooper());
        thread = new Thread(() -> {
            T result = null;
            Exception error = null;
            try {
                result = doInBackground();
            } catch (Exception e) {
                error = e;
            }
            final T r = result;
            final Exception err = error;
            main.post(() -> {
                // The flag is read on the main thread just before delivery, so a cancel that comes
                // after posting but before this runs still drops the result.
                if (!cancelled) {
                    try {
                        onPostExecute(r, err);
                    } catch (Exception ignored) {
                        // the result has nowhere else to go
                    }
                }
            });
        }, "diagnose");
        thread.start();
    }

    public void cancel(boolean mayInterrupt) {
        cancelled = true;
        // Interrupting only stops work that checks interruption or blocks; otherwise the thread
        // runs to the end and its result is dropped.
        if (mayInterrupt && thread != null) {
            thread.interrupt();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
