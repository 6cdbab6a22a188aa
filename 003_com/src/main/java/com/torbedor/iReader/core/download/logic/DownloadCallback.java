/*
 * Receives a DownloadTask's size, progress and finish events, plus errors identified by album,
 * chapter and type.
 */
package com.torbedor.iReader.core.download.logic;

public interface DownloadCallback {

    void onProgress(DownloadTask task);

    void onFileTotalSize(DownloadTask task);

    void onFinish(DownloadTask task);

    void onError(int aid, int cuid, int type, Exception e);
}
