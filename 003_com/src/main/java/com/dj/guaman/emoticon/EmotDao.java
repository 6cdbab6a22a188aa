/*
 * Stores emoticon entries (EmotInfo) in the SQLite table "zyeditoremot" through the shared
 * DBAdapter, supplying the column schema, the row-to-object and object-to-row mappings, and delete
 * and update keyed by id. The EXT1 column carries each entry's valid flag. toContentValues writes
 * it, cursorToEntity turns it back into 0 or 1, and queryAll's WHERE clause applies the same rule
 * so it returns only valid entries, grouped by pack and sorted within each pack.
 */
package com.dj.guaman.emoticon;

import android.content.ContentValues;
import android.database.Cursor;

import com.dj.guaman.dao.BaseDao;
import com.torbedor.iReader.DB.AbsDBAdapter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;

import java.util.ArrayList;

public class EmotDao extends BaseDao<EmotInfo> {

    public static final String ID = "id";
    public static final String PACK_ID = "pack_id";
    public static final String NAME = "name";
    public static final String STYLE = "style";
    public static final String ROW = "row";
    public static final String SHOW_ORDER = "show_order";
    public static final String UPDATED_TIME = "updated_time";
    public static final String STICKER_URL = "sticker_url";
    public static final String STICKER_STR = "sticker_str";
    public static final String EXT1 = "ext1";
    public static final String EXT2 = "ext2";

    /**
     * Created eagerly when the class loads, so getInstance always hands back this one object.
     */
    private static EmotDao INSTANCE = new EmotDao();

    public static EmotDao getInstance() {
        return INSTANCE;
    }

    @Override
    public ArrayList<DBAdapter.Field> getFields() {
        ArrayList<DBAdapter.Field> fields = new ArrayList<>();
        // Column order here need not match the constants or the mappings, because cursorToEntity
        // looks each column up by name.
        fields.add(new DBAdapter.Field(ID, "integer primary key autoincrement"));
        fields.add(new DBAdapter.Field(PACK_ID, "integer"));
        fields.add(new DBAdapter.Field(NAME, "text"));
        fields.add(new DBAdapter.Field(SHOW_ORDER, "integer"));
        fields.add(new DBAdapter.Field(STICKER_URL, "text"));
        fields.add(new DBAdapter.Field(STYLE, "integer"));
        fields.add(new DBAdapter.Field(ROW, "integer"));
        fields.add(new DBAdapter.Field(STICKER_STR, "text"));
        fields.add(new DBAdapter.Field(UPDATED_TIME, "integer"));
        fields.add(new DBAdapter.Field(EXT1, "text"));
        fields.add(new DBAdapter.Field(EXT2, "text"));
        return fields;
    }

    @Override
    protected AbsDBAdapter getDatabase() {
        return DBAdapter.getInstance();
    }

    @Override
    public String getTableName() {
        return "zyeditoremot";
    }

    @Override
    protected EmotInfo cursorToEntity(Cursor cursor) {
        try {
            EmotInfo entity = new EmotInfo();
            // Any exception while reading, such as a column the cursor lacks, is caught below and
            // yields null, which queryAll skips.
            entity.id = cursor.getInt(cursor.getColumnIndex(ID));
            entity.pack_id = cursor.getInt(cursor.getColumnIndex(PACK_ID));
            entity.name = cursor.getString(cursor.getColumnIndex(NAME));
            entity.order = cursor.getInt(cursor.getColumnIndex(SHOW_ORDER));
            entity.sticker_url = cursor.getString(cursor.getColumnIndex(STICKER_URL));
            entity.style = cursor.getInt(cursor.getColumnIndex(STYLE));
            entity.row = cursor.getInt(cursor.getColumnIndex(ROW));
            entity.sticker_str = cursor.getString(cursor.getColumnIndex(STICKER_STR));
            entity.updated_time = cursor.getLong(cursor.getColumnIndex(UPDATED_TIME));
            String valid = cursor.getString(cursor.getColumnIndex(EXT1));
            // Only the exact string "0" marks an entry invalid: null, "" or "1" give valid 1, and
            // "0" gives valid 0. This mirrors queryAll's filter, so every row it returns maps to
            // valid 1.
            if (STR.isEmptyNull(valid) || !"0".equals(valid)) {
                entity.valid = 1;
            } else {
                entity.valid = 0;
            }
            return entity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected ContentValues toContentValues(EmotInfo entity) {
        ContentValues values = new ContentValues();
        // The id is written too, so update writes the row's own id back into it; EXT2 is not
        // written by this mapping.
        values.put(ID, entity.id);
        values.put(PACK_ID, entity.pack_id);
        values.put(NAME, entity.name);
        values.put(SHOW_ORDER, entity.order);
        values.put(STICKER_URL, entity.sticker_url);
        values.put(STYLE, entity.style);
        values.put(ROW, entity.row);
        values.put(STICKER_STR, entity.sticker_str);
        values.put(UPDATED_TIME, entity.updated_time);
        // An int goes into a text column, and SQLite's text affinity stores 0 as '0', which is the
        // value queryAll and cursorToEntity compare against.
        values.put(EXT1, entity.valid);
        return values;
    }

    public ArrayList<EmotInfo> queryAll() {
        ArrayList<EmotInfo> list = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        // Keeps rows whose EXT1 is NULL or anything but '0'. Ordering by pack_id, then show_order,
        // with id as the last tie-breaker, gives a fixed sequence even when two entries share a
        // show order.
        sb.append("select * from ")
                .append(getTableName())
                .append(" where ").append(EXT1).append(" is null or ")
                .append(EXT1).append("!='0' ")
                .append(" order by ")
                .append(PACK_ID).append(", ")
                .append(SHOW_ORDER).append(", ")
                .append(ID);
        Cursor cursor = null;
        try {
            cursor = getDatabase().execRawQuery(sb.toString());
            // A null cursor, an empty result or any exception leaves the list empty, so callers
            // get a list rather than null; finally closes the cursor on every path.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    EmotInfo entity = cursorToEntity(cursor);
                    if (entity != null) {
                        list.add(entity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public long delete(EmotInfo entity) {
        try {
            // Matches by id only; a null entity or any database exception returns -1 instead of
            // throwing.
            return getDatabase().delete(getTableName(), "id=?", new String[]{String.valueOf(entity.id)});
        } catch (Exception e) {
            //ignore
        }
        return -1;
    }

    @Override
    public long update(EmotInfo bean) {
        // A null bean and a caught exception both return 0; otherwise the adapter's update result
        // is passed through.
        if (bean != null) {
            try {
                ContentValues contentValues = toContentValues(bean);
                return getDatabase().update(getTableName(), contentValues, "id=?", new String[]{String.valueOf(bean.id)});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
}
