/*
 * Downloads a settings backup zip through a temp file, extracts its files flat into the
 * shared-preferences folder, and reloads ConfigMgr only when extraction succeeded. The optional
 * listener hears a RESTORE success or error for both the extraction result and a failed transfer.
 * super.onFinish runs first, so the zip has already been renamed to filePathName before it is
 * opened.
 */
package com.torbedor.iReader.core.download;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Downloads the user's settings backup (the zip BackupRestoreManager uploads), puts its files
 * back in place of the settings files and reloads the settings; the listener hears how it ended.
 */
public class FileDownloadRestore extends Download {
    private BackupRestoreListener mListener;

    public void init(String url, String zipPath, int fileSize, boolean isRange) {
        // Always downloads through a .tmp file, so a half-finished zip never sits at zipPath.
        init(url, zipPath, fileSize, isRange, true);
    }

    public void setOnBackupRestoreEventListener(BackupRestoreListener listener) {
        mListener = listener;
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        boolean restored = unzip(mDownloadInfo.filePathName, PATH.getSharePrefsDir());
        if (restored) {
            ConfigMgr.getInstance().load();
        }
        if (mListener != null) {
            if (restored) {
                mListener.onSuccess(EventType.RESTORE);
            } else {
                mListener.onError(EventType.RESTORE);
            }
        }
    }

    @Override
    protected void onError() {
        super.onError();
        if (mListener != null) {
            mListener.onError(EventType.RESTORE);
        }
    }

    /** Extracts the zip's files (by name, no folders) into dir; false when it is not a zip. */
    private static boolean unzip(String zipPath, String dir) {
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                // Only the entry's last name component is kept, so a/b.xml lands as dir/b.xml, and
                // two entries with the same base name overwrite each other in zip order.
                File target = new File(dir, new File(entry.getName()).getName());
                target.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            LOG.E("FileDownloadRestore", "restore failed: " + e);
            return false;
        }
    }
}
