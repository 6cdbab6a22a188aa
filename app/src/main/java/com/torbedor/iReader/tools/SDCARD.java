package com.torbedor.iReader.tools;

import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.torbedor.iReader.app.IreaderApplication;

import java.io.File;

/**
 * The shared storage (the "sd card") the app keeps its books and caches on.
 */
public class SDCARD {

    /** Below this many free bytes the card counts as full. */
    private static final long MIN_FREE_SPACE = 10L * 1024 * 1024;

    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Like hasSdcard(); with toast, a missing card is also told to the user. */
    public static boolean hasSdcard(boolean toast) {
        boolean has = hasSdcard();
        if (!has && toast) {
            Toast.makeText(IreaderApplication.getInstance(), com.dj.qinxian.R.string.tip_sdcard_error, Toast.LENGTH_SHORT).show();
        }
        return has;
    }

    public static boolean hasFreeSpace() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() > MIN_FREE_SPACE;
    }

    /** The root of the shared storage, ending in '/'. */
    public static String getStorageDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    /** The app's cache folder on the shared storage, ending in '/'. */
    public static String getCacheSDCardDir() {
        File dir = IreaderApplication.getInstance().getExternalCacheDir();
        return (dir == null ? getStorageDir() : dir.getAbsolutePath() + "/");
    }
}
