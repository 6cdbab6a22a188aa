package com.torbedor.iReader.core.download;

import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.DATA_ON_RECV;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;
import java.util.HashMap;

/**
 * One file downloaded over HTTP into {@link DOWNLOAD_INFO#filePathName}, resumable, with the
 * status kept in its DOWNLOAD_INFO. The hooks onFileTotalSize, onRecv, onFinish and onError run on
 * the network thread; subclasses extend them and save() to keep a record.
 */
public class Download {
    public DOWNLOAD_INFO mDownloadInfo;
    private HashMap<String, Object> mParams;
    private HttpChannel mChannel;

    public void init(String url, String filePathName, int fileTotalSize, boolean isRange, boolean isTempFile) {
        init(new DOWNLOAD_INFO(filePathName, url, fileTotalSize, isRange, isTempFile));
    }

    public void init(DOWNLOAD_INFO info) {
        mDownloadInfo = info;
    }

    public void setURL(String url) {
        mDownloadInfo.mDownloadURL = url;
    }

    public void setParamsMap(HashMap<String, Object> params) {
        mParams = params;
    }

    public Object getParamByKey(String key) {
        return mParams == null ? null : mParams.get(key);
    }

    public void setDownloadStatus(int status) {
        mDownloadInfo.downloadStatus = status;
    }

    /**
     * Starts or resumes the transfer, unless it is already running.
     */
    public synchronized void start() {
        if (mDownloadInfo.downloadStatus == 1) {
            return;
        }
        stopChannel();
        mDownloadInfo.downloadStatus = 1;
        final HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            private int mBase;

            @Override
            public void onHttpEvent(AbsHttpChannel ch, int event, Object obj) {
                if (ch != mChannel) {
                    return;
                }
                switch (event) {
                    case AbsHttpChannel.EVENT_ON_RECV_START:
                        int length = ((DATA_ON_RECV) obj).contentLength;
                        mBase = (int) new File(mDownloadInfo.getDownloadingPath()).length();
                        if (length >= 0) {
                            mDownloadInfo.fileTotalSize = mBase + length;
                        }
                        mDownloadInfo.fileCurrSize = mBase;
                        onFileTotalSize();
                        break;
                    case AbsHttpChannel.EVENT_ON_RECV_DATA:
                        mDownloadInfo.fileCurrSize = mBase + (Integer) obj;
                        onRecv();
                        break;
                    case AbsHttpChannel.EVENT_ON_FINISH_FILE:
                        onFinish();
                        break;
                    case AbsHttpChannel.EVENT_ON_ERROR:
                        onError();
                        break;
                    default:
                        break;
                }
            }
        });
        mChannel = channel;
        String path = mDownloadInfo.getDownloadingPath();
        if (mDownloadInfo.isRange) {
            channel.getUrlFileContinue(mDownloadInfo.mDownloadURL, path);
        } else {
            channel.getUrlFile(mDownloadInfo.mDownloadURL, path);
        }
    }

    /** Stops the transfer and keeps what has arrived, to resume later. */
    public synchronized void pause() {
        stopChannel();
        mDownloadInfo.downloadStatus = 2;
        save();
    }

    /** Stops the transfer until a slot is free. */
    public synchronized void waiting() {
        stopChannel();
        mDownloadInfo.downloadStatus = 3;
        save();
    }

    /** Stops the transfer and drops what has arrived. */
    public synchronized void cancel() {
        stopChannel();
        mDownloadInfo.downloadStatus = 0;
        if (mDownloadInfo.isTempFile) {
            new File(mDownloadInfo.getDownloadingPath()).delete();
        }
    }

    /** Stops the transfer, leaving the status and the file as they are. */
    public synchronized void cancelDownload() {
        stopChannel();
    }

    /** Downloads again from the start. */
    public synchronized void reStart() {
        stopChannel();
        new File(mDownloadInfo.getDownloadingPath()).delete();
        mDownloadInfo.fileCurrSize = 0;
        mDownloadInfo.downloadStatus = 0;
        start();
    }

    /** Keeps the task's record; a plain download keeps none. */
    public void save() {
    }

    private void stopChannel() {
        if (mChannel != null) {
            HttpChannel channel = mChannel;
            mChannel = null;
            channel.cancel();
        }
    }

    protected void onFileTotalSize() {
    }

    protected void onRecv() {
    }

    /** The file is complete: it is moved into place and the task is finished. */
    protected void onFinish() {
        synchronized (this) {
            mChannel = null;
            if (mDownloadInfo.isTempFile) {
                File target = new File(mDownloadInfo.filePathName);
                target.delete();
                new File(mDownloadInfo.getDownloadingPath()).renameTo(target);
            }
            mDownloadInfo.fileCurrSize = mDownloadInfo.fileTotalSize;
            mDownloadInfo.downloadStatus = 4;
        }
        save();
    }

    /** The transfer failed: the task pauses, keeping what has arrived. */
    protected void onError() {
        synchronized (this) {
            mChannel = null;
            mDownloadInfo.downloadStatus = 2;
        }
        save();
    }
}
