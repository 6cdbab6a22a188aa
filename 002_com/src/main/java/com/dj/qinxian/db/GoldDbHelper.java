/*
 * Creates the SQLite schema for the gold-task store. On first open it builds one CoinTask table of
 * generic text and integer columns, which GoldTaskDao names and queries through its column
 * constants; the file name and version also come from that class.
 */
package com.dj.qinxian.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dj.qinxian.task.GoldTaskDao;

public class GoldDbHelper extends SQLiteOpenHelper {

    public GoldDbHelper(Context context) {
        super(context, GoldTaskDao.DB_NAME, null, GoldTaskDao.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The CREATE runs in a transaction. If it throws, the error is dropped and endTransaction
        // rolls back, because success was never marked.
        db.beginTransaction();
        try {
            //创建任务表
            db.execSQL("CREATE TABLE IF NOT EXISTS CoinTask ( " +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "txt VARCHAR, " +
                    "txt1 VARCHAR, " +
                    "txt2 VARCHAR, " +
                    "txt3 VARCHAR, " +
                    "txt4 VARCHAR, " +
                    "txt5 VARCHAR, " +
                    "int INTEGER, " +
                    "int1 INTEGER, " +
                    "int2 INTEGER, " +
                    "int3 INTEGER, " +
                    "int4 INTEGER, " +
                    "int5 INTEGER " +
                    ");");
            db.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
