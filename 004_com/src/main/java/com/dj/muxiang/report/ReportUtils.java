/*
 * Static helpers for report code: a network check that runs the system ping command, plus thin
 * wrappers for file existence and SD card mount state. The public constructor throws
 * AssertionError, so instances cannot be made and every helper is called statically.
 */
package com.dj.muxiang.report;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.SDCARD;

import java.io.IOException;

public class ReportUtils {

    private static final String WRITE_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;


    public ReportUtils() {
        throw new AssertionError();
    }

    private static boolean hasStoragePermission(Context c) {
        int perm = c.checkCallingOrSelfPermission(WRITE_STORAGE_PERMISSION);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    private static final String IP_ADDRESS = "www.baidu.com";

    /**
     * Blocks the caller until ping exits, which sends two echo requests within a 100 second
     * deadline, so it can block that long. Returns true only for exit status 0; a launch failure
     * or an interrupt yields false.
     */
    public static boolean  isNetworkAvailable() {
        boolean status = false;
        try {
            Process p = Runtime.getRuntime().exec(
                    "ping -c 2 -w 100 " + IP_ADDRESS);
            int stats = p.waitFor();
            if (stats == 0) {
                status = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return status;
    }


    public static boolean isFileExist(String path) {
        return FILE.isExist(path);
    }

    public static boolean isSdcardMounted() {
        return SDCARD.hasSdcard();
    }
}
