/*
 * Starts a backup download through the parent class, then forwards the download events it receives
 * to an optional BackupStateListener. Event 0 becomes onBackupFinish and event 5 becomes
 * onBackupStart, both tagged EventType.BACKUP.
 */
package com.torbedor.iReader.core.download;

public class BackupDownloader extends AbstractDownloader {

    private BackupStateListener listener;

    public void setListener(BackupStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void startBackupDownload(String url, String filePathName, String backgroundUrl, boolean isForceDownload) {
        super.startBackupDownload(url, filePathName, backgroundUrl, isForceDownload);

        // The listener field is read when each event fires, not when this callback is registered,
        // so setListener can still take effect later; a null listener drops the event.
        addEventListener(new DownloadEventListener() {
            @Override
            public void onEvent(int what, Object msg) {
                switch (what) {
                    case 0:
                        if (listener != null) listener.onBackupFinish(EventType.BACKUP);
                        break;

                    case 5:
                        if (listener != null) listener.onBackupStart(EventType.BACKUP);
                        break;
                }
            }
        });
    }
}
