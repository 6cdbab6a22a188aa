/*
 * Stores batch download tasks as rows of one database table through the shared DBAdapter, with one
 * column per DownloadTask field named by the constants below. Rows are written with
 * toContentValues and rebuilt with fromCursor. delete and update find rows by the pair of book id
 * and chapter id, not by the autoincrement _id. Each method that reaches the database catches
 * exceptions, prints them and returns 0 or an empty list instead of throwing.
 */
package com.torbedor.iReader.core.download.logic;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.DB.AbsDBAdapter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

import com.dj.qinxian.db2.BaseDao;

public class DownloadTaskDao extends BaseDao<DownloadTask> {
    /**
     * Column names; the same constants are used to create the table, write rows and read them
     * back, so renaming one changes all three.
     */
    public static final String TYPE = "type";
    public static final String BOOK_ID = "bookId";
    public static final String BOOK_NAME = "bookName";
    public static final String CHAPTER_ID = "chapterId";
    public static final String CHAPTER_NAME = "chapterName";
    public static final String STATUS = "status";
    public static final String PROGRESS = "progress";
    public static final String MEDIA_FILE_PATH = "mediaFilePath";
    public static final String MEDIA_URL = "mediaUrl";
    public static final String MEDIA_TOKEN = "mediaToken";
    public static final String TOKEN_FILE_PATH = "tokenFilePath";
    public static final String FILE_SIZE = "fileSize";

    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static DownloadTaskDao INSTANCE = new DownloadTaskDao();

    public static DownloadTaskDao getInstance() {
        return INSTANCE;
    }

    public long deleteAll() {
        long ret = 0;
        try {
            // A null where clause deletes every row; the returned count stays 0 when the delete
            // throws.
            ret = getAdapter().delete(getTableName(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected AbsDBAdapter getAdapter() {
        return DBAdapter.getInstance();
    }

    @Override
    public String getTableName() {
        return "batchdownload";
    }

    @Override
    public ArrayList<DBAdapter.Field> getFields() {
        ArrayList<DBAdapter.Field> fields = new ArrayList<>();
        // Every column besides _id is declared as text, including ids, status, progress and size,
        // and fromCursor reads them back with getInt or getLong.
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
    protected ContentValues toContentValues(DownloadTask downloadTask) {
        ContentValues cv = new ContentValues();
        cv.put(TYPE, downloadTask.type);
        cv.put(BOOK_ID, downloadTask.mBookId);
        cv.put(BOOK_NAME, downloadTask.mBookName);
        cv.put(CHAPTER_ID, downloadTask.mChapterId);
        cv.put(CHAPTER_NAME, downloadTask.mChapterName);
        cv.put(STATUS, downloadTask.getStatus());
        cv.put(PROGRESS, downloadTask.mProgress);
        cv.put(MEDIA_FILE_PATH, downloadTask.mMediaFilePath);
        cv.put(MEDIA_URL, downloadTask.mMediaUrl);
        cv.put(MEDIA_TOKEN, downloadTask.mMediaToken);
        cv.put(TOKEN_FILE_PATH, downloadTask.mTokenFilePath);
        cv.put(FILE_SIZE, downloadTask.mFileSize);
        return cv;
    }

    /**
     * Writes the given status into every row whose status is not -1. For example, with rows at 0,
     * 1 and -1, updateStatus(2) changes the first two and returns 2, and the -1 row keeps its
     * value.
     */
    public long updateStatus(int status) {
        long rowCount = 0L;
        ContentValues values = new ContentValues();
        values.put(STATUS, status);
        try {
            rowCount = getAdapter().update(getTableName(), values, STATUS + " !=?",
                    new String[]{String.valueOf(-1)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowCount;
    }

    /**
     * Returns an empty list when there are no rows or the query throws, and the error is printed
     * with its stack trace. The cursor is closed in every case.
     */
    public List<DownloadTask> queryAll() {
        List<DownloadTask> downloadTaskList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getAdapter().query(getTableName(), null, null, null, null, null, null);
            // moveToFirst is false on an empty result, so the loop body never runs when there are
            // no rows.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    downloadTaskList.add(fromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return downloadTaskList;
    }

    @Override
    protected DownloadTask fromCursor(Cursor cursor) {
        // Returns null if reading a column before construction fails, or a partly filled task if a
        // later column fails, because the exception is only printed.
        DownloadTask downloadTask = null;
        try {
            int type = cursor.getInt(cursor.getColumnIndex(TYPE));
            int bookId = cursor.getInt(cursor.getColumnIndex(BOOK_ID));
            String bookName = cursor.getString(cursor.getColumnIndex(BOOK_NAME));
            int chapterId = cursor.getInt(cursor.getColumnIndex(CHAPTER_ID));
            String chapterName = cursor.getString(cursor.getColumnIndex(CHAPTER_NAME));
            // Type, ids and names go through the constructor; status, progress, media and token
            // fields are set afterwards.
            downloadTask = new DownloadTask(bookId, bookName, chapterId, chapterName, type);
            downloadTask.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS)));
            downloadTask.mProgress = cursor.getInt(cursor.getColumnIndex(PROGRESS));
            downloadTask.mMediaFilePath = cursor.getString(cursor.getColumnIndex(MEDIA_FILE_PATH));
            downloadTask.mMediaUrl = cursor.getString(cursor.getColumnIndex(MEDIA_URL));
            downloadTask.mMediaToken = cursor.getString(cursor.getColumnIndex(MEDIA_TOKEN));
            downloadTask.mTokenFilePath = cursor.getString(cursor.getColumnIndex(TOKEN_FILE_PATH));
            downloadTask.mFileSize = cursor.getLong(cursor.getColumnIndex(FILE_SIZE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downloadTask;
    }

    @Override
    public long delete(DownloadTask downloadTask) {
        long rowCount = 0L;
        try {
            // Removes every row matching both the book id and the chapter id, so duplicate rows
            // for one chapter are deleted together.
            rowCount = getAdapter().delete(getTableName(), BOOK_ID + "=? AND " + CHAPTER_ID + "=?",
                    new String[]{String.valueOf(downloadTask.mBookId), String.valueOf(downloadTask.mChapterId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowCount;
    }

    @Override
    public long update(DownloadTask downloadTask) {
        // A null task updates nothing and returns 0 without touching the database.
        if (downloadTask == null) return 0;
        long rowCount = 0L;
        try {
            // Overwrites every column of each matching row with the task's current values; a task
            // with no stored row changes nothing and is not inserted.
            rowCount = getAdapter().update(getTableName(), toContentValues(downloadTask), BOOK_ID + "=? AND " + CHAPTER_ID + "=?",
                    new String[]{String.valueOf(downloadTask.mBookId), String.valueOf(downloadTask.mChapterId)});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowCount;
    }

}
