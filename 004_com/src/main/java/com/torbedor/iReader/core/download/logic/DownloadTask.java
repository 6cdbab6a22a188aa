/*
 * A Download for one chapter's media file, carrying book and chapter details, a token and a
 * status. The constructor gets a path processor from DownloadProcessorFactory; its resource
 * provider supplies the token and media paths before the base download is initialised.
 * start(callback) copies mMediaUrl into the download info, and the overridden hooks forward
 * errors, total size, completion and throttled progress to that callback.
 */
package com.torbedor.iReader.core.download.logic;

import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.voice.down.DownloadStatus;

import java.io.Serializable;

public class DownloadTask extends Download implements Serializable {
    public int type;

    public int mBookId;

    public String mBookName;

    public int mChapterId;

    public String mChapterName;

    public DownloadStatus mStatus;

    public int mProgress;

    public String mMediaFilePath;

    public String mMediaUrl;

    public String mMediaToken;//令牌

    public String mTokenFilePath;//令牌的本地保存路径

    public long mFileSize;

    public boolean isBatchTask=true;

    private int mFileCurrentSize = 0;

    private DownloadCallback mCallback;

    private DownloadPathProcessor mProcessor;

    public DownloadTask(int bookId, String bookName, int chapterId, String chapterName, int type) {
        mBookId = bookId;
        mBookName = bookName;
        mChapterId = chapterId;
        mChapterName = chapterName;
        this.type = type;
        // The processor is chosen by type and bookId, and the paths are resolved right away;
        // DownloadTaskDao later overwrites them with the stored values.
        mProcessor = DownloadProcessorFactory.create(type, bookId);
        mTokenFilePath = mProcessor.getResourceProvider()
                .getTokenFilePath(String.valueOf(bookId), chapterId);
        mMediaFilePath = mProcessor.getResourceProvider()
                .getMediaFilePath(String.valueOf(bookId), chapterId);

        // The URL starts empty; start(DownloadCallback) fills it from mMediaUrl.
        init("", mMediaFilePath, 0, true, true);
    }

    public DownloadPathProcessor getProcessor() {
        return mProcessor;
    }

    public int getStatus() {
        return mDownloadInfo != null ? mDownloadInfo.downloadStatus : -1;
    }

    /**
     * Writes the raw code into mDownloadInfo and mirrors it as a DownloadStatus. A code not listed
     * here, such as 5, leaves mStatus as it was.
     */
    public void setStatus(int status) {
        if (mDownloadInfo != null) {
            mDownloadInfo.downloadStatus = status;
        }

        switch (status) {
            case -2:
                mStatus = DownloadStatus.DEFAULT;
                break;
            case 1:
                mStatus = DownloadStatus.RUN;
                break;
            case 4:
                mStatus = DownloadStatus.FINISH;
                break;
            case -1:
                mStatus = DownloadStatus.ERROR;
                break;
            case 2:
                mStatus = DownloadStatus.STOP;
                break;
            case 3:
                mStatus = DownloadStatus.WAIT;
                break;

            case 8:
                mStatus = DownloadStatus.LOADING_FEE;
                break;

            default:
                break;

        }
    }

    public void start(DownloadCallback callback) {
        mCallback = callback;
        // Overwrites any URL set earlier, so mMediaUrl must be set before this call.
        mDownloadInfo.mDownloadURL = mMediaUrl;
        super.start();
    }

    @Override
    protected void onError() {
        super.onError();
        if (mCallback == null) return;

        mCallback.onDownloadError(mBookId, mChapterId, type, new Exception("文件下载异常"));
    }

    @Override
    protected void onFileTotalSize() {
        super.onFileTotalSize();
        if (mCallback == null) return;

        mCallback.onFileSizeReady(this);

    }

    @Override
    protected void onFinish() {
        super.onFinish();
        if (mCallback == null) return;

        mCallback.onDownloadFinish(this);
    }

    @Override
    protected void onRecv() {
        super.onRecv();

        if (mCallback != null && mDownloadInfo != null) {
            // Progress is reported only after more than 100 KB (102400 bytes) have arrived since
            // the last report. For example, with reads at 50 KB and 120 KB, only 120 KB fires the
            // callback, and the next report needs more than 220 KB.
            if (mDownloadInfo.fileCurrSize - mFileCurrentSize > 100 * 1024) {

                mFileCurrentSize = mDownloadInfo.fileCurrSize;

                mCallback.onDownloadProgress(this);
            }
        }
    }
}
