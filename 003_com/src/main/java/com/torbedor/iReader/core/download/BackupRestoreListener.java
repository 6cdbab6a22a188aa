/*
 * Callbacks for the end of a backup or restore, failed or succeeded.
 */
package com.torbedor.iReader.core.download;

public  interface BackupRestoreListener {
	void onError(EventType type);
	void onSuccess(EventType type);
}
