/*
 * Maps paragraph ideas to rows of the paragrahIdea table in the main database obtained from
 * DBAdapter. getFields() gives the column names and SQL types, toContentValues() and fromCursor()
 * convert between a ParagraphIdeaBean and a row, and lookups, updates and deletes are all keyed on
 * the noteid column rather than on the autoincrement ideaid key. The bean's floor value is carried
 * in the ext2 column. All methods catch their own exceptions and report failure through a null or
 * sentinel return value.
 */
package com.dj.qinxian.db2;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.DB.AbsDBAdapter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

public class ParagraphIdeaDao extends BaseDao<ParagraphIdeaBean> {

    public static final String BOOK_ID = "ideaBookId";
    public static final String CHAPTER_ID = "chapterId";
    public static final String IDEA_ID = "ideaid";
    public static final String NOTE_ID = "noteid";
    public static final String PARAGRAPH_ID = "paragraphId";
    public static final String PARAGRAPH_OFFSET = "paragraphOffset";
    public static final String CHAPTER_NAME = "chapterName";
    public static final String VERSION = "version";
    public static final String NOTES_TYPE = "notesType";
    public static final String EXT2 = "ext2";
    public static final String EXT3 = "ext3";

    public static final String TABLE_NAME = "paragrahIdea";
    /**
     * Created eagerly when the class loads, so getInstance() needs no locking.
     */
    private static ParagraphIdeaDao instance = new ParagraphIdeaDao();

    public static ParagraphIdeaDao getInstance() {
        return instance;
    }

    @Override
    protected AbsDBAdapter getAdapter() {
        return DBAdapter.getInstance();
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ArrayList<DBAdapter.Field> getFields() {
        ArrayList<DBAdapter.Field> fields = new ArrayList<DBAdapter.Field>();

        // ideaid is generated by the database and is never set by toContentValues().
        fields.add(new DBAdapter.Field(IDEA_ID, "integer primary key autoincrement"));
        fields.add(new DBAdapter.Field(NOTE_ID, "integer"));
        fields.add(new DBAdapter.Field(CHAPTER_ID, "integer"));
        fields.add(new DBAdapter.Field(CHAPTER_NAME, "text"));
        fields.add(new DBAdapter.Field(PARAGRAPH_ID, "integer"));
        fields.add(new DBAdapter.Field(PARAGRAPH_OFFSET, "integer"));
        fields.add(new DBAdapter.Field(NOTES_TYPE, "integer"));
        fields.add(new DBAdapter.Field(BOOK_ID, "text"));
        fields.add(new DBAdapter.Field(VERSION, "integer"));
        fields.add(new DBAdapter.Field(EXT2, "text"));
        fields.add(new DBAdapter.Field(EXT3, "text"));

        return fields;
    }

    /**
     * Returns the first row whose noteid equals the given value, or null when none matches or the
     * query throws; the exception is discarded and the cursor is closed in every case.
     */
    public ParagraphIdeaBean findByNoteId(long _noteId) {
        ParagraphIdeaBean bean = null;
        Cursor cursor = null;
        try {
            cursor = getAdapter().query(getTableName(), null, NOTE_ID + "=?", new String[]{String.valueOf(_noteId)},
                    null, null, null);
            if (cursor.moveToFirst()) {
                bean = fromCursor(cursor);
            }
        } catch (Exception e) {
        } finally {
            Util.close(cursor);
        }

        return bean;
    }

    @Override
    public ParagraphIdeaBean fromCursor(Cursor cursor) {
        try {
            ParagraphIdeaBean ideaBean = new ParagraphIdeaBean();

            // bookId comes from a text column but is read as an int.
            ideaBean.bookId = cursor.getInt(cursor.getColumnIndex(BOOK_ID));
            ideaBean.notesId = cursor.getLong(cursor.getColumnIndex(NOTE_ID));
            ideaBean.noteType = cursor.getInt(cursor.getColumnIndex(NOTES_TYPE));
            ideaBean.chapterId = cursor.getInt(cursor.getColumnIndex(CHAPTER_ID));
            ideaBean.chapterName = cursor.getString(cursor.getColumnIndex(CHAPTER_NAME));
            // paragraphId is read as a double from a column declared integer.
            ideaBean.paragraphId = cursor.getDouble(cursor.getColumnIndex(PARAGRAPH_ID));
            ideaBean.paragraphOffset = cursor.getInt(cursor.getColumnIndex(PARAGRAPH_OFFSET));
            ideaBean.versionId = cursor.getInt(cursor.getColumnIndex(VERSION));
            // floor is stored in the generic text column ext2 and read back as an int.
            ideaBean.floor = cursor.getInt(cursor.getColumnIndex(EXT2));
            LOG.I("ParagraphIdeaBean", "ParagraphIdeaBean idea.floor:" + ideaBean.floor);
            return ideaBean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public ContentValues toContentValues(ParagraphIdeaBean object) {

        ContentValues values = new ContentValues();

        values.put(BOOK_ID, object.bookId);
        values.put(NOTE_ID, object.notesId);
        values.put(NOTES_TYPE, object.noteType);
        values.put(CHAPTER_ID, object.chapterId);
        values.put(CHAPTER_NAME, object.chapterName);
        values.put(PARAGRAPH_ID, object.paragraphId);
        values.put(PARAGRAPH_OFFSET, object.paragraphOffset);
        values.put(VERSION, object.versionId);
        values.put(EXT2, object.floor);

        return values;
    }

    @Override
    public long delete(ParagraphIdeaBean object) {

        long result = -1;
        try {
            result = getAdapter().delete(getTableName(), NOTE_ID + "=?", new String[]{String.valueOf(object.notesId)});
        } catch (Exception e) {
            result = -1;
        }
        return result;
    }

    @Override
    public long update(ParagraphIdeaBean object) {
        // Stays 0 for a null bean or a failed update, so 0 means nothing was changed either way.
        long result = 0;
        if (object == null)
            return result;
        try {
            result = getAdapter().update(getTableName(), toContentValues(object), NOTE_ID + "=?",
                    new String[]{String.valueOf(object.notesId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
