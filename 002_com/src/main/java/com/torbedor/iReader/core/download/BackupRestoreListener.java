package com.torbedor.iReader.core.download;

/**
 * 备份和恢复 监听
 */
public interface BackupRestoreListener {

  /**
   * 操作成功
   */
  void onSuccess(EventType type);

  /**
   * 操作异常
   */
  void onError(EventType type);

}
