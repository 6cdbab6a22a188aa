/*
 * Creates the complete_task table for CompleteTaskAdapter, with an auto-increment _id, text
 * columns for user, group, task and pushed flag, integer gold count and timestamp, and five extra
 * text columns. onCreate runs when the database file has no schema yet, and onUpgrade has no body,
 * so raising DB_VERSION changes no existing table.
 */
package com.dj.guaman.gold.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GoldDbHelper extends SQLiteOpenHelper {

    public GoldDbHelper(Context p_context) {
        // Name and version come from CompleteTaskAdapter, so both classes share one definition.
        super(p_context, CompleteTaskAdapter.DB_NAME, null,
                CompleteTaskAdapter.DB_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        // Any exception from the CREATE is swallowed; endTransaction then runs without
        // setTransactionSuccessful, so the creation is not marked successful.
        db.beginTransaction();
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + CompleteTaskAdapter.TABLE_NAME
                    + " ( "
                    + CompleteTaskAdapter.COL_ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + CompleteTaskAdapter.COL_USER_ID + " VARCHAR, "
                    + CompleteTaskAdapter.COL_GROUP_ID + " VARCHAR, "
                    + CompleteTaskAdapter.COL_TASK_ID + " VARCHAR, "
                    + CompleteTaskAdapter.COL_PUSHED + " VARCHAR, "
                    + CompleteTaskAdapter.COL_GOLD_NUM + " INTEGER, "
                    + CompleteTaskAdapter.COL_TS + " INTEGER, "
                    + CompleteTaskAdapter.COL_EXT_TXT1 + " VARCHAR, "
                    + CompleteTaskAdapter.COL_EXT_TXT2 + " VARCHAR, "
                    + CompleteTaskAdapter.COL_EXT_TXT3 + " VARCHAR, "
                    + CompleteTaskAdapter.COL_EXT_TXT4 + " VARCHAR, "
                    + CompleteTaskAdapter.COL_EXT_TXT5 + " VARCHAR "
                    + ");");
            db.setTransactionSuccessful();
        } catch (Exception p_ex) {
        } finally {
            db.endTransaction();
        }
    }

    public void onUpgrade(SQLiteDatabase db, int p_oldVersion, int p_newVersion) {
    }
}
