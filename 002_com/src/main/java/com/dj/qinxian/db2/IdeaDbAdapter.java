/*
 * Holds the process-wide connection to the separate idea.db database used by the idea DAOs. The
 * database lives either in the app's idea directory or at the app's standard database path,
 * depending on whether an SD card is present. Whichever of the two locations is not chosen has its
 * copy of the file deleted. Callers reach it through getInstance(); open() lazily runs init(),
 * which sets up the helper and the writable database only once per instance.
 */
package com.dj.qinxian.db2;

import android.database.sqlite.SQLiteDatabase;

import com.torbedor.iReader.DB.AbsDBAdapter;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.SDCARD;

import java.io.File;

public class IdeaDbAdapter extends AbsDBAdapter {

    private IdeaDbHelper helper = null;
    private static IdeaDbAdapter instance;

    private IdeaDbAdapter() {
    }

    /**
     * Double-checked locking: the null test outside the lock skips synchronization once built, and
     * the inner test stops two threads that both saw null from each creating an adapter.
     */
    public static IdeaDbAdapter getInstance() {
        if (instance == null) {
            synchronized (IdeaDbAdapter.class) {
                if (instance == null) {
                    instance = new IdeaDbAdapter();
                }
            }
        }
        return instance;
    }

    @Override
    public void close() {
        if (mDB != null) {
            mDB.close();
            // Clearing the singleton makes the next getInstance() build a fresh adapter, whose
            // helper is unset, so init() will set the database up again.
            instance = null;
        }
    }

    @Override
    public void init() {
        if (helper == null) {
            // Passing true forces the helper to be built even when the database file already
            // exists.
            setupDatabase(true);
        }
    }

    @Override
    public void open() {
        if (this.isOpen()) {
            return;
        } else {
            init();
            SQLiteDatabase db = helper.getWritableDatabase();
            return;
        }
    }

    public void setupDatabase(boolean copy2external) {
        String path = "";
        File internalFile = null;
        File externalFile = null;
        // With an SD card the idea directory is the file in use and the app database path is the
        // copy to remove; without one the roles are swapped.
        if (SDCARD.hasSdcard(false)) {
            path = PATH.getIdeaDir();
            internalFile = new File(path + "idea.db");
            try {
                // If this lookup throws, externalFile stays null and no file is deleted below.
                externalFile = IreaderApplication.getInstance().getDatabasePath("idea.db");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            internalFile = IreaderApplication.getInstance().getDatabasePath("idea.db");
            externalFile = new File(PATH.getIdeaDir() + "idea.db");
        }
        // remove the database file at the location that is not in use
        if (externalFile != null && externalFile.exists()) {
            externalFile.delete();
        }
        synchronized (this) {
            // 不存在数据库，则创建
            if (!internalFile.exists() || copy2external) {
                try {
                    // path is still the empty string when no SD card is present.
                    helper = new IdeaDbHelper(path);
                    mDB = helper.getWritableDatabase();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
