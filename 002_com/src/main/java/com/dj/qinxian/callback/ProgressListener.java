/*
 * Receives a progress fraction, downloaded and total byte counts, a pause flag, and integer status
 * codes.
 */
package com.dj.qinxian.callback;

public interface ProgressListener {
    /**
     *
     * @param progress 总进度
     */
    void onProgressUpdate(float progress, int downloadBytes, int totalBytes, boolean isPause);
    void onStatus(int status);
}
