/*
 * Callback through which a CartoonDownloadTask reports that its head file loaded, failed or was
 * cancelled.
 */
package com.torbedor.iReader.cartoon.download;

import com.torbedor.iReader.cartoon.CartoonData.CartoonDownloadInfo;

interface DownloadStateListener {

    int STATE_CANCELLED = 3;
    int STATE_FAILED = 2;
    int STATE_LOADED = 1;

    void onStateChanged(int state, CartoonDownloadInfo info);
}
