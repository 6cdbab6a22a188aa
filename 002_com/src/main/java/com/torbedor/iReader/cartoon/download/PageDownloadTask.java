/*
 * Describes one page image of a cartoon chapter and downloads it into the page directory. download
 * writes to a .tmp file, checks its size against the reported content length, and renames it to
 * getFilePath. The outcome goes to a CompletionFlag, which must be set through setWaitFlag before
 * download. readFileBytes and isWebpFile read the stored page back, and compareTo orders tasks by
 * priority line and then by age.
 */
package com.torbedor.iReader.cartoon.download;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PageDownloadTask implements Comparable<PageDownloadTask> {

    /**
     * Only used as the starting read length in readFileBytes.
     */
    private static final int NONE = 0;
    private final Object lock = new Object();
    public String cartoonId;
    public int chapterId;
    /**
     * Set when the task is built and by refreshCreateTime. compareTo orders by it.
     */
    public long createTime;
    public int lineType;
    public String localPath;
    public int pageCount;
    public int pageNo;
    /**
     * Must be set before getFilePath, readFileBytes or a successful download, since all of them
     * call getFilePath.
     */
    public CartoonPaintHead.PaintPageInfo pageInfo;
    public String url;
    /**
     * Filled on HTTP event 10 and compared on event 7. If event 10 never arrives it stays 0.
     */
    private int contentLength;
    private CompletionFlag waitFlag;

    public PageDownloadTask(String url, String id, int chapterId, int pageNo, int pageCount, int lineType,
                            String localPath) {
        this.cartoonId = id;
        this.chapterId = chapterId;
        this.pageNo = pageNo;
        this.pageCount = pageCount;
        this.lineType = lineType;
        this.url = url;
        this.localPath = localPath;
        refreshCreateTime();
    }

    /**
     * notify wakes only one waiting thread, unlike CartoonDownloadTask.setWaitResult's notifyAll.
     * waitFlag must be set, or the synchronized block throws.
     */
    private void finishWait(boolean success) {
        synchronized (waitFlag) {
            waitFlag.finished = true;
            waitFlag.succeeded = success;
            waitFlag.notify();
        }
    }

    /**
     * Returns null on any error, including a missing file or an unset pageInfo, because every
     * Throwable is caught. Both streams are closed afterwards either way.
     */
    public byte[] readFileBytes() {
        byte[] result = null;
        InputStream fileInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            String fileName = getFilePath();
            fileInputStream = new FileInputStream(fileName);
            byte[] buffer = new byte[4096];
            byteArrayOutputStream = new ByteArrayOutputStream();
            int readLength = NONE;
            while ((readLength = fileInputStream.read(buffer, 0, buffer.length)) != -1) {
                byteArrayOutputStream.write(buffer, 0, readLength);
            }
            result = byteArrayOutputStream.toByteArray();
        } catch (Throwable e) {
        }
        FILE.close(byteArrayOutputStream);
        FILE.close(fileInputStream);
        return result;
    }

    public String getPagePath() {
        return PATH.getPaintPagePath(cartoonId, String.valueOf(chapterId), String.valueOf(pageNo));
    }

    /**
     * pageInfo must be set before this is called. Line-mode pages are stored under
     * pageInfo.index, and other pages under pageNo.
     */
    public String getFilePath() {
        return (pageInfo.isCartoonType2Page()) ? getLinePagePath() : getPagePath();
    }

    /**
     * Reads up to the first 4096 bytes and checks the RIFF tag at bytes 0–3 and the WEBP tag at
     * bytes 8–11, so the file must hold more than 12 bytes. When pageInfo is unset it falls back
     * to the pageNo path. A missing file gives false.
     */
    public boolean isWebpFile() {
        InputStream fileInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        byte[] headBytes = null;
        try {
            String fileName = (pageInfo == null) ? getPagePath() : getFilePath();
            fileInputStream = new FileInputStream(fileName);
            byte[] buffer = new byte[4096];
            byteArrayOutputStream = new ByteArrayOutputStream();
            int readLength = fileInputStream.read(buffer, 0, buffer.length);
            if (readLength > 0) {
                byteArrayOutputStream.write(buffer, 0, readLength);
                headBytes = byteArrayOutputStream.toByteArray();
            }
        } catch (IOException e) {
        } finally {
            FILE.close(byteArrayOutputStream);
            FILE.close(fileInputStream);
        }
        return headBytes != null && headBytes.length > 12
                && (headBytes[0] == 'R' && headBytes[1] == 'I' && headBytes[2] == 'F' && headBytes[3] == 'F'
                && headBytes[8] == 'W' && headBytes[9] == 'E' && headBytes[10] == 'B' && headBytes[11] == 'P');
    }

    /**
     * Returns 1, -1 or 0. When exactly one of the two line types is a priority line, the task
     * with the priority line comes first. Otherwise it returns 1 when the other task was created
     * later, -1 when it was created earlier, and 0 when both were created at the same time.
     */
    @Override
    public int compareTo(PageDownloadTask another) {
        if (another.lineType != lineType
                && CartoonHelper.isPriorityLine(another.lineType) != CartoonHelper.isPriorityLine(lineType)) {
            return CartoonHelper.isPriorityLine(another.lineType) ? 1 : -1;
        } else {
            // Example: if this task was created at 100 and another at 200, the result is 1, so in
            // an ascending sort the newer task comes first.
            return Long.compare(another.createTime, createTime);
        }
    }

    public void setLineType(int lineType) {
        this.lineType = lineType;
    }

    /**
     * A fresh time moves the task ahead of older tasks of the same priority.
     */
    public void refreshCreateTime() {
        createTime = System.currentTimeMillis();
    }

    public void download() {
        // The temp file always sits next to the pageNo path, even when the page is finally stored
        // under a line path.
        final String tmpPath = getPagePath() + ".tmp";
        if (TextUtils.isEmpty(url)) {
            finishWait(false);
            return;
        }
        final HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel child, int eventID, Object obj) {
                switch (eventID) {
                    case 0:
                        finishWait(false);
                        break;
                    case 10:
                        contentLength = httpChannel.getContentLength();
                        break;
                    case 7:
                        // A size that differs from the reported length counts as a broken
                        // download, and the partial file is deleted.
                        if (contentLength != FILE.getSize(tmpPath)) {
                            FILE.delete(tmpPath);
                            finishWait(false);
                        } else {
                            if (FILE.isExist(tmpPath)) {
                                FILE.rename(tmpPath, getFilePath());
                            }
                            finishWait(true);
                        }
                        break;
                }
            }
        });
        httpChannel.getUrlFile(url, tmpPath);
    }

    public void setWaitFlag(CompletionFlag waitFlag) {
        this.waitFlag = waitFlag;
    }

    public String getLinePagePath() {
        return PATH.getPaintPagePath(cartoonId, String.valueOf(chapterId), String.valueOf(pageInfo.index));
    }

    /**
     * Shared between the waiting thread and the task. Task-side writes happen under the flag's own
     * monitor, before it is notified.
     */
    public static class CompletionFlag {
        public boolean succeeded;
        public boolean finished;

        public void markSucceeded() {
            finished = true;
            succeeded = true;
        }

        public void markFailed() {
            finished = false;
            succeeded = false;
        }
    }

}
