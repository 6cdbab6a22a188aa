/*
 * Represents one chapter download. It extends Download with book and chapter metadata, takes its
 * file paths from the processor chosen by type and book id, and forwards Download's lifecycle
 * hooks to a DownloadCallback. The caller assigns mMediaUrl and then calls start. From then on,
 * errors, total size, finish and throttled progress reach the callback. setStatus keeps the
 * numeric status in mDownloadInfo and the DownloadStatus enum in mStatus in step.
 */
package com.torbedor.iReader.core.download.logic;

import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.voice.down.DownloadStatus;

import java.io.Serializable;

public class DownloadTask extends Download implements Serializable {

    private BaseDownloadLogic mProcessor;

    public int mBookId;
    public String mBookName;
    public int mChapterId;
    public String mChapterName;
    public DownloadStatus mStatus;
    public long mFileSize;
    public int mProgress;
    public String mMediaUrl;
    public String mMediaFilePath;
    public String mMediaToken;
    public String mTokenFilePath;
    public int type;
    public boolean isBatchTask = true;

    private int mFileCurrentSize = 0;

    public DownloadTask(int bookId, String bookName, int chapterId, String chapterName, int type) {
        this.mBookId = bookId;
        this.mBookName = bookName;
        this.mChapterId = chapterId;
        this.mChapterName = chapterName;
        this.type = type;
        // The processor must exist before the two path lines below, because both paths come from
        // its path provider.
        mProcessor = DownloadProcessorFactory.createProcessor(type, mBookId);
        //设置current artiles file path;
        mTokenFilePath = mProcessor.getPathProvider().getTokenPath("" + bookId, chapterId);
        mMediaFilePath = mProcessor.getPathProvider().getChapterFilePath("" + bookId, chapterId);
        // The URL given to init is empty. The real URL is copied from mMediaUrl in start.
        super.init("", mMediaFilePath, 0, true, true);
    }

    public BaseDownloadLogic getProcessor() {
        return mProcessor;
    }

    /**
     * Returns -1 when mDownloadInfo is absent.
     */
    public int getStatus() {
        if (mDownloadInfo != null) {
            return mDownloadInfo.downloadStatus;
        }
        return -1;
    }

    public void setStatus(int status) {
        if (mDownloadInfo != null) {
            mDownloadInfo.downloadStatus = status;
        }
        // Codes map to enum values as follows: -1 ERROR, 1 RUN, 2 STOP, 3 WAIT, 4 FINISH, 8
        // LOADING_FEE, -2 DEFAULT. Any other code is still written to mDownloadInfo but leaves
        // mStatus unchanged.
        switch (status) {
        case -1:
            mStatus = DownloadStatus.ERROR;
            break;
        case 3:
            mStatus = DownloadStatus.WAIT;
            break;
        case 1:
            mStatus = DownloadStatus.RUN;
            break;
        case 2:
            mStatus = DownloadStatus.STOP;
            break;
        case 4:
            mStatus = DownloadStatus.FINISH;
            break;
        case 8:
            mStatus = DownloadStatus.LOADING_FEE;
            break;
        case -2:
            mStatus = DownloadStatus.DEFAULT;
            break;
        default:
            break;
        }

    }

    public void start(DownloadCallback callback) {
        // The callback is stored before the download starts, so hooks that fire during the
        // transfer can reach it.
        mCallback = callback;
        // mMediaUrl must be assigned before this call, or the download runs with whatever value it
        // holds.
        mDownloadInfo.mDownloadURL = mMediaUrl;
        super.start();
    }

    private DownloadCallback mCallback;

    /**
     * Each hook calls super first and then forwards the event only if start has set a callback.
     * Before start, events stop at Download.
     */
    @Override
    protected void onError() {
        super.onError();
        if (mCallback == null) {
            return;
        }
        // The callback gets the task's ids and type plus a new generic exception, not the original
        // cause.
        mCallback.onError(mBookId, mChapterId, type, new Exception("文件下载异常"));
    }

    @Override
    protected void onFileTotalSize() {
        super.onFileTotalSize();
        if (mCallback == null) {
            return;
        }
        mCallback.onFileTotalSize(this);
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        if (mCallback == null) {
            return;
        }
        mCallback.onFinish(this);
    }

    @Override
    protected void onRecv() {
        super.onRecv();
        if (mCallback == null) {
            return;
        }
        if (mDownloadInfo != null) {
            // mFileCurrentSize holds the byte count at the last report. It starts at 0, and the
            // shown code never resets it.
            int tmp = mDownloadInfo.fileCurrSize;
            // report progress once more than 100 KB arrived since the last report
            if (((tmp - mFileCurrentSize) > 100 * 1024)) {
                mFileCurrentSize = tmp;
                mCallback.onProgress(this);
            }
        }
    }

}
