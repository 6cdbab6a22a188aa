/*
 * Downloads one URL to a local file through an HttpChannel2 while a reader streams the bytes from
 * disk as they arrive. Callers configure the paths, may set a byte range, then call start. start
 * makes a fresh channel, adds a Range header and writes to the temp file when resumable, or
 * straight to localPath otherwise. The channel listener sets the volatile finished, failed and
 * videoTypeError flags. read polls the file on disk and uses those flags to choose between
 * waiting, ending with -1 and throwing.
 */
package com.dj.muxiang.download;

import android.text.TextUtils;

import com.dj.muxiang.util.BookTypeHelper;
import com.dj.muxiang.util.DataSource;
import com.dj.muxiang.task.TaskControl;
import com.dj.muxiang.http2.HttpChannel2;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.INetWork;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DownloadTask implements TaskControl, DataSource {
    private String url;
    private String localPath;
    private String tempPath;
    private boolean resumable;
    private HttpChannel2 channel;
    private FileInputStream inputStream;
    private Map<String, Object> extras;
    private Map<String, String> headers;
    private int startOffset;
    private boolean rangeSet;
    /**
     * Set by the listener, by close and by any failure, and read on the reader's thread, hence
     * volatile. Once true, read returns -1 instead of sleeping when it gets no data.
     */
    private volatile boolean finished;
    /**
     * When true, read throws instead of returning -1. It is checked before finished because a
     * failure also sets finished.
     */
    private volatile boolean failed;
    private int endOffset;
    /**
     * Set when a header event carries a content-type without "video". read checks it first and
     * throws.
     */
    private volatile boolean videoTypeError;
    private Object lock = new Object();
    private INetWork netWork;


    /**
     * Dispatches channel events by number; any event outside the four cases is ignored.
     */
    private OnHttpEventListener channelListener = new OnHttpEventListener() {
        @Override
        public void onHttpEvent(AbsHttpChannel channel, int event, Object object) {
            switch (event) {
                case 7: {
                    onChannelStarted();
                    break;
                }
                case 8: {
                    onTransferEnded();
                    break;
                }
                case 0: {
                    onChannelFailed();
                    break;
                }
                case 10: {
                    // Event 10 delivers a map with a content-type entry, and the check is skipped
                    // when the channel reports isLocaltionStatus. A type containing "video"
                    // passes; a missing, empty or other type sets the error flag and cancels the
                    // channel.
                    if (channel.isLocaltionStatus()) break;
                    HashMap values = (HashMap<String, String>)object;
                    String v = (String)values.get("content-type");
                    if (!TextUtils.isEmpty(v) && v.contains("video")) break;
                    videoTypeError = true;
                    channel.cancel();
                    break;
                }
            }
        }
    };

    /**
     * Starts with empty headers and extras maps, so getExtra works before setExtras is called.
     */
    public DownloadTask(INetWork netPlugin) {
        this.netWork = netPlugin;
        this.headers = new HashMap<>();
        this.extras = new HashMap<>();
    }

    /**
     * When resumable with no range, a leftover temp file is deleted so the download starts from
     * zero; with a range it is kept for resuming. Any earlier channel is cancelled before its
     * replacement is created.
     */
    private void prepareChannel() {
        if (!rangeSet && resumable) {
            BookTypeHelper.delete(tempPath);
        }
        if (this.channel != null) {
            this.channel.cancel();
            this.channel = null;
        }
        this.channel = new HttpChannel2(netWork);
        this.channel.setOnHttpEventListener(channelListener);
    }

    private void markFinished() {
        finished = true;
    }

    /**
     * Marks the task finished first. If the resumable temp file is missing it also records a
     * failure; otherwise the temp file is renamed to localPath, which read then prefers.
     */
    private void onChannelStarted() {
        markFinished();
        if (resumable && (!BookTypeHelper.exists(tempPath))) {
            onChannelFailed();
        } else {
            if (resumable) {
                BookTypeHelper.rename(tempPath, localPath);
            }
        }
    }

    private void onChannelFailed() {
        failed = true;
        markFinished();
    }

    private void onTransferEnded() {

    }

    /**
     * Unlike pause and cancelChannel, this also asks the channel to delete its file.
     */
    @Override
    public void cancel() {
        if (this.channel != null) {
            this.channel.cancel();
            this.channel.deleteFile();
        }
    }

    /**
     * Marking finished lets a pending read return -1 on its next empty read instead of sleeping
     * again.
     */
    @Override
    public void close() {
        if (this.channel != null) {
            this.channel.cancel();
        }
        if (this.inputStream != null) {
            try {
                this.inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.markFinished();
    }

    @Override
    public void cancelChannel() {
        if (this.channel != null) {
            this.channel.cancel();
        }
    }

    /**
     * tempPath is localPath plus ".tmp", e.g. "/a/b.mp4" gives "/a/b.mp4.tmp". When not resumable,
     * tempPath is left as it was, which is null on a new task.
     */
    public void configure(String url, String localPath, boolean resumable) {
        this.url = url;
        this.localPath = localPath;
        this.resumable = resumable;
        if (resumable) {
            this.tempPath = localPath + ".tmp";
        }
    }

    public String getTempPath() {
        return this.tempPath;
    }

    @Override
    public boolean isFinished() {
        return this.finished;
    }

    @Override
    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Object getExtra(String key) {
        return this.extras.get(key);
    }

    /**
     * An endOffset of 0 means open-ended: start then sends "bytes=start-" with no end value.
     */
    @Override
    public void setRange(int startOffset, int endOffset) {
        this.rangeSet = true;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    @Override
    public void setExtras(HashMap<String, Object> extras) {
        this.extras = extras;
    }

    @Override
    public void pause() {
        if (this.channel != null) {
            this.channel.cancel();
        }
    }


    /**
     * Reopens the file on every call and skips to offset, so offset counts from the file start.
     * localPath is preferred over tempPath. With no data it throws if the content-type was
     * rejected or the download failed, returns -1 once finished, and otherwise sleeps 1 s and
     * returns 0 so the caller polls again.
     */
    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        int n = 0;
        String path = null;
        if (BookTypeHelper.exists(localPath)) {
            path = localPath;
        } else if (BookTypeHelper.exists(tempPath)) {
            path = tempPath;
        }
        if (path != null) {
            if (this.inputStream != null) {
                try {
                    this.inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            this.inputStream = new FileInputStream(path);
            int available = this.inputStream.available();
            // Reads only when the file holds more than offset bytes and the skip lands exactly on
            // offset; otherwise n stays 0 and the call waits. E.g. 800 bytes on disk with offset
            // 1000 gives 0.
            if (available > offset && offset == this.inputStream.skip(offset)) {
                n = this.inputStream.read(buffer, 0, count);
            }
            if (n == -1 && path == localPath) {
                //文件播放完成
                n = -1;
            }
        }
        if (n == 0 || n == -1) {//无数据
            if (videoTypeError) {
                throw new IOException("video content-type err");
            }
            if (this.failed) {
                throw new IOException("download failed");
            }
            if (this.finished) {
                return -1;
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return n;
    }

    @Override
    public void start() {
        this.prepareChannel();
        if (this.rangeSet) {
            int offset = 0;
            int startOffset = this.startOffset;
            int endOffset = this.endOffset;
            // The temp file already holds tmpLen bytes past startOffset. E.g. start 1000, temp 500
            // bytes, end 4000 gives "bytes=1500-4000". If the resume point reaches a set endOffset,
            // the temp file is deleted and the original range is requested.
            if (resumable && BookTypeHelper.exists(tempPath)) {
                int tmpLen = (int) BookTypeHelper.getFileSize(tempPath);
                offset = tmpLen + startOffset;
                if (endOffset != 0 && offset >= endOffset) { //续传位置不小于结束位置时删除临时文件
                    BookTypeHelper.delete(tempPath);
                } else {
                    startOffset = offset;
                }
            }
            StringBuilder builder = new StringBuilder();
            builder.append("bytes=").append(startOffset).append("-");
            if (endOffset != 0) {
                builder.append(endOffset);
            }
            this.channel.setRequestProperty("Range", builder.toString());
        }
        try {
            // The target file is created empty up front so read can open it before any data
            // arrives. If it cannot be created, the thrown exception reaches onChannelFailed.
            File file = new File(resumable ? tempPath : localPath);
            if (!file.exists() && !file.createNewFile()) {
                throw new IOException();
            }
            // These are the fields set by setRange, because the locals above are out of scope
            // here. So the channel gets the original range even when the Range header was
            // advanced.
            channel.setFileContinueBaseRange(startOffset, endOffset);
            channel.getUrlFileContinue(this.url, resumable ? tempPath : localPath);
        } catch (Exception e) {
            onChannelFailed();
        }
    }

}
