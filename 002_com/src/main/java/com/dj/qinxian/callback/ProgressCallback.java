/*
 * Callback that receives current position updates as a long, and a finish notification.
 */
package com.dj.qinxian.callback;

public interface ProgressCallback {
    void onProgress(long currentPosition);
    void onFinish();
}
