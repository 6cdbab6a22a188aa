/*
 * Stores per-chapter idea counts for books in the serverIdeaNum table of the separate idea
 * database. A HighLightPosition is reused as the row carrier: highLightType holds the book id,
 * startOffset the chapter id, paragraphId the group id, endOffset the count, and selected the
 * isPercent flag, stored as 0 when selected is true. query() turns rows into a nested map of
 * chapter to group to count, and the delete methods remove rows by book, book list, chapter set or
 * chapters outside a kept set. An index on (bookId, isPercent) supports the filters these queries
 * use.
 */
package com.dj.qinxian.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.DB.AbsDBAdapter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.idea.bean.HighLightPosition;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class ServerIdeaNumDao extends BaseDao<HighLightPosition> {

    public static final String BOOK_ID = "bookId";
    public static final String CHAPTER_ID = "chapterId";
    public static final String GROUP_ID = "groupid";
    public static final String IS_PERCENT = "isPercent";
    public static final String NUM = "num";
    public static final String EXT1 = "ext1";
    public static final String EXT2 = "ext2";

    public static final String TABLE_NAME = "serverIdeaNum";
    private static ServerIdeaNumDao instance = new ServerIdeaNumDao();

    public static ServerIdeaNumDao getInstance() {
        return instance;
    }

    @Override
    protected AbsDBAdapter getAdapter() {
        // Unlike ParagraphIdeaDao, this table lives in idea.db rather than the main database.
        return IdeaDbAdapter.getInstance();
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ArrayList<DBAdapter.Field> getFields() {
        ArrayList<DBAdapter.Field> fields = new ArrayList<DBAdapter.Field>();

        fields.add(new DBAdapter.Field("_id", "integer primary key autoincrement"));
        fields.add(new DBAdapter.Field(BOOK_ID, "integer"));
        fields.add(new DBAdapter.Field(CHAPTER_ID, "integer"));
        fields.add(new DBAdapter.Field(GROUP_ID, "DOUBLE(0, 17)"));
        fields.add(new DBAdapter.Field(IS_PERCENT, "integer"));
        fields.add(new DBAdapter.Field(NUM, "integer"));
        fields.add(new DBAdapter.Field(EXT1, "text"));
        fields.add(new DBAdapter.Field(EXT2, "text"));

        return fields;
    }

    @Override
    public String getExtraSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE INDEX IF NOT EXISTS ").append(getTableName()).append("_").append(BOOK_ID).append("_")
                .append(IS_PERCENT).append(" ON ").append(getTableName()).append("(").append(BOOK_ID).append(",")
                .append(IS_PERCENT).append(")");
        return sb.toString();
    }

    @Override
    public HighLightPosition fromCursor(Cursor cursor) {

        HighLightPosition highLightPos = new HighLightPosition();
        highLightPos.highLightType = cursor.getInt(1);
        highLightPos.startOffset = cursor.getInt(2);
        highLightPos.paragraphId = cursor.getDouble(3);
        // isPercent 0 maps back to selected true, the inverse of toContentValues().
        highLightPos.selected = cursor.getInt(4) == 0;
        highLightPos.endOffset = cursor.getInt(5);
        return highLightPos;
    }

    public ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> query(int bookId, boolean isPercent,
                                                                                Integer... chapters) {
        // Returns null for no chapters rather than an empty map.
        if (chapters == null || chapters.length == 0) {
            return null;
        }

        Cursor cursor = null;
        ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> map = null;

        StringBuffer chaptersBuffer = new StringBuffer();
        chaptersBuffer.append("(");

        for (int i = 0; i < chapters.length; i++) {
            chaptersBuffer.append(chapters[i]).append(",");
        }

        // Drops the trailing comma, so chapters {3, 4} becomes "(3,4)".
        chaptersBuffer.deleteCharAt(chaptersBuffer.length() - 1);
        chaptersBuffer.append(")");

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("select * from ").append(getTableName()).append(" where ").append(BOOK_ID).append(" = ")
                    .append(bookId).append(" and ").append(IS_PERCENT).append("=").append(isPercent ? 0 : 1)
                    .append(" and ").append(CHAPTER_ID).append(" in ").append(chaptersBuffer.toString())
                    .append(" order by ").append(CHAPTER_ID).append(",").append(GROUP_ID);
            cursor = getAdapter().rawQuery(sb.toString(), null);
            int oldStart = -1;
            double oldPragaph = -1;
            // The map is created only after the query succeeds, so a failing rawQuery returns
            // null, while a failure during iteration returns the rows read so far.
            map = new ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>>();
            ConcurrentHashMap<Double, Integer> section = null;
            // Rows arrive sorted by chapter then group, so a change in chapter id starts a new
            // inner map and a repeated group id within a chapter keeps only its first row.
            // Example: rows (chapter 3, group 1.0, num 5), (3, 1.0, 7), (4, 2.5, 1) give {3: {1.0:
            // 5}, 4: {2.5: 1}}.
            while (cursor.moveToNext()) {
                HighLightPosition highLightPos = fromCursor(cursor);
                if (oldStart != highLightPos.startOffset) {
                    oldStart = highLightPos.startOffset;
                    // Resetting the group marker makes the first group of each new chapter always
                    // get recorded.
                    oldPragaph = -1;
                    section = new ConcurrentHashMap<Double, Integer>();
                    map.put(highLightPos.startOffset, section);
                }
                if (oldPragaph != highLightPos.paragraphId) {
                    oldPragaph = highLightPos.paragraphId;
                    section.put(highLightPos.paragraphId, highLightPos.endOffset);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return map;
    }

    /**
     * Removes every row of the book, regardless of chapter or isPercent.
     */
    public void delete(int bookId) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("delete from ").append(getTableName()).append(" where ").append(BOOK_ID).append("=")
                    .append(bookId);
            getAdapter().execSQL(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ids is placed verbatim inside "bookId in (...)", so it must already be a SQL list of book
     * ids; an empty or null value does nothing.
     */
    public void delete(String ids) {
        if (TextUtils.isEmpty(ids))
            return;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("delete from ").append(getTableName()).append(" where ").append(BOOK_ID).append(" in (")
                    .append(ids).append(")");
            getAdapter().execSQL(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the same row set that query() with the same arguments would read.
     */
    public void delete(int bookId, boolean isPercent, Integer... chapters) {
        if (chapters == null || chapters.length == 0) {
            return;
        }

        StringBuffer chaptersBuffer = new StringBuffer();
        chaptersBuffer.append("(");

        for (int i = 0; i < chapters.length; i++) {
            chaptersBuffer.append(chapters[i]).append(",");
        }

        chaptersBuffer.deleteCharAt(chaptersBuffer.length() - 1);
        chaptersBuffer.append(")");

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("delete from ").append(getTableName()).append(" where ").append(BOOK_ID).append("=")
                    .append(bookId).append(" and ").append(IS_PERCENT).append("=").append(isPercent ? 0 : 1)
                    .append(" and ").append(CHAPTER_ID).append(" in ").append(chaptersBuffer.toString());
            getAdapter().execSQL(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the book's rows for any chapter not listed, keeping only the given chapters; null
     * entries are skipped and an empty or null list does nothing. Example: chapters [1, null, 5]
     * gives "chapterId not in (1,5)".
     */
    public void deleteChaptersNotIn(int bookId, ArrayList<Integer> chapters) {
        if (chapters == null || chapters.size() == 0)
            return;

        StringBuffer chaptersBuffer = new StringBuffer();
        chaptersBuffer.append("(");

        for (int i = 0; i < chapters.size(); i++) {
            Integer chapterId = chapters.get(i);
            if (chapterId != null) {
                chaptersBuffer.append(chapterId).append(",");
            }
        }

        chaptersBuffer.deleteCharAt(chaptersBuffer.length() - 1);
        chaptersBuffer.append(")");

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("delete from ").append(getTableName()).append(" where ").append(BOOK_ID).append("=")
                    .append(bookId).append(" and ").append(CHAPTER_ID).append(" not in ").append(chaptersBuffer.toString());
            getAdapter().execSQL(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ContentValues toContentValues(HighLightPosition object) {

        ContentValues values = new ContentValues();
        values.put(BOOK_ID, object.highLightType);
        values.put(CHAPTER_ID, object.startOffset);
        values.put(GROUP_ID, object.paragraphId);
        values.put(NUM, object.endOffset);
        // selected true is stored as 0, the same encoding query() uses when isPercent is true.
        values.put(IS_PERCENT, object.selected ? 0 : 1);

        return values;
    }

    @Override
    public long insert(HighLightPosition object) {

        // Returns the new row id, or -1 when the insert throws.
        long result = -1;
        try {
            result = getAdapter().insert(getTableName(), null, toContentValues(object));
        } catch (Exception e) {
            result = -1;
        }
        return result;
    }

    @Override
    public long delete(HighLightPosition object) {

        return 0;
    }

    @Override
    public long update(HighLightPosition object) {

        return 0;
    }

}
