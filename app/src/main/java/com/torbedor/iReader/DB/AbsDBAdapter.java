/*
 * Base of SQLite adapters that open the database lazily: each access goes through db(), which
 * calls open(), which runs the subclass's init() only while mDB is null or closed. openDatabase is
 * what init() is expected to use: it builds a SQLiteOpenHelper whose onCreate runs the given
 * create statements. The other methods pass their arguments on to the SQLiteDatabase unchanged.
 */
package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.torbedor.iReader.app.IreaderApplication;

/**
 * Base of the app's SQLite adapters: a subclass opens {@link #mDB} in init(); every call here
 * opens it first when it is not open yet.
 */
public abstract class AbsDBAdapter {

    /**
     * A column of a table: name and SQL type, as the create statements join them.
     */
    public static class Field {
        /**
         * The column name.
         */
        public String FieldName;
        /**
         * The SQL type written after the name.
         */
        public String FieldType;

        public Field(String name, String type) {
            FieldName = name;
            FieldType = type;
        }
    }

    /**
     * Set by init(); null until the first open.
     */
    protected SQLiteDatabase mDB;

    /**
     * Opens (and on first use creates, with createSql) the app's database file name.
     */
    protected static SQLiteDatabase openDatabase(String name, int version, final String... createSql) {
        // A new helper on each call; getWritableDatabase runs onCreate, and so the create
        // statements in order, only when the database is new.
        return new SQLiteOpenHelper(IreaderApplication.getInstance(), name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : createSql) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public abstract void init();

    /**
     * Synchronized with close(), so one thread cannot close the database while another is opening
     * it.
     */
    public synchronized void open() {
        if (!isOpen()) {
            init();
        }
    }

    /**
     * mDB is kept, but isOpen() then answers false, so the next call through db() opens it again
     * with init().
     */
    public synchronized void close() {
        if (mDB != null) {
            mDB.close();
        }
    }

    public boolean isOpen() {
        return mDB != null && mDB.isOpen();
    }

    /**
     * Every access below goes through here, so no caller has to open first.
     */
    protected SQLiteDatabase db() {
        open();
        return mDB;
    }

    /** Runs the statement; false when SQLite refused it. */
    public boolean execSQL(String sql) {
        try {
            db().execSQL(sql);
            return true;
        } catch (android.database.SQLException e) {
            return false;
        }
    }

    /**
     * Unlike the one-argument form, a SQLException here reaches the caller.
     */
    public void execSQL(String sql, Object[] args) {
        db().execSQL(sql, args);
    }

    public Cursor rawQuery(String sql, String[] args) {
        return db().rawQuery(sql, args);
    }

    public Cursor execRawQuery(String sql) {
        return rawQuery(sql, null);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return db().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db().insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db().update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db().delete(table, whereClause, whereArgs);
    }

    public SQLiteStatement compileStatement(String sql) {
        return db().compileStatement(sql);
    }

    /**
     * The three transaction calls reach the same mDB only while it is not reopened between them.
     */
    public void beginTransaction() {
        db().beginTransaction();
    }

    public void setTransactionSuccessful() {
        db().setTransactionSuccessful();
    }

    public void endTransaction() {
        db().endTransaction();
    }
}
