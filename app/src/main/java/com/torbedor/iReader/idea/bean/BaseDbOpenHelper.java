package com.torbedor.iReader.idea.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** A database of ideas: its tables are made on create and brought up to date on upgrade. */
public abstract class BaseDbOpenHelper extends SQLiteOpenHelper {

    public BaseDbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
