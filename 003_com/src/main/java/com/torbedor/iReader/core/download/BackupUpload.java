/*
 * Adapts MultipartUploader to settings backup by turning the uploader's raw event codes into
 * BackupRestoreListener calls tagged BACKUP. Code 0 becomes onError, code 5 becomes onSuccess, and
 * every other code is ignored.
 */
package com.torbedor.iReader.core.download;

public class BackupUpload extends MultipartUploader {
    private BackupRestoreListener backupListener;

    @Override
    public void initUpload(String filePath, String url, String fieldName, boolean deleteAfterUpload) {
        super.initUpload(filePath, url, fieldName, deleteAfterUpload);
        // Replaces any listener set earlier; calling setListener after this would drop the
        // translation.
        this.setListener(new UploadListener(){

            @Override
            public void onEvent(int msgType, Object object) {
                // 0: error, 5: finished
                switch (msgType) {
                    case 0: {
                        // The field is read at event time, so setBackupListener may be called
                        // after initUpload; with none set, events are dropped.
                        if (BackupUpload.this.backupListener != null) {
                            BackupUpload.this.backupListener.onError(EventType.BACKUP);
                            break;
                        }
                        break;
                    }
                    case 5: {
                        if (BackupUpload.this.backupListener != null) {
                            BackupUpload.this.backupListener.onSuccess(EventType.BACKUP);
                            break;
                        }
                        break;
                    }
                }
            }
        });
    }

    public void setBackupListener(BackupRestoreListener backupRestoreListener) {
        this.backupListener = backupRestoreListener;
    }

}
