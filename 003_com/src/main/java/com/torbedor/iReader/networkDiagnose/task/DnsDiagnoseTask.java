/*
 * Resolves the task's url three times with InetAddress.getByName inside a DiagnoseAsyncTask. It
 * then reports the last resolved address, its canonical host name and the mean lookup time through
 * the inherited callback. onPostExecute first tells the inherited listener the task finished. It
 * then calls onFailure with the elapsed time when an exception is passed in, or onSuccess with the
 * result otherwise. cancel cancels the async task and notifies the listener.
 */
package com.torbedor.iReader.networkDiagnose.task;

import android.text.TextUtils;

import com.torbedor.iReader.networkDiagnose.item.DNSDiagnoseResult;
import com.torbedor.iReader.networkDiagnose.item.DiagnoseException;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicBoolean;

//DNS诊断任务
public class DnsDiagnoseTask extends DiagnoseTask<DNSDiagnoseResult> {

    private DiagnoseAsyncTask<DNSDiagnoseResult> asyncTask;
    /**
     * isRunning reads this flag. It is set true after a success and false after a failure or a
     * cancel.
     */
    private AtomicBoolean running = new AtomicBoolean();

    public DnsDiagnoseTask(Callback2<DNSDiagnoseResult> callback, String address) {
        super(callback, address);
    }

    public boolean isRunning() {
        return running.get();
    }

    @Override
    public void execute() {
        // Null and "" both report the error right away through the callback, and no async task is
        // started.
        if (TextUtils.isEmpty(url)) {
            callback.onFailure(new DiagnoseException("地址不能为空"));
        } else {
            asyncTask = new DiagnoseAsyncTask<DNSDiagnoseResult>() {
                // State for the anonymous task. Per-lookup timings are summed into totalTime, and
                // startTime marks the start of the whole run.
                int successCount = 0;
                InetAddress inetAddress = null;
                long startTime, stepStart, stepEnd, totalTime;

                @Override
                protected DNSDiagnoseResult doInBackground() throws Exception {
                    startTime = System.currentTimeMillis();

                    // getByName throws when a name cannot be resolved, which ends both the loop
                    // and doInBackground at that lookup. Lookups of 30, 10 and 20 ms sum to 60 and
                    // give a time of 60 / 3 = 20.
                    for (int i = 0; i < 3; i++) {
                        stepStart = System.currentTimeMillis();
                        InetAddress inet = InetAddress.getByName(url);
                        stepEnd = System.currentTimeMillis();
                        if (inet != null) {
                            totalTime += (stepEnd - stepStart);
                            successCount++;
                            inetAddress = inet;
                        }
                    }

                    // 解析使用的平均时间。
                    DNSDiagnoseResult result = new DNSDiagnoseResult();
                    result.setAddress(inetAddress.getHostAddress());
                    result.setRealHostname(inetAddress.getCanonicalHostName());
                    result.setTime(totalTime / successCount);
                    return result;
                }

                @Override
                protected void onPostExecute(DNSDiagnoseResult result, Exception e) throws Exception {
                    // Replaces the summed lookup time with the wall time since startTime. This is
                    // the value the failure exception carries.
                    totalTime = System.currentTimeMillis() - startTime;
                    // The chain (listener) is told the task is done before the callback gets the
                    // result or error.
                    if (listener != null) {
                        listener.onFinished();
                    }

                    if (e != null) {
                        running.set(false);
                        callback.onFailure(new DiagnoseException("解析DNS失败", e, totalTime));
                    } else {
                        running.set(true);
                        callback.onSuccess(result);
                    }
                }
            };
            asyncTask.execute();
        }

    }

    @Override
    public void cancel() {
        running.set(false);
        // The listener is told only once per task. A second cancel, or a cancel before execute, just
        // clears running.
        if (asyncTask != null && !asyncTask.isCancelled()) {
            asyncTask.cancel(true);
            if (listener != null) {
                listener.onCancelled();
            }
        }
    }

}
