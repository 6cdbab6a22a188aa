/*
 * Maps emoticon pack rows of the zyeditorpack table to EmotPackInfo objects and back through the
 * BaseDao hooks, using the shared DBAdapter instance. getFields defines the schema, fromCursor and
 * toContentValues convert each column by hand, and queryAll, update and delete act on that table
 * with id as the key. Unlike the emoticon table there is no validity filter, so queryAll returns
 * every pack in display order. Database errors are printed or ignored and turn into an empty list,
 * 0 or -1.
 */
package com.dj.qinxian.emot;

import android.content.ContentValues;
import android.database.Cursor;

import com.dj.qinxian.db2.BaseDao;
import com.torbedor.iReader.DB.AbsDBAdapter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;

import java.util.ArrayList;

public class EmotPackDao extends BaseDao<EmotPackInfo> {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static EmotPackDao INSTANCE = new EmotPackDao();

    /**
     * These column names are shared by the schema, both mappings and the ORDER BY in queryAll.
     */
    public static final String COL_ID = "id";
    public static final String COL_NAME = "name";
    public static final String COL_SUPPORT_ENTRACE = "support_entrace";
    public static final String COL_AMOUNT = "amount";
    public static final String COL_BASE_PRICE = "base_price";
    public static final String COL_TYPE = "type";
    public static final String COL_PACK_URL = "pack_url";
    public static final String COL_ICON = "icon";
    public static final String COL_DESC1 = "desc1";
    public static final String COL_DESC2 = "desc2";
    public static final String COL_IS_FREE = "is_free";
    public static final String COL_UPDATED_TIME = "updated_time";
    public static final String COL_SHOW_WIDTH = "show_width";
    public static final String COL_SHOW_HEIGHT = "show_height";
    public static final String COL_EDIT_WIDTH = "edit_width";
    public static final String COL_EDIT_HEIGHT = "edit_height";
    public static final String COL_OWN = "own";
    /**
     * The constant is named for a column but the stored column and the EmotPackInfo field are both
     * called col.
     */
    public static final String COL_COLUMN = "col";
    public static final String COL_ROW = "row";
    public static final String COL_SHOW_ORDER = "show_order";
    public static final String COL_EXT1 = "ext1";
    public static final String COL_EXT2 = "ext2";


    public static EmotPackDao getInstance() {
        return INSTANCE;
    }

    @Override
    protected EmotPackInfo fromCursor(Cursor cursor) {
        EmotPackInfo info = null;
        // Each column is looked up by name, so the order of the select list does not matter; any
        // exception while reading is printed and makes this return null, which queryAll skips.
        try {
            info = new EmotPackInfo();
            info.id = cursor.getInt(cursor.getColumnIndex(COL_ID));
            info.name = cursor.getString(cursor.getColumnIndex(COL_NAME));
            info.support_entrace = cursor.getString(cursor.getColumnIndex(COL_SUPPORT_ENTRACE));
            info.type = cursor.getInt(cursor.getColumnIndex(COL_TYPE));
            info.pack_url = cursor.getString(cursor.getColumnIndex(COL_PACK_URL));
            info.show_width = cursor.getInt(cursor.getColumnIndex(COL_SHOW_WIDTH));
            info.show_height = cursor.getInt(cursor.getColumnIndex(COL_SHOW_HEIGHT));
            info.edit_width = cursor.getInt(cursor.getColumnIndex(COL_EDIT_WIDTH));
            info.edit_height = cursor.getInt(cursor.getColumnIndex(COL_EDIT_HEIGHT));
            info.row = cursor.getInt(cursor.getColumnIndex(COL_ROW));
            info.col = cursor.getInt(cursor.getColumnIndex(COL_COLUMN));
            info.order = cursor.getInt(cursor.getColumnIndex(COL_SHOW_ORDER));
            info.icon = cursor.getString(cursor.getColumnIndex(COL_ICON));
            info.desc1 = cursor.getString(cursor.getColumnIndex(COL_DESC1));
            info.desc2 = cursor.getString(cursor.getColumnIndex(COL_DESC2));
            // Price and amount are kept as strings both here and in the schema, so no numeric
            // conversion happens on read.
            info.base_price = cursor.getString(cursor.getColumnIndex(COL_BASE_PRICE));
            info.amount = cursor.getString(cursor.getColumnIndex(COL_AMOUNT));
            info.is_free = cursor.getInt(cursor.getColumnIndex(COL_IS_FREE));
            info.own = cursor.getInt(cursor.getColumnIndex(COL_OWN));
            // updated_time is read with getLong, so values beyond the int range come back intact.
            info.updated_time = cursor.getLong(cursor.getColumnIndex(COL_UPDATED_TIME));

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
        fields.add(new DBAdapter.Field(COL_NAME, "text"));
        fields.add(new DBAdapter.Field(COL_SUPPORT_ENTRACE, "text"));
        fields.add(new DBAdapter.Field(COL_TYPE, "text"));
        fields.add(new DBAdapter.Field(COL_PACK_URL, "text"));
        fields.add(new DBAdapter.Field(COL_SHOW_WIDTH, "integer"));
        fields.add(new DBAdapter.Field(COL_SHOW_HEIGHT, "integer"));
        fields.add(new DBAdapter.Field(COL_EDIT_WIDTH, "integer"));
        fields.add(new DBAdapter.Field(COL_EDIT_HEIGHT, "integer"));
        fields.add(new DBAdapter.Field(COL_ROW, "integer"));
        fields.add(new DBAdapter.Field(COL_COLUMN, "integer"));
        fields.add(new DBAdapter.Field(COL_SHOW_ORDER, "integer"));
        fields.add(new DBAdapter.Field(COL_ICON, "text"));
        fields.add(new DBAdapter.Field(COL_DESC1, "text"));
        fields.add(new DBAdapter.Field(COL_DESC2, "text"));
        fields.add(new DBAdapter.Field(COL_BASE_PRICE, "text"));
        fields.add(new DBAdapter.Field(COL_AMOUNT, "text"));
        fields.add(new DBAdapter.Field(COL_IS_FREE, "integer"));
        fields.add(new DBAdapter.Field(COL_OWN, "integer"));
        fields.add(new DBAdapter.Field(COL_UPDATED_TIME, "integer"));
        fields.add(new DBAdapter.Field(COL_EXT1, "text"));
        fields.add(new DBAdapter.Field(COL_EXT2, "text"));
        return fields;
    }

    /**
     * Returns every pack ordered by show_order with id breaking ties. For example, orders 2, 1, 1
     * on ids 5, 7, 3 come back as ids 3, 7, 5. The table name is repeated literally and must match
     * getTableName. An empty table or a failed query gives an empty list, and a failure midway
     * keeps the packs read so far.
     */
    public ArrayList<EmotPackInfo> queryAll() {
        ArrayList<EmotPackInfo> res = new ArrayList<>();
        String sql = "select * from " + "zyeditorpack" +
                " order by " + COL_SHOW_ORDER +" , "+ COL_ID;
        Cursor cursor = null;
        try {
            cursor = getAdapter().execRawQuery(sql);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    EmotPackInfo info = fromCursor(cursor);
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
    protected ContentValues toContentValues(EmotPackInfo entity) {
        ContentValues cv = new ContentValues();
        // The id is part of the values, so update writes back the same id it matches on.
        cv.put(COL_ID, entity.id);
        cv.put(COL_NAME, entity.name);
        cv.put(COL_SUPPORT_ENTRACE, entity.support_entrace);
        cv.put(COL_TYPE, entity.type);
        cv.put(COL_PACK_URL, entity.pack_url);
        cv.put(COL_SHOW_WIDTH, entity.show_width);
        cv.put(COL_SHOW_HEIGHT, entity.show_height);
        cv.put(COL_EDIT_WIDTH, entity.edit_width);
        cv.put(COL_EDIT_HEIGHT, entity.edit_height);
        cv.put(COL_ROW, entity.row);
        cv.put(COL_COLUMN, entity.col);
        cv.put(COL_SHOW_ORDER, entity.order);
        cv.put(COL_ICON, entity.icon);
        cv.put(COL_DESC1, entity.desc1);
        cv.put(COL_DESC2, entity.desc2);
        cv.put(COL_BASE_PRICE, entity.base_price);
        cv.put(COL_AMOUNT, entity.amount);
        cv.put(COL_IS_FREE, entity.is_free);
        cv.put(COL_OWN, entity.own);
        cv.put(COL_UPDATED_TIME, entity.updated_time);
        return cv;
    }

    @Override
    public long delete(EmotPackInfo entity) {
        try {
            // Deletes by id only; any exception, including one from a null entity, returns -1
            // rather than a row count.
            return getAdapter().delete(getTableName(), COL_ID + "=?", new String[]{String.valueOf(entity.id)});
        } catch (Exception e) {
        }
        return -1;
    }

    @Override
    public long update(EmotPackInfo entity) {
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
        // Must stay equal to the literal table name in queryAll.
        return "zyeditorpack";
    }
}
