/*
 * Provides static checks of the runtime environment: SD card presence, network reachability by
 * running a ping, and file existence. Each check delegates to a platform helper or a shell
 * command.
 */
package com.dj.qinxian.report;

import android.content.Context;
import android.content.pm.PackageManager;

import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.SDCARD;

import java.io.IOException;

/**
 * 环境条件检测
 */

public class EnvUtil {

    private static final String WRITE_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * This always throws, so the class is used only through its static methods.
     */
    public EnvUtil() {
        throw new AssertionError();
    }

    /**
     * SD卡是否正常
     *
     * @return
     */
    public static boolean isSdcardAvailable() {
        return SDCARD.hasSdcard();
    }

    /**
     * 网络是否正常
     *
     * @return
     */
    public static boolean isNetworkAvailable() {
        // Runs ping with two packets against a fixed host and blocks until the process exits. Exit
        // code 0 gives true. Any other code, an IOException from exec or an interrupt gives false.
        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec("ping -c 2 -w 100 " + "www.baidu.com");
            int exitValue = ipProcess.waitFor();
            if (exitValue == 0)
                return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean fileExists(String filePath) {
       return FILE.isExist(filePath);
    }

    private static boolean hasStoragePermission(Context context) {
        boolean permission = (context.checkCallingOrSelfPermission(
                "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED);
        return permission;
    }

}
