/*
 * Downloads the head file of one cartoon chapter to info.localPath and reports the outcome. start
 * either reports success at once when the file already exists, sends a head request through
 * CartoonFeeManager, or downloads directly. CartoonHeadManager later passes the request's answer
 * to handleCheckResult, which runs downloadFile. The outcome goes to two places: the listener,
 * which the manager sets before start, and an optional CompletionFlag that a waiting thread blocks
 * on.
 */
package com.torbedor.iReader.cartoon.download;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.CartoonData.CartoonDownloadInfo;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.core.fee.CartoonFeeManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;

public class CartoonDownloadTask {
    /**
     * Data is written to localPath plus this suffix and the task's line (getTempPath), and renamed
     * only when complete. This keeps a partial file from sitting at localPath, where checkLocalFile
     * would treat it as done, and keeps apart the reader's task and a preload of the same chapter,
     * which may download at once.
     */
    private static final String TEMP_SUFFIX = ".th";
    private DownloadStateListener listener;
    /**
     * Download address of the head file, set through setUrl. It stays null until then, in which
     * case downloadFile fails at once.
     */
    private String url;
    private PageDownloadTask.CompletionFlag waitFlag;
    private HttpChannel httpChannel;
    /**
     * Address of the head request sent by start. Its save_assets parameter is rewritten before
     * each send.
     */
    private String requestUrl;
    protected CartoonDownloadInfo info;

    public CartoonDownloadTask(String url, CartoonDownloadInfo info) {
        this.requestUrl = url;
        this.info = info;
    }

    /**
     * The flag is released before the listener runs. The listener must already be set, or this
     * throws.
     */
    private void notifySuccess(String path) {
        setWaitResult(true);
        listener.onStateChanged(DownloadStateListener.STATE_LOADED, info);
    }

    private void notifyFailure() {
        setWaitResult(false);
        listener.onStateChanged(DownloadStateListener.STATE_FAILED, info);
    }

    /**
     * Returns false when the file is already there and success has been reported, and true when a
     * download is still needed.
     */
    private boolean checkLocalFile() {
        if (FILE.isExist(info.localPath)) {
            notifySuccess(info.localPath);
            return false;
        }
        return true;
    }

    private void downloadFile() {
        // A chapter id in downloadingIds skips the existing-file check, forcing a fresh download.
        // The id is removed below, so the forcing applies only once.
        if (!CartoonHeadManager.getInstance().downloadingIds.contains(info.chapterId)) {
            if (!checkLocalFile()) {
                return;
            }
        }
        if (TextUtils.isEmpty(url)) {
            notifyFailure();
            return;
        }

        CartoonHeadManager.getInstance().downloadingIds.remove(info.chapterId);
        httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel child, int eventID, Object obj) {
                switch (eventID) {
                    // Event 0 is reported as a failure.
                    case 0:
                        notifyFailure();
                        break;
                    // On event 7 the finished temp file is renamed to localPath before success is
                    // reported. A failed rename is reported as failure.
                    case 7:
                        if (FILE.isExist(getTempPath())) {
                            if (FILE.rename(getTempPath(), getSavePath())) {
                                notifySuccess(getSavePath());
                            } else {
                                notifyFailure();
                            }
                        }
                        break;
                }
            }
        });
        httpChannel.getUrlFile(url, getTempPath());
    }

    /**
     * notifyAll, under the flag's monitor, wakes every thread waiting on the flag. With no flag
     * set, this does nothing.
     */
    public void setWaitResult(boolean success) {
        if (waitFlag != null) {
            synchronized (waitFlag) {
                waitFlag.finished = true;
                waitFlag.succeeded = success;
                waitFlag.notifyAll();
            }
        }
    }

    /**
     * Called by CartoonHeadManager once the head request has an answer. A false answer reports
     * failure without downloading.
     */
    protected void handleCheckResult(boolean success) {
        if (success) {
            downloadFile();
        } else {
            notifyFailure();
        }
    }

    public String getSavePath() {
        return info.localPath;
    }

    private String getTempPath() {
        // Example: localPath "/c/12.hd" with lineType 2 gives "/c/12.hd.th2".
        return getSavePath() + TEMP_SUFFIX + info.lineType;
    }

    /**
     * Any partial temp file is deleted, the waiter is woken with failure, and STATE_CANCELLED goes
     * to the listener. This works even if no HTTP channel was started yet.
     */
    protected void cancelDownload() {
        if (httpChannel != null) {
            httpChannel.cancel();
        }
        FILE.deleteFileSafe(new File(getTempPath()));
        setWaitResult(false);
        listener.onStateChanged(DownloadStateListener.STATE_CANCELLED, info);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWaitFlag(PageDownloadTask.CompletionFlag waitFlag) {
        this.waitFlag = waitFlag;
    }

    protected void start() {
        if (!CartoonHeadManager.getInstance().downloadingIds.contains(info.chapterId)) {
            if (!checkLocalFile()) {
                return;
            }
        }

        if (!TextUtils.isEmpty(requestUrl)) {
            if(CartoonHelper.isPriorityLine(info.lineType)){
                CartoonHelper.onHeadRequest(getSavePath());
            }
            // id stays 0 when cartoonId is not a number, and that selects save_assets=0. Example:
            // cartoonId "123" with auto-order on gives save_assets=1.
            int id = 0;
            try {
                id = Integer.parseInt(info.cartoonId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (id != 0 && CartoonFeeManager.isAutoOrder(id)) {
                requestUrl = URL.replaceUrlParam(requestUrl, "save_assets", "1");
            } else {
                requestUrl = URL.replaceUrlParam(requestUrl, "save_assets", "0");
            }
            CartoonFeeManager.getInstance().requestHead(requestUrl, getSavePath(), info.lineType);
        } else {
            // Without a request address, the download starts directly with url.
            downloadFile();
        }
    }

    protected void setListener(DownloadStateListener listener) {
        this.listener = listener;
    }

}
