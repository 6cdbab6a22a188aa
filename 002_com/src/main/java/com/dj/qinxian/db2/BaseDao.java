/*
 * Maps objects of type T to one SQLite table. Subclasses supply the adapter, the table name, the
 * column list and the conversions to ContentValues and from Cursor. From these the base class
 * builds the CREATE TABLE statement and provides upsert-style inserts, transactional batch updates
 * and inserts, and deletes by where clause. Exceptions are printed and swallowed, and callers get
 * a fixed fallback value instead.
 */
package com.dj.qinxian.db2;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.DB.AbsDBAdapter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.tools.STR;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao<T> {
    /**
     * Every database call here goes through this adapter; the batch methods and the where-clause
     * delete do nothing when it returns null.
     */
    protected abstract AbsDBAdapter getAdapter();

    public static final int STATUS_DISABLED = 0;
    public static final int STATUS_ENABLED = 1;
    public static final String ID_COLUMN = "_id";
    public static final String PRIMARY_KEY_TYPE = "integer primary key autoincrement";

    public abstract String getTableName();

    /**
     * Works as an upsert: update(t) runs first, and a row is inserted only when it returns 0.
     * Returns the adapter's insert result, or -1 when the update returned nonzero or an exception
     * was caught.
     */
    public long insert(T t) {
        long row_id = -1;
        try {
            if (update(t) == 0) {
                ContentValues values = toContentValues(t);
                row_id = getAdapter().insert(getTableName(), null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row_id;
    }

    public abstract long delete(T t);

    public abstract ArrayList<DBAdapter.Field> getFields();

    protected abstract ContentValues toContentValues(T t);

    protected abstract T fromCursor(Cursor cursor);

    public abstract long update(T t);

    /**
     * Null by default, and createTable skips it when empty.
     */
    public String getExtraSql() {
        return null;
    }

    /**
     * Writes each non-null field as "name type", separated by commas; for fields _id and bookId
     * this gives "create table if not exists T (_id integer primary key autoincrement,bookId
     * integer);". Returns null when getFields does.
     */
    public String getCreateTableSql() {
        ArrayList<DBAdapter.Field> fields = getFields();
        if (fields == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ").append(getTableName()).append(" (");
        int size = fields.size();
        DBAdapter.Field field = null;
        for (int i = 0; i < size; i++) {
            field = fields.get(i);
            if (field == null) {
                continue;
            }
            sb.append(field.FieldName).append(" ").append(field.FieldType);
            if (i != size - 1) {
                sb.append(",");
            }
        }
        sb.append(");");
        return sb.toString();
    }

    /**
     * If the create statement throws, the exception is swallowed and the extra SQL is not run.
     */
    public void createTable() {
        try {
            AbsDBAdapter db = getAdapter();
            db.execSQL(getCreateTableSql());
            String s = getExtraSql();
            if (!STR.isEmpty(s)) {
                db.execSQL(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All updates share one transaction, which is marked successful only if the loop finishes
     * without throwing; endTransaction runs in finally either way.
     */
    public long update(List<T> list) {
        long row_id = -1;
        AbsDBAdapter db = getAdapter();
        if (list != null && list.size() != 0 && db != null) {
            try {
                db.beginTransaction();
                for (int i = 0; i < list.size(); i++) {
                    T t = list.get(i);
                    update(t);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
            return row_id;
        }

        return row_id;
    }

    /**
     * Uses the same transaction pattern as the list update, with each element going through the
     * single-item upsert.
     */
    public long insert(ArrayList<T> list) {
        long row_id = -1;
        AbsDBAdapter db = getAdapter();
        if (list != null && list.size() != 0 && db != null) {
            try {
                db.beginTransaction();
                for (int i = 0; i < list.size(); i++) {
                    T t = list.get(i);
                    insert(t);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
            return row_id;
        }
        return row_id;
    }

    /**
     * Returns 0 when there is no adapter or the delete throws.
     */
    public long delete(String whereClause, String[] whereArgs) {
        long row_id = 0;
        AbsDBAdapter db = getAdapter();
        if (db == null) {
            return row_id;
        }
        try {
            row_id = db.delete(getTableName(), whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row_id;
    }
}
