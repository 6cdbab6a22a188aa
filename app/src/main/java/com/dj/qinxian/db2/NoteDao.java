/*
 * Stores the paragraphs whose notes wait to be sent as rows of the "note" table, through BaseDao.
 * This class supplies the table name, columns and extra index, and converts between rows and
 * ParagraphIdeaBean. The unique index over book, chapter and paragraph keeps each paragraph to one
 * row. Deleting by bean clears a whole chapter at once, and queryChapters lists the book's waiting
 * chapters.
 */
package com.dj.qinxian.db2;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.DB.AbsDBAdapter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

/**
 * The user's public notes that changed and wait to be sent to the idea server, one row a paragraph
 * (idea.db): the book's store id, the chapter and the paragraph. A row is removed once the
 * chapter's notes are sent.
 */
public class NoteDao extends BaseDao<ParagraphIdeaBean> {

    public static final String BOOK_ID = "bookId";
    public static final String CHAPTER_ID = "chapterId";
    /**
     * Holds the bean's paragraphId, despite the column name.
     */
    public static final String GROUP_ID = "groupid";

    public static final String TABLE_NAME = "note";
    private static NoteDao instance = new NoteDao();

    public static NoteDao getInstance() {
        return instance;
    }

    @Override
    protected AbsDBAdapter getAdapter() {
        // The rows live in IdeaDbAdapter's database, not in DBAdapter's.
        return IdeaDbAdapter.getInstance();
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ArrayList<DBAdapter.Field> getFields() {
        ArrayList<DBAdapter.Field> fields = new ArrayList<DBAdapter.Field>();
        fields.add(new DBAdapter.Field(ID_COLUMN, PRIMARY_KEY_TYPE));
        fields.add(new DBAdapter.Field(BOOK_ID, "integer"));
        fields.add(new DBAdapter.Field(CHAPTER_ID, "integer"));
        // In SQLite a type name containing "DOUB" gets REAL affinity, so the fractional paragraph
        // ids are kept as given.
        fields.add(new DBAdapter.Field(GROUP_ID, "DOUBLE(0, 17)"));
        return fields;
    }

    @Override
    public String getExtraSql() {
        // IF NOT EXISTS lets the statement run again safely; the index makes a second insert of
        // the same paragraph fail instead of adding a row.
        return "CREATE UNIQUE INDEX IF NOT EXISTS " + TABLE_NAME + "_mark ON " + TABLE_NAME + "(" + BOOK_ID + ","
                + CHAPTER_ID + "," + GROUP_ID + ")";
    }

    @Override
    protected ContentValues toContentValues(ParagraphIdeaBean bean) {
        ContentValues values = new ContentValues();
        values.put(BOOK_ID, bean.bookId);
        values.put(CHAPTER_ID, bean.chapterId);
        values.put(GROUP_ID, bean.paragraphId);
        return values;
    }

    @Override
    protected ParagraphIdeaBean fromCursor(Cursor cursor) {
        ParagraphIdeaBean bean = new ParagraphIdeaBean();
        bean.bookId = cursor.getInt(cursor.getColumnIndex(BOOK_ID));
        bean.chapterId = cursor.getInt(cursor.getColumnIndex(CHAPTER_ID));
        bean.paragraphId = cursor.getDouble(cursor.getColumnIndex(GROUP_ID));
        return bean;
    }

    /** A paragraph already marked stays one row. */
    @Override
    public long insert(ParagraphIdeaBean bean) {
        // Any exception from the insert, such as one from the unique index, is turned into -1, so
        // callers see failure as -1 rather than a throw.
        try {
            return getAdapter().insert(getTableName(), null, toContentValues(bean));
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public long update(ParagraphIdeaBean bean) {
        return 0;
    }

    @Override
    public long delete(ParagraphIdeaBean bean) {
        // The bean's paragraphId is not used: bean (book 5, chapter 3, paragraph 2.0) removes
        // every row of book 5, chapter 3.
        return delete(BOOK_ID + "=? and " + CHAPTER_ID + "=?",
                new String[]{String.valueOf(bean.bookId), String.valueOf(bean.chapterId)});
    }

    /** All the book's notes (the book is deleted). */
    public long delete(int bookId) {
        return delete(BOOK_ID + "=?", new String[]{String.valueOf(bookId)});
    }

    /** The chapters of the book whose notes wait to be sent. */
    public ArrayList<Integer> queryChapters(int bookId) {
        ArrayList<Integer> chapters = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Grouping and ordering by chapter give each chapter once, lowest first; the single
            // selected column is read at index 0.
            cursor = getAdapter().query(getTableName(), new String[]{CHAPTER_ID}, BOOK_ID + "=?",
                    new String[]{String.valueOf(bookId)}, CHAPTER_ID, null, CHAPTER_ID);
            while (cursor.moveToNext()) {
                chapters.add(cursor.getInt(0));
            }
        } catch (Exception e) {
            // On a failure the chapters read so far are returned, possibly none.
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return chapters;
    }
}
