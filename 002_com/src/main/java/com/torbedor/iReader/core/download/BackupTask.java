/*
 * Turns the download status callback of its base task into backup results: after init, status 5
 * becomes onSuccess(BACKUP) and status 0 becomes onError(BACKUP), and other statuses are ignored.
 * The callback reads the listener field when it fires, so setListener may follow init.
 */
package com.torbedor.iReader.core.download;

/**
 * 用于数据的备份
 */
public class BackupTask extends BaseBackupTask {

  private BackupRestoreListener listener;

  @Override
  public void init(String filePath, String url, String name, boolean TOrF) {
    super.init(filePath, url, name, TOrF);
    setDownloadListener(new DownloadListener() {
      @Override
      public void onStatusChanged(int status, Object arg) {
        switch (status) {
          case 5:
            if (listener != null) {
              listener.onSuccess(EventType.BACKUP);
            }
            break;
          case 0:
            if (listener != null) {
              listener.onError(EventType.BACKUP);
            }
            break;
        }
      }
    });
  }

  public void setListener(BackupRestoreListener listener) {
    this.listener = listener;
  }
}
