package com.dj.guaman.cloud;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.APP;

/**
 * Opens cloud.db; the table of the current user is made when the file is made or opened.
 */
class CloudBookSQLiteOpenHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;

    CloudBookSQLiteOpenHelper() {
        super(APP.getAppContext(), CloudBookDb.DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CloudBookDb.getSQLCreateBookList());
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        db.execSQL(CloudBookDb.getSQLCreateBookList());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
