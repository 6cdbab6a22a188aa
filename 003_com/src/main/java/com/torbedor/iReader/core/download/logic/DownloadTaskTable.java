/*
 * Maps DownloadTask objects to rows of the "batchdownload" table through the BaseDao base class,
 * using one shared instance and DBAdapter as its database. getFields declares the columns, and
 * taskToValues and cursorToTask convert in each direction for queryAll and update. Rows are
 * identified by the bookId and chapterId pair rather than the autoincrement _id, which delete and
 * update both match on. Each database call here catches and logs its exception and returns 0 or
 * the rows read so far instead of throwing.
 */
package com.torbedor.iReader.core.download.logic;

import android.content.ContentValues;
import android.database.Cursor;

import com.dj.guaman.dao.BaseDao;
import com.torbedor.iReader.DB.AbsDBAdapter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

public class DownloadTaskTable extends BaseDao<DownloadTask> {
    // 下载相关
    public static final String TYPE = "type";
    public static final String BOOK_ID = "bookId";
    public static final String BOOK_NAME = "bookName";
    public static final String CHAPTER_NAME = "chapterName";
    public static final String STATUS = "status";
    public static final String CHAPTER_ID = "chapterId";
    public static final String MEDIA_FILE_PATH = "mediaFilePath";
    public static final String MEDIA_URL = "mediaUrl";
    public static final String TOKEN_FILE_PATH = "tokenFilePath";
    public static final String FILE_SIZE = "fileSize";
    public static final String MEDIA_TOKEN = "mediaToken";
    public static final String PROGRESS = "progress";

    /**
     * Created when the class loads; getInstance hands this same object to every caller.
     */
    private static DownloadTaskTable instance = new DownloadTaskTable();

    public static DownloadTaskTable getInstance() {
        return instance;
    }

    @Override
    public ArrayList<DBAdapter.Field> getFields() {
        ArrayList<DBAdapter.Field> fields = new ArrayList<>();
        // Every column besides _id is declared text, numeric ones included; cursorToTask reads
        // them back with getInt and getLong, leaving the cursor to turn the stored values into
        // numbers.
        fields.add(new DBAdapter.Field("_id", "integer primary key autoincrement"));
        fields.add(new DBAdapter.Field(TYPE, "text"));
        fields.add(new DBAdapter.Field(BOOK_ID, "text"));
        fields.add(new DBAdapter.Field(BOOK_NAME, "text"));
        fields.add(new DBAdapter.Field(CHAPTER_ID, "text"));
        fields.add(new DBAdapter.Field(CHAPTER_NAME, "text"));

        fields.add(new DBAdapter.Field(STATUS, "text"));
        fields.add(new DBAdapter.Field(PROGRESS, "text"));

        fields.add(new DBAdapter.Field(MEDIA_FILE_PATH, "text"));
        fields.add(new DBAdapter.Field(MEDIA_URL, "text"));
        fields.add(new DBAdapter.Field(MEDIA_TOKEN, "text"));

        fields.add(new DBAdapter.Field(TOKEN_FILE_PATH, "text"));
        fields.add(new DBAdapter.Field(FILE_SIZE, "text"));

        return fields;
    }

    @Override
    protected AbsDBAdapter getDatabase() {
        return DBAdapter.getInstance();
    }

    public long deleteAll() {
        long result = 0;
        try {
            // A null where clause and null args match every row in the table.
            result = getDatabase().delete(getTableName(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected DownloadTask cursorToTask(Cursor cursor) {
        // A missing column gives getColumnIndex -1 and the getter then throws; the exception is
        // logged, and the result is null if it fails before construction or a partly filled task
        // if it fails afterwards.
        DownloadTask task = null;
        try {
            int type = cursor.getInt(cursor.getColumnIndex(TYPE));
            int bookId = cursor.getInt(cursor.getColumnIndex(BOOK_ID));
            String bookName = cursor.getString(cursor.getColumnIndex(BOOK_NAME));
            int chapterId = cursor.getInt(cursor.getColumnIndex(CHAPTER_ID));
            String chapterName = cursor.getString(cursor.getColumnIndex(CHAPTER_NAME));

            task = new DownloadTask(bookId, bookName, chapterId, chapterName, type);
            task.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS)));
            task.mProgress=cursor.getInt(cursor.getColumnIndex(PROGRESS));
            task.mMediaFilePath = cursor.getString(cursor.getColumnIndex(MEDIA_FILE_PATH));
            task.mMediaUrl = cursor.getString(cursor.getColumnIndex(MEDIA_URL));
            task.mMediaToken = cursor.getString(cursor.getColumnIndex(MEDIA_TOKEN));
            task.mTokenFilePath = cursor.getString(cursor.getColumnIndex(TOKEN_FILE_PATH));
            task.mFileSize = cursor.getLong(cursor.getColumnIndex(FILE_SIZE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return task;
    }

    public List<DownloadTask> queryAll() {
        List<DownloadTask> list = new ArrayList<>();
        Cursor cursor = null;

        try {
            // Any exception is logged, ends the scan and returns the rows read up to that point.
            cursor = getDatabase().query(getTableName(), null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // A row that fails conversion still adds its null result, so the list can hold
                    // null entries.
                    DownloadTask task = cursorToTask(cursor);
                    list.add(task);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor whether the loop finishes or throws.
            Util.close(cursor);
        }

        return list;
    }

    public long updateAllStatus(int status) {
        long result = 0;
        ContentValues values = new ContentValues();
        values.put(STATUS, status);
        try {
            // Rows already at status -1 keep it and every other row takes the new value; example:
            // rows with 0, 2 and -1 updated to 3 become 3, 3 and -1, touching 2 rows.
            result = getDatabase().update(getTableName(), values, STATUS + " !=?", new String[]{String.valueOf(-1)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected ContentValues taskToValues(DownloadTask task) {
        ContentValues values = new ContentValues();
        // Column names match getFields exactly, so a column added there needs a put here and a
        // read in cursorToTask.
        values.put(TYPE, task.type);
        values.put(BOOK_ID, task.mBookId);
        values.put(BOOK_NAME, task.mBookName);
        values.put(CHAPTER_ID, task.mChapterId);
        values.put(CHAPTER_NAME, task.mChapterName);
        values.put(STATUS, task.getStatus());
        values.put(PROGRESS, task.mProgress);
        values.put(MEDIA_FILE_PATH, task.mMediaFilePath);
        values.put(MEDIA_URL, task.mMediaUrl);
        values.put(MEDIA_TOKEN, task.mMediaToken);
        values.put(TOKEN_FILE_PATH, task.mTokenFilePath);
        values.put(FILE_SIZE, task.mFileSize);

        return values;
    }

    @Override
    public long delete(DownloadTask task) {
        long result = 0;
        try {
            // Matching on the bookId and chapterId pair removes every row for that chapter of that
            // book, duplicates included.
            result = getDatabase().delete(getTableName(), BOOK_ID + "=?" + " AND " + CHAPTER_ID + "=?",
                    new String[]{String.valueOf(task.mBookId), String.valueOf(task.mChapterId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public long update(DownloadTask task) {
        // A null task is answered with 0 before any database access.
        if (task == null) {
            return 0;
        }
        long rawId = 0;

        try {
            ContentValues values = taskToValues(task);
            // All columns are rewritten for rows matching the task's pair; no row is inserted when
            // none matches, and the value returned is whatever update reports.
            rawId = getDatabase().update(getTableName(), values, BOOK_ID + "=?" + " AND " + CHAPTER_ID + "=?",
                    new String[]{String.valueOf(task.mBookId), String.valueOf(task.mChapterId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rawId;
    }

    @Override
    public String getTableName() {
        return "batchdownload";
    }
}
