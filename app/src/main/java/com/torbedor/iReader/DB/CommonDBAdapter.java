/*
 * Keeps a small second database with two tables: named events stamped with the time they happened,
 * and one comma-joined list of unlocked chapter ids per book. Callers take the one instance from
 * getInstance and must call init before anything else, since every read and write goes through the
 * mDB that init opens. Each event count is an SQL count of rows at or after a start time; startOf
 * works out the start of today or of this week from the device clock and the default locale.
 * queryChapUnlockData reads a book's unlock list, and the caller chooses insertChapUnlockData for
 * a book with no row yet or updateChapUnlockData for a known one.
 */
package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.read.ui.bean.NameValuePair;

import java.util.Calendar;

/**
 * Small records the app counts or remembers: named events with their time (how often a tip or
 * dialog was shown), and the chapters unlocked per book.
 */
public class CommonDBAdapter extends AbsDBAdapter {
    public static final String DB_NAME = "common.db";
    public static final String TABLE_EVENT = "event";
    public static final String TABLE_CHAP_UNLOCK = "chap_unlock";

    /**
     * Lazily built singleton, checked twice around the lock; volatile so a thread that sees it
     * non-null also sees a fully built adapter.
     */
    private static volatile CommonDBAdapter sInstance;

    public static CommonDBAdapter getInstance() {
        if (sInstance == null) {
            synchronized (CommonDBAdapter.class) {
                if (sInstance == null) {
                    sInstance = new CommonDBAdapter();
                }
            }
        }
        return sInstance;
    }

    private CommonDBAdapter() {
    }

    @Override
    public synchronized void init() {
        // bookid is the primary key of chap_unlock, so each book has at most one row, and a book
        // that already has one must be changed through updateChapUnlockData.
        mDB = openDatabase(DB_NAME, 1,
                "create table if not exists " + TABLE_EVENT + " (id integer primary key autoincrement, name text, time integer)",
                "create table if not exists " + TABLE_CHAP_UNLOCK + " (bookid text primary key, chapids text)");
    }

    public void insertEvent(String name) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        // Wall-clock milliseconds, the same scale startOf returns, so the time>= test compares
        // like with like.
        v.put("time", System.currentTimeMillis());
        insert(TABLE_EVENT, null, v);
    }

    public int queryEventNumAfterTime(String name, long time) {
        Cursor c = rawQuery("select count(*) from " + TABLE_EVENT + " where name=? and time>=?",
                new String[]{name, String.valueOf(time)});
        try {
            // count(*) yields a row even when nothing matches; the 0 covers a cursor with no row
            // at all.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public int queryEventNumToday(String name) {
        return queryEventNumAfterTime(name, startOf(Calendar.DAY_OF_MONTH));
    }

    public int queryEventNumThisWeek(String name) {
        return queryEventNumAfterTime(name, startOf(Calendar.WEEK_OF_YEAR));
    }

    /**
     * 00:00 today, or 00:00 on the first day of this week.
     */
    private static long startOf(int field) {
        Calendar c = Calendar.getInstance();
        // For a week, first step back to the locale's first weekday within the current week; e.g.
        // with Monday first, a Thursday becomes that week's Monday.
        if (field == Calendar.WEEK_OF_YEAR) {
            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        }
        // Clears the time of day in the default time zone; e.g. today at 15:42:10.500 becomes
        // today at 00:00:00.000.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * The book's unlocked chapters: name holds their ids joined by commas, value the book id;
     * null when none was unlocked.
     */
    public NameValuePair queryChapUnlockData(String bookId) {
        // bookid is the key, so at most one row matches.
        Cursor c = rawQuery("select chapids from " + TABLE_CHAP_UNLOCK + " where bookid=?", new String[]{bookId});
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            NameValuePair pair = new NameValuePair();
            pair.name = c.getString(0);
            pair.value = bookId;
            return pair;
        } finally {
            c.close();
        }
    }

    public void insertChapUnlockData(String bookId, String chapIds) {
        ContentValues v = new ContentValues();
        v.put("bookid", bookId);
        v.put("chapids", chapIds);
        insert(TABLE_CHAP_UNLOCK, null, v);
    }

    public void updateChapUnlockData(String bookId, String chapIds) {
        ContentValues v = new ContentValues();
        v.put("chapids", chapIds);
        // Changes no row when the book has none yet; that case needs insertChapUnlockData.
        update(TABLE_CHAP_UNLOCK, v, "bookid=?", new String[]{bookId});
    }
}
