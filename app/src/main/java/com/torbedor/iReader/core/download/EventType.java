package com.torbedor.iReader.core.download;

/** Which of the user-data operations a BackupRestoreListener hears about. */
public enum EventType {
    BACKUP,
    RESTORE
}
