/*
 * Maps emoticon rows of the zyeditoremot table to EmotInfo objects and back through the BaseDao
 * hooks fromCursor, toContentValues, getFields and getTableName, all run against the shared
 * DBAdapter instance. The validity flag travels through the ext1 column: toContentValues writes
 * the int valid into it, fromCursor turns it back into 1 or 0, and queryAll filters on the same
 * column in SQL. queryAll, update and delete key rows by id and catch database errors, returning
 * an empty list, 0 or -1 instead of throwing.
 */
package com.dj.qinxian.emot;

import android.content.ContentValues;
import android.database.Cursor;

import com.dj.qinxian.db2.BaseDao;
import com.torbedor.iReader.DB.AbsDBAdapter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;

import java.util.ArrayList;

public class EmotDao extends BaseDao<EmotInfo> {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static EmotDao INSTANCE = new EmotDao();

    /**
     * These column names are shared by schema creation, the cursor mapping, the ContentValues
     * mapping and the raw SQL in queryAll, so renaming one changes all of those uses together.
     */
    public static final String COL_ID = "id";
    public static final String COL_PACK_ID = "pack_id";
    public static final String COL_NAME = "name";

    public static final String COL_SHOW_ORDER = "show_order";
    public static final String COL_STICKER_URL = "sticker_url";

    public static final String COL_STYLE = "style";
    public static final String COL_ROW = "row";
    public static final String COL_STICKER_STR = "sticker_str";
    public static final String COL_UPDATED_TIME = "updated_time";
    public static final String COL_EXT1 = "ext1";
    public static final String COL_EXT2 = "ext2";

    public static EmotDao getInstance() {
        return INSTANCE;
    }

    @Override
    protected EmotInfo fromCursor(Cursor cursor) {
        EmotInfo info = null;
        // Any exception while reading a column, such as a column missing from the cursor, is
        // printed and makes this return null; queryAll drops such rows.
        try {
            info = new EmotInfo();
            info.id = cursor.getInt(cursor.getColumnIndex(COL_ID));
            info.pack_id = cursor.getInt(cursor.getColumnIndex(COL_PACK_ID));
            info.name = cursor.getString(cursor.getColumnIndex(COL_NAME));
            info.order = cursor.getInt(cursor.getColumnIndex(COL_SHOW_ORDER));
            info.sticker_url = cursor.getString(cursor.getColumnIndex(COL_STICKER_URL));

            info.style = cursor.getInt(cursor.getColumnIndex(COL_STYLE));
            info.row = cursor.getInt(cursor.getColumnIndex(COL_ROW));
            info.sticker_str = cursor.getString(cursor.getColumnIndex(COL_STICKER_STR));
            info.updated_time = cursor.getLong(cursor.getColumnIndex(COL_UPDATED_TIME));
            // ext1 holds the validity flag: only "0" marks an entry as invalid
            String ext1 = cursor.getString(cursor.getColumnIndex(COL_EXT1));
            // The || binds looser than ?:, so the whole test picks between 1 and 0: ext1 null or
            // empty gives 1, "1" gives 1, and only "0" gives 0.
            info.valid = STR.isEmptyNull(ext1) || !"0".equals(ext1) ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return info;
    }

    @Override
    protected AbsDBAdapter getAdapter() {
        return DBAdapter.getInstance();
    }

    @Override
    public ArrayList<DBAdapter.Field> getFields() {
        ArrayList<DBAdapter.Field> fields = new ArrayList<DBAdapter.Field>();
        fields.add(new DBAdapter.Field(COL_ID, "integer primary key autoincrement"));
        fields.add(new DBAdapter.Field(COL_PACK_ID, "integer"));
        fields.add(new DBAdapter.Field(COL_NAME, "text"));
        fields.add(new DBAdapter.Field(COL_SHOW_ORDER, "integer"));
        fields.add(new DBAdapter.Field(COL_STICKER_URL, "text"));
        fields.add(new DBAdapter.Field(COL_STYLE, "integer"));
        fields.add(new DBAdapter.Field(COL_ROW, "integer"));
        fields.add(new DBAdapter.Field(COL_STICKER_STR, "text"));
        fields.add(new DBAdapter.Field(COL_UPDATED_TIME, "integer"));
        fields.add(new DBAdapter.Field(COL_EXT1, "text"));
        fields.add(new DBAdapter.Field(COL_EXT2, "text"));
        return fields;
    }

    /**
     * Returns the rows whose ext1 is null or not '0', the same rule fromCursor uses for valid.
     * They are sorted by pack, then show order within the pack, then id as tiebreaker. The table
     * name is written out literally and must match getTableName. An empty table or a failed query
     * gives an empty list, and a failure midway keeps the rows read so far.
     */
    public ArrayList<EmotInfo> queryAll() {
        ArrayList<EmotInfo> res = new ArrayList<>();
        String sql = "select * from " + "zyeditoremot"
                + " where " + COL_EXT1 + " is null or " + COL_EXT1 + "!='0' "
                + " order by " + COL_PACK_ID
                + ", " + COL_SHOW_ORDER
                + ", " + COL_ID;
        Cursor cursor = null;
        try {
            cursor = getAdapter().execRawQuery(sql);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    EmotInfo info = fromCursor(cursor);
                    if (info != null) {
                        res.add(info);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    @Override
    protected ContentValues toContentValues(EmotInfo entity) {
        ContentValues cv = new ContentValues();
        // The id is part of the values, so update writes back the same id it matches on.
        cv.put(COL_ID, entity.id);
        cv.put(COL_PACK_ID, entity.pack_id);
        cv.put(COL_NAME, entity.name);
        cv.put(COL_SHOW_ORDER, entity.order);
        cv.put(COL_STICKER_URL, entity.sticker_url);
        cv.put(COL_STYLE, entity.style);
        cv.put(COL_ROW, entity.row);
        cv.put(COL_STICKER_STR, entity.sticker_str);
        cv.put(COL_UPDATED_TIME, entity.updated_time);
        // valid is an int placed in a text column; SQLite's text affinity stores 0 as '0', which
        // both fromCursor and queryAll read as invalid.
        cv.put(COL_EXT1, entity.valid);
        return cv;
    }

    @Override
    public long delete(EmotInfo entity) {
        try {
            // Deletes by id only; any exception, including one from a null entity, returns -1
            // rather than a row count.
            return getAdapter().delete(getTableName(), COL_ID + "=?", new String[]{String.valueOf(entity.id)});
        } catch (Exception e) {
        }
        return -1;
    }

    @Override
    public long update(EmotInfo entity) {
        // A null entity and a failed update both return 0, so callers cannot tell them apart from
        // a zero result.
        if (entity == null) return 0;
        long ret = 0;
        try {
            ret = getAdapter().update(getTableName(), toContentValues(entity), COL_ID + "=?", new String[]{String.valueOf(entity.id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public String getTableName() {
        return "zyeditoremot";
    }
}
