package com.torbedor.iReader.core.download.logic;

/**
 * The batch downloads of albums. Its file managers (DownloadFileManager.setDownloadListener) report
 * through DownloadCallback when an album's record is brought up to date.
 */
public class BatchDownloaderManager {

    /** An album's download record: brought up to date, or it could not be read. */
    public interface DownloadCallback {
        void onComplete();

        void onError();
    }
}
