package com.torbedor.iReader.idea.bean;

import android.database.sqlite.SQLiteDatabase;

/** A database of ideas: its tables are made on create and brought up to date on upgrade. */
public interface BaseDbOpenHelper {
    void onCreate(SQLiteDatabase a0);
    void onUpgrade(SQLiteDatabase a0, int a1, int a2);
}
