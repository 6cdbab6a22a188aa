package com.torbedor.iReader.cartoon.download;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.core.download.Download;

/**
 * The download of one whole chapter of a comic into its chapter file (PATH.getPaintPath), resumable,
 * in the queue of its comic (CartoonDownloadQueue). Its status is DOWNLOAD_INFO's: 1 downloading,
 * 2 paused, 3 waiting, 4 finished.
 */
public class CartoonPaintTasker extends Download {
    public String cartoonId;
    public int paintId;
    /** The order of the tasks in the download list. */
    public long sortOrder;
    private int mReported;

    public CartoonPaintTasker(String cartoonId, int paintId, String url) {
        this(cartoonId, paintId, url, PATH.getPaintPath(cartoonId, String.valueOf(paintId)));
    }

    public CartoonPaintTasker(String cartoonId, int paintId, String url, String path) {
        this.cartoonId = cartoonId;
        this.paintId = paintId;
        this.sortOrder = System.nanoTime();
        init(url, path, 0, true, true);
        setDownloadStatus(3);
    }

    public int getStatus() {
        return mDownloadInfo.downloadStatus;
    }

    @Override
    protected void onRecv() {
        int total = mDownloadInfo.fileTotalSize;
        int percent = total > 0 ? (int) (mDownloadInfo.fileCurrSize * 100L / total) : 0;
        // the list is told every tenth part
        if (percent / 10 != mReported / 10 && percent < 100) {
            mReported = percent;
            CartoonHelper.notifyProgress(percent, Integer.parseInt(cartoonId), paintId, true);
        }
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        CartoonHelper.notifyProgress(100, Integer.parseInt(cartoonId), paintId, true);
        CartoonDownloadManager.getInstance().onTaskSuccess(new CartoonDownloadResult(cartoonId, paintId, getStatus()));
    }

    @Override
    protected void onError() {
        super.onError();
        CartoonDownloadManager.getInstance().dispatchFailure(new CartoonDownloadResult(cartoonId, paintId, getStatus()));
    }
}
