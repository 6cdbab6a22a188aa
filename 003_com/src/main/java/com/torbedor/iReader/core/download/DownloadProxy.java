package com.torbedor.iReader.core.download;

import java.util.HashMap;

/**
 * Forwards every call to one Download that it creates and owns.
 */
public class DownloadProxy {
    private Download download = new Download();
    /**
     * Points at the info object the Download holds at construction. It is never read again.
     */
    public DOWNLOAD_INFO downloadInfo = this.download.mDownloadInfo;

    public Object getParam(String string) {
        return this.download.getParamByKey(string);
    }

    /**
     * Always passes true as the last init argument. Use initDownloadWithMode to choose that value.
     */
    public void initDownload(String string, String string2, int n, boolean bl) {
        this.download.init(string, string2, n, bl, true);
    }

    public void initDownloadWithMode(String string, String string2, int n, boolean bl, boolean bl2) {
        this.download.init(string, string2, n, bl, bl2);
    }

    protected void notifyError() {
        this.download.onError();
    }

    public void initFromInfo(DOWNLOAD_INFO download_INFO) {
        this.download.init(download_INFO);
    }

    /**
     * Empty hook for subclasses. The same applies to onReset.
     */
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

    public void setUrl(String string) {
        this.download.setURL(string);
    }

    public void setWaiting() {
        this.download.waiting();
    }

    public void setDownloadStatus(int n) {
        this.download.setDownloadStatus(n);
    }

    public void cancel() {
        this.download.cancel();
    }

    public void pause() {
        this.download.pause();
    }
}
