package com.torbedor.iReader.core.download;

/**
 * The state of one file download. downloadStatus: 0 not started, 1 downloading, 2 paused (also
 * after an error), 3 waiting for a free slot, 4 finished.
 */
public class DOWNLOAD_INFO {
    public String filePathName;
    public String mDownloadURL;
    public int fileTotalSize;
    public int fileCurrSize;
    public int downloadStatus;
    /** Resume after the bytes already downloaded instead of starting over. */
    public boolean isRange;
    /** Download into filePathName + ".tmp" and move it into place when complete. */
    public boolean isTempFile;

    public DOWNLOAD_INFO(String filePathName, String downloadURL, int fileTotalSize, boolean isRange,
                         boolean isTempFile) {
        this.filePathName = filePathName;
        this.mDownloadURL = downloadURL;
        this.fileTotalSize = fileTotalSize;
        this.isRange = isRange;
        this.isTempFile = isTempFile;
    }

    /** Where the bytes go while downloading. */
    public String getDownloadingPath() {
        return isTempFile ? filePathName + ".tmp" : filePathName;
    }
}
