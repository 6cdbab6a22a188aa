/*
 * Uploads log files in size-limited batches. runOnce asks the subclass for candidate files and
 * deletes those past retention. It then packs a leading run of the list into one archive at
 * filePath and sends it to serverUrl. After a 200 response the archive is removed, the thread
 * sleeps sleepMillis, and the next batch is packed, so packBatch and uploadFile recurse until the
 * list is empty or the next file no longer fits. configure must run before runOnce, and the shared
 * files list shrinks as expiry and batching consume it.
 */
package com.dj.guaman.gMgNMgNN;

import android.text.format.DateFormat;

import com.torbedor.iReader.Platform.UploadUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public abstract class LogUploader {
    private String  appId;
    private int     sleepMillis;
    /**
     * Byte limit on a batch's summed file lengths; configure resets it to zero, and subclasses can
     * change it because it is protected.
     */
    protected long  maxBatchBytes;
    protected long  createTime;
    private String  filePath;

    private String serverUrl;

    private int     retentionDays;
    private List<File> files;

    private int formatDate(long timeMillis) {
        CharSequence timeFmt = DateFormat.format("yyyyMMdd", new Date(timeMillis));
        return Integer.parseInt(timeFmt.toString());
    }

    private long dayNumber(long timeMillis) {
        // Adding the default zone's offset makes the day count roll over at local midnight instead
        // of UTC midnight, using the offset in force at that timestamp.
        return TimeUnit.MILLISECONDS.toDays(timeMillis + TimeZone.getDefault().getOffset(timeMillis));
    }

    private void packBatch(final String filePath) {

        try {

            int filesCount = files == null ? 0 : files.size();
            if (filesCount == 0) {
                return;
            }

            long sumFileLength = 0;

            List<File> matchFileList = new ArrayList<File>();
            List<File> deleteFileList = new ArrayList<File>();

            // Takes files from the front while the running total stays within maxBatchBytes and
            // stops at the first that would exceed it. With a limit of 100 and sizes 40, 50, 30
            // the totals are 40, 90, 120, so the first two form the batch and the third waits.
            for (int index = 0; index < filesCount; index++) {
                File f = files.get(index);
                sumFileLength += f.length();
                if (maxBatchBytes >= sumFileLength) {
                    matchFileList.add(f);
                    deleteFileList.add(f);
                } else {
                    break;
                }
            }

            //移除文件
            int removeCount = deleteFileList.size();
            for (int i = 0; i < removeCount; i++) {
                File f = deleteFileList.get(i);
                // Chosen files leave the shared list before packing, so the next recursive round
                // starts with the remainder.
                files.remove(f);
            }

            // If the first file alone exceeds the limit, nothing is packed and every file stays in
            // the list.
            if (matchFileList.size() == 0) {
                return;
            }

            File zipFile = new File(filePath);
            if (zipFile.exists()) {
                zipFile.delete();
            }

            UploadUtil.packFiles(matchFileList, filePath);

            File packFile = new File(filePath);
            if (packFile.exists() && packFile.length() > 0) {
                uploadFile(filePath);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void deleteExpiredFiles() {

        int filesCount = files == null ? 0 : files.size();
        if (retentionDays <= 0 || filesCount == 0) {
            return;
        }

        //当前时间
        long todayDays = dayNumber(System.currentTimeMillis());
        //移除文件
        List<File> deleteFileList = new ArrayList<File>();
        for (int i = 0; i < filesCount; i++) {
            File zipFile = files.get(i);
            long lastModifiedDays = dayNumber(zipFile.lastModified());

            // The comparison uses local day counts. The file is deleted once
            // today's day count reaches its modified day count plus retentionDays.
            long difference = todayDays - (lastModifiedDays + retentionDays);

            // With retentionDays 7 and a file modified on day 100: on day 106 the difference is -1
            // and the file is kept; on day 107 it is 0 and the file is deleted.
            if (difference < 0) {
                continue;
            } else {
                // Only files that still exist are deleted and dropped from the list.
                if (zipFile.exists()) {
                    zipFile.delete();
                    deleteFileList.add(zipFile);
                }
            }
        }

        //移除文件
        int removeCount = deleteFileList.size();
        for (int i=0; i <removeCount; i++) {
            File f = deleteFileList.get(i);
            files.remove(f);
        }
    }

    private void uploadFile(String filePath) {


        File file = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            file = new File(filePath);

            if (file.exists()) {

                ByteArrayOutputStream output = new ByteArrayOutputStream();

                bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
                byte[] buffer = new byte[1024 * 4];
                int numBytesRead;
                // read returns -1 at end of file; the whole archive is buffered in memory before
                // sending.
                while ((numBytesRead = bufferedInputStream.read(buffer, 0, buffer.length)) > 0) {
                    output.write(buffer, 0, numBytesRead);
                }

                int fileLength = output.size();

                if (fileLength > 0) {
                    if (!UploadUtil.shouldSkip(appId)) {
                        LogSender sender = new LogSender();
                        int statusCode = sender.send(serverUrl, appId, output.toByteArray());
                        // Only status 200 counts as delivered; any other status leaves the archive
                        // on disk and ends the batch chain for this run.
                        if(statusCode == 200)
                        {
                            if (file.exists() || file.length() <= 0L)
                            {
                                file.delete();
                            }

                            if (files != null && !files.isEmpty()) {
                                // An interruption during this pause lands in the catch below and
                                // ends the chain.
                                Thread.sleep(sleepMillis);

                                packBatch(filePath);
                            }
                        }
                    }
                }

                output.close();
            }
        } catch (Exception e) {
            if (e != null) e.printStackTrace();
        }finally{
            try {
                if(bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private int today() {
        CharSequence timeFmt = DateFormat.format("yyyyMMdd", new Date());
        return Integer.parseInt(timeFmt.toString());
    }

    /**
     * 执行单次上传操作
     */
    protected void runOnce() {
        try {
            //获取要上传的文件列表
            files = listFiles();
            //删除过期文件
            deleteExpiredFiles();
            //打包批次
            packBatch(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void configure(String serverUrl, String appId, long createTime, int sleepMillis, String filePath, int retentionDays) {
        this.appId = appId;
        this.createTime = createTime;
        this.sleepMillis = sleepMillis;
        this.maxBatchBytes = 0L;
        this.filePath = filePath;
        this.retentionDays = retentionDays;
        this.serverUrl = serverUrl;
    }

    protected abstract List<File> listFiles();

}
