package com.torbedor.iReader.ui.presenter;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.ClearCacheFragment;

import java.io.File;

/**
 * The "storage low / lag" help page (ClearCacheFragment): empties the app's caches, or opens the
 * system's page of the app, where the user frees the rest.
 */
public class ClearCachePresenter extends FragmentPresenter<ClearCacheFragment> {

    public ClearCachePresenter(ClearCacheFragment view) {
        super(view);
    }

    /** Deletes what the app's cache folders hold (its own and the system's) and says how much that was. */
    public void clearCache() {
        long freed = empty(new File(PATH.getCacheDir())) + empty(new File(PATH.getCacheDirInternal()));
        APP.showToast(String.format(APP.getString(R.string.clear_cache_done), Util.fastFileSizeToM(freed)));
    }

    /** The system's settings page of the app. */
    public void goClear() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", APP.getAppContext().getPackageName(), null));
        getView().startActivity(intent);
    }

    /** Deletes the folder's content, keeping the folder; the bytes deleted. */
    private static long empty(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                size += empty(file);
                FILE.deleteDirectorySafe(file);
            } else {
                size += file.length();
                FILE.deleteFileSafe(file);
            }
        }
        return size;
    }
}
