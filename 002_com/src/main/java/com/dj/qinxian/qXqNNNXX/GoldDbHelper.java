/*
 * Creates the gold.db schema: one table of completed task records, with table and column names
 * taken from GoldTaskDao, built inside a transaction when the database is first created.
 */
package com.dj.qinxian.qXqNNNXX;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GoldDbHelper extends SQLiteOpenHelper {

    /**
     * @param context : 上下文
     */
    public GoldDbHelper(Context context) {
        super(context, GoldTaskDao.DB_NAME, null, GoldTaskDao.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // setTransactionSuccessful is reached only if the CREATE statement does not throw;
        // otherwise endTransaction rolls the change back.
        db.beginTransaction();
        try {
            // pushed holds the text '0' or '1' as written by GoldTaskDao, and ts holds epoch
            // milliseconds.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + GoldTaskDao.TABLE_NAME + " ( "
                    + GoldTaskDao.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + GoldTaskDao.COL_USER_ID + " VARCHAR, "
                    + GoldTaskDao.COL_GROUP_ID + " VARCHAR, "
                    + GoldTaskDao.COL_TASK_ID + " VARCHAR, "
                    + GoldTaskDao.COL_PUSHED + " VARCHAR, "
                    + GoldTaskDao.COL_GOLD_NUM + " INTEGER, "
                    + GoldTaskDao.COL_TS + " INTEGER, "
                    + GoldTaskDao.COL_EXT_TXT1 + " VARCHAR, "
                    + GoldTaskDao.COL_EXT_TXT2 + " VARCHAR, "
                    + GoldTaskDao.COL_EXT_TXT3 + " VARCHAR, "
                    + GoldTaskDao.COL_EXT_TXT4 + " VARCHAR, "
                    + GoldTaskDao.COL_EXT_TXT5 + " VARCHAR"
                    + " );");
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }

    /**
     * With no upgrade steps, raising DB_VERSION leaves the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        // Nothing To do here.
    }
}
