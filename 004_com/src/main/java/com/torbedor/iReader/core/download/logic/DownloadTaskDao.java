/*
 * Singleton data-access object that stores DownloadTask rows in the batchdownload table of the
 * shared DBAdapter database. toContentValues and fromCursor map task fields to columns and back.
 * Update and delete match rows by book id plus chapter id, and getAllTasks rebuilds every stored
 * task. Each database call catches and prints exceptions, returning 0 or an empty list instead of
 * throwing.
 */
package com.torbedor.iReader.core.download.logic;

import android.content.ContentValues;
import android.database.Cursor;

import com.dj.muxiang.dao.AbstractDao;
import com.torbedor.iReader.DB.AbsDBAdapter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

public class DownloadTaskDao extends AbstractDao<DownloadTask> {

    public static final String TYPE = "type";

    public static final String BOOK_ID = "bookId";

    public static final String PROGRESS = "progress";

    public static final String FILE_SIZE = "fileSize";

    public static final String CHAPTER_NAME = "chapterName";

    public static final String CHAPTER_ID = "chapterId";

    public static final String BOOK_NAME = "bookName";

    public static final String TOKEN_FILE_PATH = "tokenFilePath";

    public static final String MEDIA_FILE_PATH = "mediaFilePath";

    public static final String MEDIA_URL = "mediaUrl";

    public static final String MEDIA_TOKEN = "mediaToken";

    public static final String STATUS = "status";

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static DownloadTaskDao instance = new DownloadTaskDao();

    public static DownloadTaskDao getInstance() {
        return instance;
    }

    @Override
    public String getTableName() {
        return "batchdownload";
    }

    public List<DownloadTask> getAllTasks() {

        List<DownloadTask> beans = new ArrayList<DownloadTask>();

        Cursor cursor = null;

        try {
            // No selection or ordering is given, so every row comes back in whatever order the
            // query yields.
            cursor = getDBAdapter().query(getTableName(), null, null, null, null,
                    null, null);
            if (null == cursor) {
                return beans;
            }

            if (cursor.moveToFirst()) {
                do {
                    // A row that fromCursor fails to read is added as null.
                    beans.add(fromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }

        return beans;
    }

    @Override
    protected ContentValues toContentValues(DownloadTask bean) {

        ContentValues values = new ContentValues();
        values.put(TYPE, bean.type);
        values.put(BOOK_ID, bean.mBookId);
        values.put(BOOK_NAME, bean.mBookName);
        values.put(CHAPTER_ID, bean.mChapterId);
        values.put(CHAPTER_NAME, bean.mChapterName);
        // Stores the numeric code, or -1 when mDownloadInfo is null, rather than the
        // DownloadStatus enum.
        values.put(STATUS, bean.getStatus());
        values.put(PROGRESS, bean.mProgress);
        values.put(MEDIA_FILE_PATH, bean.mMediaFilePath);
        values.put(MEDIA_URL, bean.mMediaUrl);
        values.put(MEDIA_TOKEN, bean.mMediaToken);
        values.put(TOKEN_FILE_PATH, bean.mTokenFilePath);
        values.put(FILE_SIZE, bean.mFileSize);
        return values;
    }

    @Override
    protected DownloadTask fromCursor(Cursor cursor) {
        DownloadTask bean = null;
        try {
            int type = cursor.getInt(cursor.getColumnIndex(TYPE));
            int bookId = cursor.getInt(cursor.getColumnIndex(BOOK_ID));
            String bookName = cursor.getString(cursor.getColumnIndex(BOOK_NAME));
            int chapterId = cursor.getInt(cursor.getColumnIndex(CHAPTER_ID));
            String chapterName = cursor.getString(cursor.getColumnIndex(CHAPTER_NAME));

            // Building the task recomputes the token and media paths from the provider; the stored
            // paths read just below then replace them.
            bean = new DownloadTask(bookId, bookName, chapterId, chapterName, type);
            // setStatus also sets mStatus from the stored code.
            bean.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS)));
            bean.mProgress = cursor.getInt(cursor.getColumnIndex(PROGRESS));
            bean.mMediaFilePath = cursor.getString(cursor.getColumnIndex(MEDIA_FILE_PATH));
            bean.mMediaUrl = cursor.getString(cursor.getColumnIndex(MEDIA_URL));
            bean.mMediaToken = cursor.getString(cursor.getColumnIndex(MEDIA_TOKEN));
            bean.mTokenFilePath = cursor.getString(cursor.getColumnIndex(TOKEN_FILE_PATH));
            bean.mFileSize = cursor.getLong(cursor.getColumnIndex(FILE_SIZE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    @Override
    protected AbsDBAdapter getDBAdapter() {
        return DBAdapter.getInstance();
    }

    @Override
    public ArrayList<DBAdapter.Field> getFields() {

        // The column names match the constants used by toContentValues and fromCursor. Every
        // column except the _id key is declared as text.
        ArrayList<DBAdapter.Field> fields = new ArrayList<DBAdapter.Field>();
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
    public long delete(DownloadTask bean) {

        long rowId = 0;

        try {
            // Matches on book id and chapter id passed as strings, so every row with that pair is
            // removed.
            rowId = getDBAdapter().delete(getTableName(), BOOK_ID + "=? AND " + CHAPTER_ID + "=?", new String[]{String.valueOf(bean.mBookId), String.valueOf(bean.mChapterId)});

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowId;

    }

    @Override
    public long update(DownloadTask bean) {

        // A null task updates nothing and returns 0.
        if (bean == null) {
            return 0;
        }
        long rowId = 0;

        try {
            // Rewrites every column of all rows with the same book and chapter id; when none
            // match, nothing is inserted.
            rowId = getDBAdapter().update(getTableName(), toContentValues(bean), BOOK_ID + "=? AND " + CHAPTER_ID + "=?",
                    new String[]{String.valueOf(bean.mBookId), String.valueOf(bean.mChapterId)});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowId;

    }

    public long updateAllStatus(int status) {
        ContentValues values = new ContentValues();
        values.put(STATUS, status);
        long rowId=0;

        try {
            // Sets the status on every row whose status is not -1, the code that
            // DownloadTask.setStatus maps to ERROR. For example, updateAllStatus(2) turns rows at
            // 1 and 3 into 2 but leaves rows at -1 as they are.
            rowId = getDBAdapter().update(getTableName(), values, STATUS+ " !=?",  new String[]{String.valueOf(-1)});
        }catch (Exception e){
            e.printStackTrace();
        }

        return rowId;

    }

    public long deleteAll() {

        long rowId=0;

        try {
            // Passes no where clause, so no row is filtered out.
            rowId = getDBAdapter().delete(getTableName(), null,null);
        }catch (Exception e){
            e.printStackTrace();
        }

        return rowId;

    }
}
