/*
 * Wraps one Download, created together with the proxy, and forwards each call to it, so callers
 * drive a download through this object. The protected notify methods pass error, finish and
 * receive events into the wrapped task, while onPrepare and onReset do nothing here.
 */
package com.torbedor.iReader.core.download;

import java.util.HashMap;

public class DownloadProxy {
    private Download download = new Download();
    /**
     * Read from the wrapped Download once, when the proxy is built.
     */
    public DOWNLOAD_INFO downloadInfo = this.download.mDownloadInfo;

    public Object getParam(String key) {
        return this.download.getParamByKey(key);
    }

    public void initDownload(String url, String filePathName, int fileTotalSize, boolean isRange) {
        // Always passes true for the last init flag; initDownloadWithMode lets the caller choose
        // it.
        this.download.init(url, filePathName, fileTotalSize, isRange, true);
    }

    public void initDownloadWithMode(String url, String filePathName, int fileTotalSize, boolean isRange, boolean isTempFile) {
        this.download.init(url, filePathName, fileTotalSize, isRange, isTempFile);
    }

    protected void notifyError() {
        this.download.onError();
    }

    public void initFromInfo(DOWNLOAD_INFO info) {
        this.download.init(info);
    }

    protected void onPrepare() {
    }

    protected void notifyFinish() {
        this.download.onFinish();
    }

    protected void notifyRecv() {
        this.download.onRecv();
    }

    public void cancelDownload() {
        this.download.cancelDownload();
    }

    public void onReset() {
    }

    public void restart() {
        this.download.reStart();
    }

    public void start() {
        this.download.start();
    }

    public void setParamsMap(HashMap<String, Object> hashMap) {
        this.download.setParamsMap(hashMap);
    }

    public void setUrl(String url) {
        this.download.setURL(url);
    }

    public void setWaiting() {
        this.download.waiting();
    }

    public void setDownloadStatus(int status) {
        this.download.setDownloadStatus(status);
    }

    public void cancel() {
        this.download.cancel();
    }

    public void pause() {
        this.download.pause();
    }
}
