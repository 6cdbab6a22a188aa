/*
 * Stores emoticon packs (EmotPackInfo) in the SQLite table "zyeditorpack" through the shared
 * DBAdapter, in the same shape as the emoticon entry DAO. It supplies a column schema, name-based
 * row-to-object and object-to-row mappings, a full ordered read, and delete and update keyed by
 * id. Each pack carries display sizes for showing and editing, a row and column grid, an order, an
 * icon and descriptions, and price, ownership and free flags. No column filters the read, so
 * queryAll returns every pack; EXT1 and EXT2 are created in the schema but neither mapping reads
 * or writes them.
 */
package com.dj.guaman.emoticon;

import android.content.ContentValues;
import android.database.Cursor;

import com.dj.guaman.dao.BaseDao;
import com.torbedor.iReader.DB.AbsDBAdapter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;

import java.util.ArrayList;

public class EmotPackDao extends BaseDao<EmotPackInfo> {

    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String PACK_URL = "pack_url";
    public static final String SHOW_WIDTH = "show_width";
    public static final String SHOW_HEIGHT = "show_height";
    public static final String EDIT_WIDTH = "edit_width";
    public static final String EDIT_HEIGHT = "edit_height";
    public static final String ROW = "row";
    public static final String COL = "col";
    public static final String UPDATED_TIME = "updated_time";
    public static final String BASE_PRICE = "base_price";
    public static final String IS_FREE = "is_free";
    public static final String ICON = "icon";

    public static final String DESC1 = "desc1";
    public static final String DESC2 = "desc2";
    public static final String TYPE = "type";

    /**
     * Changing any of these strings changes the column name used by the schema, the mappings and
     * the queries at once.
     */
    public static final String SUPPORT_ENTRACE = "support_entrace";

    public static final String OWN = "own";
    public static final String SHOW_ORDER = "show_order";
    public static final String AMOUNT = "amount";

    public static final String EXT1 = "ext1";
    public static final String EXT2 = "ext2";

    /**
     * Eager singleton; every caller shares this instance.
     */
    private static EmotPackDao INSTANCE = new EmotPackDao();

    public static EmotPackDao getInstance() {
        return INSTANCE;
    }

    @Override
    public ArrayList<DBAdapter.Field> getFields() {
        ArrayList<DBAdapter.Field> fields = new ArrayList<>();
        fields.add(new DBAdapter.Field(ID, "integer primary key autoincrement"));
        fields.add(new DBAdapter.Field(NAME, "text"));
        fields.add(new DBAdapter.Field(SUPPORT_ENTRACE, "text"));
        // TYPE is declared text, yet cursorToEntity reads it with getInt and toContentValues
        // writes an int. SQLite stores the number as text, so 3 becomes '3', and getInt parses it
        // back to 3.
        fields.add(new DBAdapter.Field(TYPE, "text"));
        fields.add(new DBAdapter.Field(PACK_URL, "text"));
        fields.add(new DBAdapter.Field(SHOW_WIDTH, "integer"));
        fields.add(new DBAdapter.Field(SHOW_HEIGHT, "integer"));
        fields.add(new DBAdapter.Field(EDIT_WIDTH, "integer"));
        fields.add(new DBAdapter.Field(EDIT_HEIGHT, "integer"));
        fields.add(new DBAdapter.Field(ROW, "integer"));
        fields.add(new DBAdapter.Field(COL, "integer"));
        fields.add(new DBAdapter.Field(SHOW_ORDER, "integer"));
        fields.add(new DBAdapter.Field(ICON, "text"));

        fields.add(new DBAdapter.Field(DESC1, "text"));
        fields.add(new DBAdapter.Field(DESC2, "text"));

        // Price and amount are text columns mapped as strings, so this DAO does no numeric
        // conversion on them.
        fields.add(new DBAdapter.Field(BASE_PRICE, "text"));
        fields.add(new DBAdapter.Field(AMOUNT, "text"));
        // IS_FREE and OWN are integer flags copied as they are; the DAO puts no constraint on
        // their values.
        fields.add(new DBAdapter.Field(IS_FREE, "integer"));
        fields.add(new DBAdapter.Field(OWN, "integer"));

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
        return "zyeditorpack";
    }

    @Override
    protected EmotPackInfo cursorToEntity(Cursor cursor) {
        try {
            EmotPackInfo entity = new EmotPackInfo();
            // Each value is looked up by column name, so the schema's column order does not
            // matter. Any exception, such as a column the cursor lacks, is caught and returns
            // null, which queryAll drops.
            entity.id = cursor.getInt(cursor.getColumnIndex(ID));
            entity.name = cursor.getString(cursor.getColumnIndex(NAME));
            entity.support_entrace = cursor.getString(cursor.getColumnIndex(SUPPORT_ENTRACE));
            entity.type = cursor.getInt(cursor.getColumnIndex(TYPE));
            entity.pack_url = cursor.getString(cursor.getColumnIndex(PACK_URL));
            entity.show_width = cursor.getInt(cursor.getColumnIndex(SHOW_WIDTH));
            entity.show_height = cursor.getInt(cursor.getColumnIndex(SHOW_HEIGHT));
            entity.edit_width = cursor.getInt(cursor.getColumnIndex(EDIT_WIDTH));
            entity.edit_height = cursor.getInt(cursor.getColumnIndex(EDIT_HEIGHT));
            entity.row = cursor.getInt(cursor.getColumnIndex(ROW));
            entity.col = cursor.getInt(cursor.getColumnIndex(COL));
            // SHOW_ORDER maps to the entity's order field, and queryAll sorts on this column.
            entity.order = cursor.getInt(cursor.getColumnIndex(SHOW_ORDER));
            entity.icon = cursor.getString(cursor.getColumnIndex(ICON));
            entity.desc1 = cursor.getString(cursor.getColumnIndex(DESC1));
            entity.desc2 = cursor.getString(cursor.getColumnIndex(DESC2));
            entity.base_price = cursor.getString(cursor.getColumnIndex(BASE_PRICE));
            entity.amount = cursor.getString(cursor.getColumnIndex(AMOUNT));
            entity.is_free = cursor.getInt(cursor.getColumnIndex(IS_FREE));
            entity.own = cursor.getInt(cursor.getColumnIndex(OWN));
            entity.updated_time = cursor.getLong(cursor.getColumnIndex(UPDATED_TIME));
            return entity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected ContentValues toContentValues(EmotPackInfo entity) {
        ContentValues values = new ContentValues();
        // The id is included, so an update writes the same id back into the row it matches.
        values.put(ID, entity.id);
        values.put(NAME, entity.name);
        values.put(SUPPORT_ENTRACE, entity.support_entrace);
        values.put(TYPE, entity.type);
        values.put(PACK_URL, entity.pack_url);
        values.put(SHOW_WIDTH, entity.show_width);
        values.put(SHOW_HEIGHT, entity.show_height);
        values.put(EDIT_WIDTH, entity.edit_width);
        values.put(EDIT_HEIGHT, entity.edit_height);
        values.put(this.ROW, entity.row);
        values.put(COL, entity.col);
        values.put(SHOW_ORDER, entity.order);
        values.put(ICON, entity.icon);
        values.put(DESC1, entity.desc1);
        values.put(DESC2, entity.desc2);
        values.put(BASE_PRICE, entity.base_price);
        values.put(AMOUNT, entity.amount);
        values.put(IS_FREE, entity.is_free);
        values.put(OWN, entity.own);
        values.put(UPDATED_TIME, entity.updated_time);
        return values;
    }

    public ArrayList<EmotPackInfo> queryAll() {
        ArrayList<EmotPackInfo> list = new ArrayList<EmotPackInfo>();
        StringBuilder sb = new StringBuilder();
        // There is no WHERE clause, so every pack is returned, sorted by show_order and then by id
        // so that packs with an equal order keep a fixed sequence.
        sb.append("select * from ")
                .append(getTableName())
                .append(" order by ")
                .append(SHOW_ORDER)
                .append(" , ")
                .append(ID);

        Cursor cursor = null;
        try {
            cursor = getDatabase().execRawQuery(sb.toString());
            // A null or empty cursor, or any exception, leaves the list empty rather than null;
            // finally closes the cursor on every path.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    EmotPackInfo entity = cursorToEntity(cursor);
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
    public long delete(EmotPackInfo entity) {
        try {
            // Deletes by id alone; a null entity or a database exception is swallowed and reported
            // as -1.
            return getDatabase().delete(getTableName(), "id=?", new String[]{String.valueOf(entity.id)});
        } catch (Exception e) {
            //ignore
        }
        return -1;
    }

    @Override
    public long update(EmotPackInfo bean) {
        // A null bean and a caught exception both give 0; otherwise the adapter's update result is
        // returned unchanged.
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
