/*
 * Runs at most one online backup and one online restore at a time through a single shared
 * instance. Each call sets its busy flag, shows a progress dialog and starts a task that reports
 * back through one shared listener. That listener clears the flag, shows a result toast, deletes
 * the local zip at backupPath and hides the dialog only if the user has not cancelled it.
 */
package com.torbedor.iReader.core.download;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CoreResources;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.FILE;

/**
 * 管理备份和恢复
 */
public class BackupRestoreManager {

  /**
   * Busy flags, set before a task starts and cleared only by eventListener's callbacks, so a
   * second call while one is pending only shows a waiting toast.
   */
  private boolean restoring;
  private boolean backingUp;
  /**
   * Tracks whether the progress dialog is still up, so the listener hides it only when it is still
   * shown.
   */
  private boolean dialogShowing;

  private FileDownloadRestore restoreTask;
  private BackupTask backupTask;

  private BackupRestoreListener eventListener;

  private static BackupRestoreManager instance;

  /**
   * One local zip path serves as the download target of a restore and the upload source of a
   * backup, and it is deleted after either one succeeds or fails.
   */
  private String backupPath;

  private BackupRestoreManager() {
    initListener();
    backupPath = PATH.getConfigZipFile_Baidu();
  }

  private void initListener() {
    eventListener = new BackupRestoreListener() {
      @Override
      public void onSuccess(EventType type) {
        switch (type) {
          case BACKUP:
            backingUp = false;
            APP.showToast(CoreResources.STR_BACKUP_SUCCESS);
            FILE.delete(backupPath);
            break;
          case RESTORE:
            restoring = false;
            APP.showToast(CoreResources.STR_RESTORE_SUCCESS);
            FILE.delete(backupPath);
            break;
          default:
            break;
        }
        if (dialogShowing) {
          APP.hideProgressDialog();
        }
      }

      @Override
      public void onError(EventType type) {
        switch (type) {
          case BACKUP:
            backingUp = false;
            APP.showToast(CoreResources.STR_BACKUP_ERROR);
            FILE.delete(backupPath);
            break;
          case RESTORE:
            restoring = false;
            APP.showToast(CoreResources.STR_RESTORE_ERROR);
            FILE.delete(backupPath);
            break;
          default:
            break;
        }
        if (dialogShowing) {
          APP.hideProgressDialog();
        }
      }
    };
  }

  /**
   * Lazily creates the single instance on first call, and the constructor builds the listener and
   * resolves backupPath once.
   */
  public static BackupRestoreManager getInstance() {
    if (instance == null) {
      instance = new BackupRestoreManager();
    }
    return instance;
  }

  public void restore(String url) {
    if (restoring) {
      APP.showToast(CoreResources.STR_WAITING_RESTORE);
      return;
    }
    // The flag is set before the task is built, and only the listener's callbacks reset it.
    restoring = true;
    restoreTask = new FileDownloadRestore();
    // The url is the source and backupPath the local target here.
    restoreTask.init(url, backupPath, 0, true);
    restoreTask.setOnBackupRestoreEventListener(eventListener);

    APP.showProgressDialog(CoreResources.STR_ONLINE_BACK_RESTORE,
        new APP.OnDialogEventListener() {
          @Override
          public void onCancel(Object value) {
            dialogShowing = false;
          }
        }, restoreTask.toString());
    // Cancelling the dialog only clears this flag; restoreTask keeps running and still reports
    // through the listener.
    dialogShowing = true;
    restoreTask.start();
  }

  public void backup(String url) {
    if (backingUp) {
      APP.showToast(CoreResources.STR_WAITING_BACKUP);
      return;
    }

    // 保存配置文件zip
    if (!ConfigMgr.getInstance().saveToZipFile(backupPath)) {
      // Reached when the config zip could not be written to backupPath, and backingUp stays false
      // so a later call can try again.
      APP.showToast(CoreResources.STR_BACKUP_DATA);
      return;
    }
    backingUp = true;
    backupTask = new BackupTask();
    // The argument order is file then url, the reverse of the restore call.
    backupTask.init(backupPath, url, "localSet", true);
    backupTask.setListener(eventListener);

    APP.showProgressDialog(
        CoreResources.STR_ONLINE_BACK_UP,
        new APP.OnDialogEventListener() {
          @Override
          public void onCancel(Object value) {
            dialogShowing = false;
          }
        }, backupTask.toString());
    dialogShowing = true;
    backupTask.start();
  }
}
