package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.task.ReadTask;
import com.torbedor.iReader.tools.Util;

/**
 * The reading records kept for the experience upload (experience.db): one row a reading, its book
 * id, path and seconds, until an upload the server took clears them.
 */
public class ExperienceDBAdapter extends AbsDBAdapter {
    public static final String DB_NAME = "experience.db";
    public static final String TABLE = "experience";

    private static volatile ExperienceDBAdapter sInstance;

    public static ExperienceDBAdapter getInstance() {
        if (sInstance == null) {
            synchronized (ExperienceDBAdapter.class) {
                if (sInstance == null) {
                    sInstance = new ExperienceDBAdapter();
                }
            }
        }
        return sInstance;
    }

    private ExperienceDBAdapter() {
    }

    @Override
    public synchronized void init() {
        mDB = openDatabase(DB_NAME, 1, "create table if not exists " + TABLE
                + " (id integer primary key autoincrement, day text, bookid text, bookpath text, readtime integer)");
    }

    public void insertReadRecord(ReadTask record) {
        ContentValues v = new ContentValues();
        v.put("day", record.getDay());
        v.put("bookid", record.getBookId());
        v.put("bookpath", record.getBookPath());
        v.put("readtime", record.getReadTime());
        insert(TABLE, null, v);
    }

    /** Every record; columns bookid, bookpath, readtime. */
    public Cursor queryAllData() {
        return rawQuery("select * from " + TABLE, null);
    }

    /** The seconds of the records not yet uploaded. */
    public int queryReadAccumulateTime() {
        Cursor c = rawQuery("select sum(readtime) from " + TABLE, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            Util.close(c);
        }
    }

    public void clearExperienceReadData() {
        delete(TABLE, null, null);
    }
}
