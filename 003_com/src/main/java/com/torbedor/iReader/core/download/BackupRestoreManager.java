/*
 * Runs the online backup and restore of the reader's settings, each through a zip file at one
 * shared path. Backup packs the settings into that zip and uploads it with BackupUpload, and
 * restore downloads into it with FileDownloadRestore. Both tasks report to one listener, which
 * clears the matching running flag, shows a toast, deletes the zip and hides the progress dialog
 * unless the user cancelled it. The running flags and progressShowing are the state shared between
 * the public methods and those callbacks.
 */
package com.torbedor.iReader.core.download;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CoreResources;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.FILE;

public class BackupRestoreManager {
    private static BackupRestoreManager instance;

    private BackupUpload backupUpload;
    private FileDownloadRestore restoreTask;

    private boolean backupRunning;
    private boolean restoreRunning;
    /**
     * Set once in the constructor; backup and restore both read and write this one file.
     */
    private String zipPath;
    /**
     * True from showing a dialog until its cancel callback runs; the listener hides the dialog
     * only while this is true.
     */
    private boolean progressShowing;
    private BackupRestoreListener listener;

    private BackupRestoreManager() {
        initListener();
        zipPath = PATH.getConfigZipFile_Baidu();
    }

    public static BackupRestoreManager getInstance() {
        if (instance == null) {
            instance = new BackupRestoreManager();
        }
        return instance;
    }

    private void initListener() {
        listener = new BackupRestoreListener() {
            @Override
            public void onError(EventType type) {
                switch (type) {
                    case BACKUP:
                        backupRunning = false;
                        APP.showToast(CoreResources.STR_BACKUP_ERROR);
                        FILE.delete(zipPath);
                        break;
                    case RESTORE:
                        restoreRunning = false;
                        APP.showToast(CoreResources.STR_RESTORE_ERROR);
                        FILE.delete(zipPath);
                        break;
                    default:
                        break;
                }

                if (progressShowing)
                    APP.hideProgressDialog();
            }

            @Override
            public void onSuccess(EventType type) {
                switch (type) {
                    case BACKUP:
                        backupRunning = false;
                        APP.showToast(CoreResources.STR_BACKUP_SUCCESS);
                        FILE.delete(zipPath);
                        break;
                    case RESTORE:
                        restoreRunning = false;
                        APP.showToast(CoreResources.STR_RESTORE_SUCCESS);
                        FILE.delete(zipPath);
                        break;
                    default:
                        break;
                }

                if (progressShowing)
                    APP.hideProgressDialog();
            }

        };
    }

    public void backup(String url) {
        // A second call while an upload is in flight only shows a toast; the listener clears the
        // flag when the upload ends.
        if (backupRunning) {
            APP.showToast(CoreResources.STR_WAITING_BACKUP);
            return;
        }

        // If packing the settings fails, nothing is uploaded and backupRunning stays false.
        if (!ConfigMgr.getInstance().saveToZipFile(zipPath)) {
            APP.showToast(CoreResources.STR_BACKUP_DATA);
            return;
        }

        backupRunning = true;
        backupUpload = new BackupUpload();
        // Form field "localSet"; true lets the uploader delete the zip once it reports finishing.
        backupUpload.initUpload(zipPath, url, "localSet", true);
        backupUpload.setBackupListener(listener);
        APP.showProgressDialog(CoreResources.STR_ONLINE_BACK_UP,
                new APP.OnDialogEventListener() {

                    @Override
                    public void onCancel(Object param) {
                        // The cancel callback only clears progressShowing, so the listener later
                        // skips hideProgressDialog.
                        progressShowing = false;
                    }
                }, backupUpload.toString());
        // Set before the upload starts so a completion callback sees the dialog as showing.
        progressShowing = true;
        backupUpload.upload();

    }

    public void restore(String url) {
        if (restoreRunning) {
            APP.showToast(CoreResources.STR_WAITING_RESTORE);
            return;
        }

        // The flag is set before the task starts, so a repeat call during the download is refused.
        restoreRunning = true;
        restoreTask = new FileDownloadRestore();
        restoreTask.init(url, zipPath, 0, true);
        restoreTask.setOnBackupRestoreEventListener(listener);
        APP.showProgressDialog(CoreResources.STR_ONLINE_BACK_RESTORE,
                new APP.OnDialogEventListener() {

                    @Override
                    public void onCancel(Object param) {
                        progressShowing = false;
                    }
                }, restoreTask.toString());
        progressShowing = true;
        restoreTask.start();
    }

}
