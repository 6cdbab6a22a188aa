/*
 * Saves download tasks in a SQLite table with one row per local file path, and rebuilds
 * FileDownload objects from those rows. The inner DatabaseManager owns the open helper and the
 * writable handle. Its row methods do nothing while the database is closed, and the only shown
 * call to open() is in loadAllDownloads, so that call must come before any save or delete takes
 * effect. saveDownload writes only when a path's status differs from statusCache. persistDownload
 * always writes. delete removes both the row and the cache entry. The outer methods synchronize on
 * the DAO instance.
 */
package com.torbedor.iReader.fileDownload;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.tools.STR;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class FileDownloadDao {
    /**
     * Also used as the database file name in DatabaseHelper, so the file and the table share one
     * name.
     */
    protected static final String DB_TABLE = "TBFileDownload";
    protected static final int DB_VERSION = 1;

    private static final String ROW_ID = "_id";
    private static final String FIELD_FILE_PATH = "FilePath";
	private static final String FIELD_PRIMARY_KEY = "id";
    private static final String FIELD_BASE = "Base";
    private static final String FIELD_EXT = "Ext";
    private static final String FIELD_DOWNLOAD_STATUS = "DownloadStatus";
    private static final String FIELD_DOWNLOAD_FILE_NAME = "DownloadFileName";
    private static final String FIELD_DOWNLOAD_FILE_SIZE = "DownloadFileSize";
    private static final String FIELD_DOWNLOAD_URL = "DownloadURL";
    private static final String FIELD_AUTO_STATUS = "AutoStatus";
    private static final String FIELD_EXT_2 = "Ext2";
    private static final String FIELD_EXT_3 = "Ext3";
    private static final String FIELD_EXT_4 = "Ext4";
    private static final String FIELD_EXT_5 = "Ext5";
    private static final String FIELD_EXT_6 = "Ext6";

    /**
     * Records the last download status written for each path so saveDownload can skip rows whose
     * status has not changed. delete clears a path's entry.
     */
    private LinkedHashMap<String, Integer> statusCache = new LinkedHashMap<String, Integer>();

    /**
     * One column name and its SQL type. createTableSql joins these into the CREATE statement.
     */
    private static final class ColumnDef {
        public ColumnDef(String cName, String cType) {
            columnName = cName;
            columnType = cType;
        }

        public String columnName;

        public String columnType;
    }

    /**
     * onCreate runs the table creation when the database file is first made. onUpgrade and
     * onDowngrade are empty, so changing DB_VERSION leaves an existing table as it is.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        @Override
        public void onCreate(SQLiteDatabase db) {

            db.execSQL(createTableSql());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        private DatabaseHelper() {
            super(IreaderApplication.getInstance(), DB_TABLE, null, DB_VERSION);
        }
    }

    private class DatabaseManager {

        private DatabaseHelper helper;
        private SQLiteDatabase database;

        /**
         * Together with isOpen, close and open, this locks the manager instance, so these calls
         * cannot interleave.
         */
        public synchronized void ensureOpen() {

            if (!isOpen()) {
                open();
            }
        }

        public synchronized boolean isOpen() {

            return database != null && database.isOpen();
        }

        public synchronized void close() {

            if (isOpen()) {
                database.close();
            }
        }

        /**
         * Creates the helper on first use and gets a writable handle only when none is open. Any
         * Throwable is printed and swallowed, which leaves the handle closed or null, so later
         * isOpen checks turn the row methods into no-ops.
         */
        public synchronized void open() {

            if (helper == null) {
                helper = new DatabaseHelper();
            }
            try {
                if (database == null || !database.isOpen()) {
                    database = helper.getWritableDatabase();
                }
                ensureOpen();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        /**
         * Returns null when closed. The caller owns the returned cursor and must close it.
         */
        private Cursor queryAllRows() {

            Cursor cursor = null;
            if (isOpen()) {
                cursor = database.rawQuery("select * from " + DB_TABLE, null); 
            }
            return cursor;
        }

        /**
         * Works as an upsert keyed by file path. A new path inserts every column. An existing path
         * updates only Ext, AutoStatus, DownloadStatus, DownloadFileSize and Ext3, so Base, file
         * name, URL and start time keep their first-inserted values. Exceptions are swallowed.
         */
        private void saveRow(FileDownload info) {
            try {
                if (!isOpen()) {
                    return;
                }
                if (info != null) {
                    ContentValues values = new ContentValues();
                    String ext = "";
                    // With no extra params, Ext is stored as "". createFileDownload reads that
                    // back as an empty JSON object.
                    if (info.mFileProperty.mFileInforExt != null) {
                        ext = info.mFileProperty.mFileInforExt.toJson()
                                .toString();
                    }
                    if (!existsByPath(info.mDownloadInfo.filePathName)) {

                        values.put(FIELD_FILE_PATH,
								info.mDownloadInfo.filePathName);
                        values.put(FIELD_BASE, info.mFileProperty.toBaseStr());
                        values.put(FIELD_EXT, ext);
						values.put(FIELD_AUTO_STATUS,
								info.mFileProperty.mAutoDownload ? 1 : 0);
						// Ext2 stores the start time in a text column. createFileDownload parses
						// it back with Long.parseLong.
						values.put(FIELD_EXT_2,
								info.mFileProperty.mStartDownloadTime);

                        values.put(FIELD_DOWNLOAD_FILE_NAME,
								info.mFileProperty.mFileName);
                        values.put(FIELD_DOWNLOAD_STATUS,
								info.mFileProperty.mDownload_INFO.downloadStatus);
                        values.put(FIELD_DOWNLOAD_FILE_SIZE,
								info.mFileProperty.mDownload_INFO.fileTotalSize);
                        values.put(FIELD_DOWNLOAD_URL,
								info.mFileProperty.mDownloadURL);
                        // Ext3 holds the need-buy flag as 1 or 0 and is read back with getInt.
                        values.put(FIELD_EXT_3,
								info.mFileProperty.mNeedBuy ? 1 : 0);
						database.insert(DB_TABLE, null, values);

                    } else {

                        {
                            values.put(FIELD_EXT, ext);
							values.put(FIELD_AUTO_STATUS,
									info.mFileProperty.mAutoDownload ? 1 : 0);
                            values.put(FIELD_DOWNLOAD_STATUS,
									info.mFileProperty.mDownload_INFO.downloadStatus);
                            values.put(FIELD_DOWNLOAD_FILE_SIZE,
									info.mFileProperty.mDownload_INFO.fileTotalSize);
                            values.put(FIELD_EXT_3,
									info.mFileProperty.mNeedBuy ? 1 : 0);
							database.update(DB_TABLE, values, "FilePath= ?",
									new String[]{info.mDownloadInfo.filePathName});

                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Returns true only when at least one row was removed. A closed database or a SQLite error
         * gives false.
         */
        private boolean delete(String filepath) {

            if (database == null || !database.isOpen()) {
                return false;
            }

            boolean isOK = false;
            try {
                int rows = database.delete(DB_TABLE, FIELD_FILE_PATH + " =?",
						new String[]{filepath});
                if (rows > 0) {
                    isOK = true;
                }
            } catch (SQLiteException exp) {
            }
            return isOK;
        }

        /**
         * Rebuilds a complete FileDownload only to test whether the row exists. A row that fails
         * to parse therefore counts as absent, and saveRow then tries an insert.
         */
        private boolean existsByPath(String filepath) {

            return query(filepath) != null;
        }

        /**
         * Returns the first row for the path, rebuilt, or null when the database is closed, no row
         * matches, or the query fails. The finally block closes the cursor on every path.
         */
        private FileDownload query(String filepath) {

            if (!isOpen()) {
                return null;
            }

            FileDownload info = null;
            Cursor cursor = null;
            try {
                cursor = database.query(DB_TABLE, null, FIELD_FILE_PATH
						+ "=?", new String[]{filepath}, null, null, null);
                if (cursor.moveToFirst()) {
                    info = createFileDownload(cursor);
                }
            } catch (SQLException e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }
            return info;
        }

    }

    private DatabaseManager databaseManager;

    protected FileDownloadDao() {

        databaseManager = new DatabaseManager();

    }

    /**
     * Drops the cache entry before the database delete, so the next saveDownload for this path
     * writes even if the row delete failed.
     */
    protected final synchronized boolean delete(String filepath) {

        if (STR.isEmpty(filepath) || databaseManager == null) {
            return false;
        }
        statusCache.remove(filepath);
		return databaseManager.delete(filepath);
    }

    /**
     * Opens the database, then puts every parsable row into the caller's map keyed by the
     * property's file path. A later row with the same key replaces an earlier one. Rows that
     * createFileDownload cannot rebuild are skipped. The cursor is closed even when an error
     * occurs.
     */
    protected synchronized void loadAllDownloads(LinkedHashMap<String, FileDownload> runningTasks) {

        Cursor cursor = null;
        try {
            databaseManager.open();
            cursor = databaseManager.queryAllRows();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    FileDownload info = createFileDownload(cursor);
                    if (info != null)
						runningTasks.put(info.mFileProperty.getFilePath(), info);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Parses the Base JSON into a FileDownloadInfor and then overlays the column values on it. Any
     * exception, such as null or invalid Base JSON, makes it return null.
     */
    private final FileDownload createFileDownload(Cursor cursor) {

        try {
            String baseStr = cursor.getString(cursor
					.getColumnIndex(FIELD_BASE));
            String extStr = cursor.getString(cursor.getColumnIndex(FIELD_EXT));
			int autostaus = cursor.getInt(cursor
					.getColumnIndex(FIELD_AUTO_STATUS));
            boolean isAutodown = autostaus == 1;
			int ext3 = cursor.getInt(cursor.getColumnIndex(FIELD_EXT_3));
            boolean isbuy = ext3 == 1;
			String starttime = cursor.getString(cursor
					.getColumnIndex(FIELD_EXT_2));
            FileDownloadInfor info = FileDownloadInfor.toBaseProperty(new JSONObject(baseStr));
            info.mAutoDownload = isAutodown;
            info.mNeedBuy = isbuy;
            JSONObject extJson = null;
            if (STR.isEmptyNull(extStr)) {
                extJson = new JSONObject();
            } else {
                extJson = new JSONObject(extStr);
            }
            //file Name
            info.mFileName = cursor.getString(cursor
					.getColumnIndex(FIELD_DOWNLOAD_FILE_NAME));
            //url
            info.mDownloadURL = cursor.getString(cursor
					.getColumnIndex(FIELD_DOWNLOAD_URL));
            int total = cursor.getInt(cursor
					.getColumnIndex(FIELD_DOWNLOAD_FILE_SIZE));

			int status = cursor.getInt(cursor
					.getColumnIndex(FIELD_DOWNLOAD_STATUS));

            // The stored path is checked before use.
            String localPath = cursor.getString(cursor.getColumnIndex(FIELD_FILE_PATH));
            if (!STR.isEmptyNull(localPath)) {
                // a stored file that can no longer be read loses its saved status
				if (!localPath.contains("com.dj.qinxian")
						&& !new File(localPath).canRead()) {
                    status = 0;
                }
            }else {
                // no stored path: rebuild it from the file name
                localPath = FileDownloadConfig.getDownloadFullPath(info.mFileName);
            }
            // Ext is turned back into the params that DownloadParams.toJson wrote.
            DownloadParams createExt = DownloadParams.fromJson(extJson);
            info.mDownload_INFO = new DOWNLOAD_INFO(localPath, info.mDownloadURL, total, info.isRange, true);
            // A stored status of 1 is loaded as 2, and every other value passes through unchanged,
            // so 0 stays 0 and 4 stays 4.
            info.mDownload_INFO.downloadStatus = status == 1 ? 2 : status;
            info.mFileInforExt = createExt;
            // Defaults to the current time when Ext2 is null or empty. Otherwise the stored text
            // must parse as a long, or the whole row yields null.
            long newStarttime = System.currentTimeMillis();
            if (starttime != null && !starttime.equals("")) {
				newStarttime = Long.parseLong(starttime);
			}
            info.mStartDownloadTime = newStarttime;

            return new FileDownload(info);

        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Writes without consulting or updating statusCache, so the next saveDownload still compares
     * against the older cached status.
     */
    protected synchronized void persistDownload(FileDownload info) {

        if (info == null || databaseManager == null) {
            return;
        }
        databaseManager.saveRow(info);
    }


    /**
     * Writes only when the status changed. For example, if 2 is cached and the task's status is 2,
     * nothing is written; if the status is 4, the cache becomes 4 and the row is saved. The cache
     * is updated before saveRow, so a failed or closed-database write is still recorded as done.
     */
    public synchronized void saveDownload(FileDownload task) {

        if (task == null) {
            return;
        }

        String path = task.mFileProperty.mDownload_INFO.filePathName;
        if (!statusCache.containsKey(path)
				|| statusCache.get(path) != task.mFileProperty.mDownload_INFO.downloadStatus) {
			statusCache.put(path,
					task.mFileProperty.mDownload_INFO.downloadStatus);
			databaseManager.saveRow(task);
        }
    }

    /**
     * Declares 14 columns. FilePath is UNIQUE, which keeps one row per local path and matches the
     * insert-or-update choice in saveRow. "if not exists" makes repeated runs harmless.
     */
    public static final String createTableSql() {

        List<ColumnDef> mTableColumns = new ArrayList<ColumnDef>();
        mTableColumns.add(new ColumnDef(FIELD_PRIMARY_KEY,
				"integer primary key autoincrement"));
        mTableColumns.add(new ColumnDef(FIELD_FILE_PATH, "text UNIQUE"));
        mTableColumns.add(new ColumnDef(FIELD_BASE, "text"));
        mTableColumns.add(new ColumnDef(FIELD_EXT, "text"));
        mTableColumns.add(new ColumnDef(FIELD_DOWNLOAD_STATUS, "integer"));
        mTableColumns.add(new ColumnDef(FIELD_DOWNLOAD_FILE_NAME, "text"));
        mTableColumns.add(new ColumnDef(FIELD_DOWNLOAD_FILE_SIZE, "integer"));
        mTableColumns.add(new ColumnDef(FIELD_DOWNLOAD_URL, "text"));
		mTableColumns.add(new ColumnDef(FIELD_AUTO_STATUS, "integer"));
		mTableColumns.add(new ColumnDef(FIELD_EXT_2, "text"));
		mTableColumns.add(new ColumnDef(FIELD_EXT_3, "text"));
		mTableColumns.add(new ColumnDef(FIELD_EXT_4, "text"));
		mTableColumns.add(new ColumnDef(FIELD_EXT_5, "text"));
		mTableColumns.add(new ColumnDef(FIELD_EXT_6, "text"));

        StringBuilder sql = new StringBuilder();
        sql.append("create table if not exists ");
        sql.append(DB_TABLE);
        sql.append(" (");
        int size = mTableColumns.size();
        for (int i = 0; i < size; i++) {
            ColumnDef def = mTableColumns.get(i);
            if (def != null) {
                sql.append(def.columnName);
                sql.append(" ");
                sql.append(def.columnType);
                // Adds a comma after each column except the last, so the list closes cleanly
                // before ");".
                if (i != size - 1) {
                    sql.append(",");
                }
            }
        }
        sql.append(");");
        return sql.toString();
    }

    /**
     * After a close, every row operation is a no-op until loadAllDownloads opens the database
     * again.
     */
    public synchronized void closeDatabase() {

        if (databaseManager != null && databaseManager.isOpen()) {
            databaseManager.close();
        }
    }

}
