/*
 * Downloads a URL into a file through an HttpChannel2 and lets a consumer read that file while it
 * is still being written. start() builds a fresh channel, and its listener turns error, finish and
 * header events into the finished, failed and invalidContentType flags. Whenever no bytes are
 * available, read() checks those flags to decide whether to throw, end with -1 or wait. With a
 * temp file, bytes go to filePath plus ".tmp", and that file is renamed to filePath on finish.
 * Call setSource, and setRange if needed, before start(), because start() reads the url, paths and
 * range.
 */
package com.dj.qinxian.download;

import android.text.TextUtils;

import com.dj.qinxian.channel.HttpChannel2;
import com.dj.qinxian.storage.BookPathChecker;
import com.dj.qinxian.download.Downloadable;
import com.dj.qinxian.tasks.Downloader;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.INetWork;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DownloadTask implements Downloader, Downloadable {
    private INetWork netWork;
    private HttpChannel2 channel;
    private FileInputStream inputStream;
    private Map<String, Object> extras;
    private Map<String, String> headers;
    private String url;
    private boolean useTempFile;
    private String filePath;
    private String tempFilePath;
    private boolean rangeSet;
    private int rangeStart;
    private int rangeEnd;
    /**
     * These flags are set from channel events and checked by read(). They are volatile so that a
     * thread calling read() sees a change made elsewhere.
     */
    private volatile boolean finished;
    private volatile boolean failed;
    private volatile boolean invalidContentType;
    private Object lock = new Object();
    private OnHttpEventListener channelListener = new OnHttpEventListener() {

        @Override
        public void onHttpEvent(AbsHttpChannel httpChannel, int eType, Object param) {
            switch (eType) {
                case AbsHttpChannel.EVENT_ON_ERROR:
                    onFailed();
                    break;
                case AbsHttpChannel.EVENT_ON_FINISH_FILE:
                    finishDownload();
                    break;
                case AbsHttpChannel.EVENT_ON_CANCEL:
                    onHalted();
                    break;
                case AbsHttpChannel.EVENT_ON_HEADERS:
                    // When isLocaltionStatus() is false, the response must carry a content-type
                    // containing "video". A missing type or any other type, such as "text/html",
                    // sets invalidContentType and cancels the channel, so read() throws once no
                    // data is left.
                    if (!httpChannel.isLocaltionStatus()) {
                        String contentType = ((HashMap<String, String>) param).get("content-type");
                        if (!TextUtils.isEmpty(contentType) && contentType.contains("video")) {

                        } else {
                            invalidContentType = true;
                            httpChannel.cancel();
                        }
                    }
                    break;
            }
        }
    };

    public DownloadTask(INetWork netWork) {
        this.netWork = netWork;
        headers = new HashMap<>();
        extras = new HashMap<>();
    }

    /**
     * This runs on the cancel event and changes nothing, so pause(), abort() or cancel() leave
     * finished unset, and read() keeps polling unless close() is called.
     */
    private void onHalted() {

    }

    private void markFinished() {
        finished = true;
    }

    private void finishDownload() {
        // finished is set before the temp-file check; when the temp file is missing the task is
        // marked failed and no rename happens.
        markFinished();

        // 在完结之前整理 tempfile
        if (useTempFile) {
            if (!BookPathChecker.exists(tempFilePath)) {
                onFailed();
                return;
            }

            BookPathChecker.rename(
                    tempFilePath,
                    filePath);
        }
    }

    /**
     * The temp file is deleted only when no range is set, so a plain start begins from zero while
     * a ranged start can resume from its saved bytes. Any previous channel is then cancelled, so
     * only one channel writes the file.
     */
    private void restartChannel() {
        if (!rangeSet && useTempFile) {
            BookPathChecker.delete(tempFilePath);
        }

        if (channel != null) {
            channel.cancel();
            channel = null;
        }

        channel = new HttpChannel2(netWork);
        channel.setOnHttpEventListener(channelListener);
    }

    private void onFailed() {
        failed = true;
        markFinished();
    }

    /**
     * Unlike pause() and abort(), this also asks the channel to delete its file. Before the first
     * start() there is no channel, so the call does nothing.
     */
    @Override
    public void cancel() {
        if (channel != null) {
            channel.cancel();
            channel.deleteFile();
        }
    }

    /**
     * Besides stopping the channel, this closes the last stream opened by read() and marks the
     * task finished, so read() returns -1 instead of waiting once no data is left.
     */
    @Override
    public void close() {

        if (channel != null) {
            channel.cancel();
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        markFinished();
    }


    @Override
    public void pause() {
        if (channel != null) {
            channel.cancel();
        }
    }

    /**
     * The range takes effect only on the next start(). An end of 0 means the range is open-ended.
     */
    @Override
    public void setRange(int start, int end) {
        rangeSet = true;
        rangeStart = start;
        rangeEnd = end;
    }

    @Override
    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }


    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void setExtras(HashMap<String, Object> extras) {
        this.extras = extras;
    }

    @Override
    public Object getExtra(String key) {
        return extras.get(key);
    }

    @Override
    public void abort() {
        if (channel != null) {
            channel.cancel();
        }
    }


    public String getTempFilePath() {
        return tempFilePath;
    }

    /**
     * When useTempFile is false, tempFilePath stays unset and data goes straight to filePath.
     * Example: "/a/b.mp4" gives "/a/b.mp4.tmp".
     */
    public void setSource(String url, String filePath, boolean useTempFile) {
        this.url = url;
        this.filePath = filePath;
        this.useTempFile = useTempFile;

        if (useTempFile) {
            tempFilePath = filePath + ".tmp";
        }
    }

    /**
     * The file is reopened on every call and skipped to offset, so offset is an absolute file
     * position, and bytes are always stored from buffer index 0. The final file is preferred over
     * the temp file, so reads switch to it after the rename.
     */
    @Override
    public int read(byte[] buffer, int offset, int size) throws IOException {
        int readSize = 0;

        String path = null;
        if (BookPathChecker.exists(filePath)) {
            path = filePath;
        } else if (BookPathChecker.exists(tempFilePath)) {
            path = tempFilePath;
        }

        if (path != null) {
            // 关闭上一次读取时打开的流
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            inputStream = new FileInputStream(path);

            // Example: with 500 bytes on disk and offset 500, available() is not above offset, so
            // readSize stays 0 and the call falls through to the wait-or-end logic below.
            if (inputStream.available() > offset) {
                // A read happens only if skip() moved the full offset. A short skip leaves
                // readSize at 0.
                if (offset == inputStream.skip(offset)) {
                    readSize = inputStream.read(buffer, 0, size);
                }
            }

            if (readSize == -1) {
                if (path == filePath) {

                } else {
                    readSize = -1;
                }
            }
        }

        // 当前可读取
        if (readSize != 0 && readSize != -1) {

        } else {
            // No data: throw if the content type was rejected or the download failed, return -1
            // once finished, otherwise sleep one second and return 0 so the caller polls again.
            if (invalidContentType) {
                throw new IOException("video content-type err");
            }

            if (failed) {
                throw new IOException("download failed");
            }

            if (finished) {
                readSize = -1;
            } else {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        return readSize;
    }

    @Override
    public void start() {
        restartChannel();

        if (rangeSet) {
            int start = rangeStart;
            int end = rangeEnd;

            // Resume after bytes already saved: range 0-1000 with 400 saved requests
            // "bytes=400-1000"; with 1000 or more saved the temp file is deleted and
            // "bytes=0-1000" is requested. With end 0 the request always resumes after saved bytes.
            if (useTempFile && BookPathChecker.exists(
                    tempFilePath)) {
                int saved = (int) BookPathChecker.getSize(
                        tempFilePath);
                if (end != 0 && start + saved >= end) {
                    BookPathChecker.delete(tempFilePath);
                } else {
                    start += saved;
                }
            }

            String range = "bytes=" + start + "-";

            if (end != 0) {
                range += end;
            }

            channel.setRequestProperty("Range", range);
        }

        // 确保文件存在
        try {
            // Creates the temp or final target file if it is absent. A false result from
            // createNewFile is turned into an IOException so that it reaches the failure path
            // below.
            File file = new File(useTempFile ? tempFilePath : filePath);
            boolean isDirSuccess = file.exists() ? true : file.createNewFile();

            if (!isDirSuccess) {
                throw new IOException();
            }

            // This passes the range exactly as set by setRange, not the start value moved past the
            // saved bytes above.
            channel.setFileContinueBaseRange(rangeStart, rangeEnd);
            channel.getUrlFileContinue(url, useTempFile ? tempFilePath : filePath);
        } catch (Exception e) {
            // Any failure here marks the task failed; read() then throws once no data remains
            // instead of waiting.
            onFailed();
        }
    }

}
