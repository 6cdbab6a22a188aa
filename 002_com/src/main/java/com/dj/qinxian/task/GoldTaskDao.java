/*
 * Stores per-user gold tasks in the CoinTask table and reads them back by day. The constructor
 * opens the database through GoldDbHelper, and each query and write is wrapped in a begin,
 * mark-successful, end transaction. Rows are stamped in txt1 with the server-or-phone time, so
 * queries keep only today's rows and the delete drops older ones. GoldTaskManager uses hasTask to
 * choose between update and insert when it saves fetched tasks.
 */
package com.dj.qinxian.task;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.dj.qinxian.db.GoldDbHelper;
import com.torbedor.iReader.DB.AbsDBAdapter;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.Calendar;
import java.util.Date;

/**
 * <p/>金币任务数据库访问类，
 * 1,根据用户名、任务类型写入或更新记录
 * 2,根据下发类型、用户名获取记录
 * 3，根据用户记录删除历史记录
 *
 */
public class GoldTaskDao extends AbsDBAdapter {


    public static final String DB_NAME = "gold2.db";

    public static final int DB_VERSION = 1;
    public static final String TABLE_NAME = "CoinTask";
    public static final String VALUE_NONE = "-1";
    /**
     * The status value that queryTask and hasTask require, so only rows whose int5 equals 1 are
     * matched.
     */
    public static final String VALUE_ONE = "1";

    public static final String columnId = "_id";
    public static final String columnUid = "txt";
    public static final String columnTime = "txt1";
    public static final String columnTxt2 = "txt2";
    public static final String columnTxt3 = "txt3";
    public static final String columnTxt4 = "txt4";
    public static final String columnTxt5 = "txt5";
    public static final String columnGroupId = "int";
    public static final String columnFlag = "int1";
    public static final String columnType = "int2";
    public static final String columnTotalCount = "int3";
    public static final String columnRemainCount = "int4";
    public static final String columnStatus = "int5";

    public GoldTaskDao() {
        init();
    }

    /**
     * Start of the server-or-phone day in the default time zone.
     */
    private long getTodayStartMillis() {
        // Example: a time of 15:42:10.500 is cut to 00:00:00.000 of the same day. That boundary is
        // what queries compare against (rows saved after it) and what the delete uses (rows saved
        // before it).
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(Util.getServerTimeOrPhoneTime()));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long nowStartMillis = cal.getTimeInMillis();
        return nowStartMillis;
    }

    @Override
    public synchronized void close() {
        // After the superclass closes, the handle is dropped; only init assigns mDB again.
        super.close();
        mDB = null;
    }

    @Override
    public void init() {
        // A new helper is built on every init, and getWritableDatabase creates the table through
        // GoldDbHelper.onCreate when the file does not exist yet. On failure the error is logged
        // and mDB is left as it was.
        SQLiteOpenHelper helper = new GoldDbHelper(IreaderApplication.getInstance());
        try {
            mDB = helper.getWritableDatabase();
            LOG.I("gold2",mDB.toString());
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    public boolean insert(String uid, GoldTasknd task, int flag) {
        if (task == null) {
            return false;
        }
        // Integer fields are written as quoted strings such as '5', and the INTEGER affinity of
        // those columns stores them as numbers. The uid goes through String.valueOf and
        // sqlEscapeString, so a null uid is stored as the text null.
        StringBuffer sql = new StringBuffer();
        sql.append("insert into " + TABLE_NAME + " " +
                "(" + columnUid + " " +
                "," + columnGroupId + " " +
                "," + columnFlag + " " +
                "," + columnType + " " +
                "," + columnTotalCount + " " +
                "," + columnRemainCount + " " +
                "," + columnStatus + " " +
                "," + columnTime + ") VALUES (" +
                DatabaseUtils.sqlEscapeString(String.valueOf(uid)) + ",'" +
                task.getGroupId() + "','" +
                flag + "','" +
                task.getType() + "','" +
                task.getTotalCount() + "','" +
                task.getRemainCount() + "','" +
                task.getStatus() + "','" +
                Util.getServerTimeOrPhoneTime() + "')");
        boolean result = false;
        // The transaction is marked successful whatever execSQL returned, and that boolean is what
        // the caller gets.
        beginTransaction();
        result = execSQL(sql.toString());
        LOG.I("Gold2","db insert,任务:"+task.toString());
        setTransactionSuccessful();
        endTransaction();
        return result;
    }

    @Override
    public synchronized void open() {
        super.open();
    }

    public GoldTasknd queryTask(String uid, int type) {
        GoldTasknd task = null;
        Cursor cur = null;
        try {
            beginTransaction();
            // Time is compared as text because txt1 has text affinity; with timestamps of equal
            // digit count, this gives the same order as numbers. DESC puts the newest of today's
            // rows first, and only that row is read.
            cur = rawQuery("select * from " +
                    TABLE_NAME + " where " + columnUid + "=? and "+columnType+"=? and "+columnStatus+"=? and "+columnTime+">? " +
                    "order by " + columnTime + " DESC ", new String[]{uid, "" + type,VALUE_ONE,String.valueOf(getTodayStartMillis())});
            if (cur != null && cur.moveToFirst()) {
                task = new GoldTasknd();
                // Only the group id and the remaining and total counts are set from the row; type,
                // status and flag are not read back.
                task.setGroupId(cur.getInt(cur.getColumnIndex(columnGroupId)));
                task.setRemainCount(cur.getInt(cur.getColumnIndex(columnRemainCount)));
                task.setTotalCount(cur.getInt(cur.getColumnIndex(columnTotalCount)));
            }
        } catch (SQLiteException e) {

        } finally {
            // The cursor is closed before the transaction ends. A query error is caught and leaves
            // the result null, the same as no match.
            Util.close(cur);
            setTransactionSuccessful();
            endTransaction();
        }
        return task;
    }


    /**
     * 判断是否有该类型的任务
     * @param uid
     * @param type
     * @return
     */
    public boolean hasTask(String uid, int type) {
        Cursor cur = null;
        boolean result = false;
        try {
            beginTransaction();
            // Uses the same filter as queryTask (this user and type, status 1, saved after today's
            // midnight) but only checks whether any row matches.
            cur = rawQuery("select * from " +
                    TABLE_NAME + " where " + columnUid + "=? and "+columnType+"=? and "+columnStatus+"=? and "+columnTime+">? " +
                    "order by " + columnTime + " DESC ", new String[]{uid, "" + type,VALUE_ONE,String.valueOf(getTodayStartMillis())});
            if (cur != null && cur.getCount() > 0) {
                result = true;
            }
        } catch (SQLiteException e) {
            LOG.e(e);
        } finally {
            Util.close(cur);
            setTransactionSuccessful();
            endTransaction();
        }
        LOG.I("Gold2", "db queryHasTask 结果:" + result + ",uid=" + uid + ",type=" + type);
        return result;
    }

    /**
     * 根据用户id删除今天之前的所有记录
     * @param uid
     * @return
     */
    boolean deleteUserTasksBeforeToday(String uid) {
        boolean result = false;
        StringBuffer sb = new StringBuffer();
        // Removes every row for the user whose txt1 is below today's start, text-compared like the
        // queries; rows from today are kept.
        sb.append("delete from  " + TABLE_NAME + " where " + columnUid + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(uid)) + " and " + columnTime + "<'" + getTodayStartMillis() + "'");
        beginTransaction();
        result = execSQL(sb.toString());
        setTransactionSuccessful();
        endTransaction();
        return result;
    }


    /**
     * 更新任务数据
     *
     * @param uid
     * @param task
     * @param flag
     * @return
     */
    public boolean update(String uid, GoldTasknd task, int flag) {

        if (task == null) {
            return false;
        }
        StringBuffer sb = new StringBuffer();
        // The match is on user and type only, with no time filter. Every stored row of that type
        // for the user is overwritten and restamped with the current time.
        sb.append("UPDATE " + TABLE_NAME + " SET " +
                columnGroupId + " ='" +
                task.getGroupId() + "'," +
                columnFlag + " ='" +
                flag + "'," +
                columnTotalCount + " ='" +
                task.getTotalCount() + "'," +
                columnRemainCount + " ='" +
                task.getRemainCount() + "'," +
                columnStatus + " ='" +
                task.getStatus() + "'," +
                columnTime + " ='" +
                Util.getServerTimeOrPhoneTime() + "'" +
                " where  ( " +
                columnUid + " =" +
                DatabaseUtils.sqlEscapeString(String.valueOf(uid)) + " and " +
                columnType + " ='" +
                task.getType() + "' ) ");

        boolean result = false;

        // As in insert, the result of execSQL is returned and the transaction is committed either
        // way.
        beginTransaction();
        result = execSQL(sb.toString());
        LOG.I("Gold2","db update ,任务:"+task.toString());
        setTransactionSuccessful();
        endTransaction();
        return result;
    }

}
