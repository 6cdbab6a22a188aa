/*
 * Stores one row per completed gold task for a user in SQLite and answers which tasks were done
 * today and which rows still await upload. Rows are inserted with pushed '0'. getUnpushedRecords
 * hands them out with their _id, markPushed sets those ids to '1', and deletePushedRecords removes
 * uploaded rows from before today. Day boundaries come from getTodayStartMillis. A lazily created
 * singleton owns the database, and close clears it so the next getInstance reopens it.
 */
package com.dj.qinxian.qXqNNNXX;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.torbedor.iReader.DB.AbsDBAdapter;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.task.gold.task.GoldTimingTask;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 记录已完成的任务
 */

public class GoldTaskDao extends AbsDBAdapter {

    /**
     * Read by GoldDbHelper, so these name, version and column constants define the schema in one
     * place.
     */
    static final String DB_NAME = "gold.db";
    static final int DB_VERSION = 1;

    static final String TABLE_NAME = "complete_task";
    static final String COL_ID = "_id";
    static final String COL_USER_ID = "userId";
    static final String COL_GROUP_ID = "groupId";
    static final String COL_TASK_ID = "taskId";
    static final String COL_GOLD_NUM = "goldNum";
    static final String COL_PUSHED = "pushed";
    static final String COL_TS = "ts";
    static final String COL_EXT_TXT1 = "extTxt1";
    static final String COL_EXT_TXT2 = "extTxt2";
    static final String COL_EXT_TXT3 = "extTxt3";
    static final String COL_EXT_TXT4 = "extTxt4";
    static final String COL_EXT_TXT5 = "extTxt5";


    /**
     * Created under the class lock by getInstance; close sets it back to null.
     */
    private static GoldTaskDao mDatabaseAdapter;

    private GoldTaskDao() {
        super();
        init();
    }

    /**
     * Truncates the current server-or-phone time to local midnight, e.g. 15:42:10.123 becomes
     * 00:00:00.000 of the same day. Rows with ts after this value count as today.
     */
    private long getTodayStartMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(Util.getServerTimeOrPhoneTime()));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }


    public static GoldTaskDao getInstance() {
        if (null == mDatabaseAdapter) {
            synchronized (GoldTaskDao.class) {
                if (null == mDatabaseAdapter) {
                    mDatabaseAdapter = new GoldTaskDao();
                }
            }
        }
        return mDatabaseAdapter;
    }

    /**
     * Clearing the singleton and mDB makes the next getInstance build a new adapter, whose
     * constructor runs init and reopens the database.
     */
    @Override
    public synchronized void close() {
        super.close();
        synchronized (GoldTaskDao.class) {
            mDatabaseAdapter = null;
            mDB = null;
        }
    }

    @Override
    public void init() {
        SQLiteOpenHelper mSOH = new GoldDbHelper(IreaderApplication.getInstance());
        try {
            mDB = mSOH.getWritableDatabase();
        } catch (Throwable ignore) {
        }
    }


    public boolean insert(String userId, GoldTimingTask task) {
        if (task == null) {
            return false;
        }
        // Values pass through String.valueOf before sqlEscapeString, so a null userId or task
        // field is stored as the text 'null'. pushed starts at '0', and ts is the current
        // server-or-phone time.
        String sql = "insert into " + TABLE_NAME +
                " (" + COL_USER_ID +
                " ," + COL_TASK_ID +
                " ," + COL_GROUP_ID +
                " ," + COL_GOLD_NUM +
                " ," + COL_PUSHED +
                " ," + COL_TS + ")" +
                " VALUES " + "(" + DatabaseUtils.sqlEscapeString(String.valueOf(userId)) + ","
                + DatabaseUtils.sqlEscapeString(String.valueOf(task.getTaskId())) + ","
                + DatabaseUtils.sqlEscapeString(String.valueOf(task.getGroupId())) + ","
                + DatabaseUtils.sqlEscapeString(String.valueOf(task.getGoldNum())) + ",'0','"
                + Util.getServerTimeOrPhoneTime() + "')";
        beginTransaction();
        boolean result = super.execSQL(sql);
        setTransactionSuccessful();
        endTransaction();
        // After this close, the instance the caller holds has mDB null, and getInstance returns a
        // fresh adapter.
        close();
        return result;
    }

    /**
     * 打开数据表
     */
    @Override
    public synchronized void open() {
        super.open();
    }


    /**
     * Returns at most 1000 of the user's not-yet-uploaded rows, oldest first, as JSON objects
     * keyed _id, incrId (group), id (task), coin and timestamp. A caught cursor error ends the
     * loop, and the rows collected so far are returned.
     */
    public JSONArray getUnpushedRecords(String userId) {
        Cursor cursor = null;
        JSONArray jsonArray = new JSONArray();
        try {
            beginTransaction();
            String sql = "select * from " + TABLE_NAME
                    + " where " + COL_USER_ID + "=?"
                    + " and " + COL_PUSHED + "=?"
                    + " order by " + COL_TS + " asc"
                    + " limit 1000";
            cursor = rawQuery(sql, new String[]{userId, "0"});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // _id is included so the caller can later pass it to markPushed.
                        jsonObject.put(COL_ID, cursor.getString(cursor.getColumnIndex(COL_ID)));
                        jsonObject.put("incrId", cursor.getString(cursor.getColumnIndex(COL_GROUP_ID)));
                        jsonObject.put("id", cursor.getString(cursor.getColumnIndex(COL_TASK_ID)));
                        jsonObject.put("coin", cursor.getInt(cursor.getColumnIndex(COL_GOLD_NUM)));
                        jsonObject.put("timestamp", cursor.getLong(cursor.getColumnIndex(COL_TS)));
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        } catch (IllegalStateException | IllegalArgumentException ignore) {
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return jsonArray;
    }

    /**
     * 删除当日之前的所有已上传记录
     *
     * @return 成功：true   失败：false
     */
    public boolean deletePushedRecords(String userId) {
        // Deletes only this user's uploaded rows with ts before today's midnight. Today's rows
        // stay, so hasCompletedToday and getTaskIdsByGroup still see them.
        String sql = "delete from  " + TABLE_NAME
                + " where " + COL_USER_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(userId))
                + " and " + COL_PUSHED + "='1'"
                + " and " + COL_TS + "<'" + getTodayStartMillis() + "'";
        beginTransaction();
        boolean result = super.execSQL(sql);
        setTransactionSuccessful();
        endTransaction();
        return result;
    }

    /**
     * Lists task ids the user completed in the given group since today's midnight, newest first. A
     * task inserted twice appears twice, and a SQLiteException yields the ids read so far.
     */
    public List<String> getTaskIdsByGroup(String userId, String incrId) {
        List<String> ids = new ArrayList<>();
        Cursor cursor = null;
        try {
            beginTransaction();
            String sql = "select * from " + TABLE_NAME +
                    " where " + COL_USER_ID + "=?" +
                    " and " + COL_GROUP_ID + "=?" +
                    " and " + COL_TS + ">?" +
                    " order by " + COL_TS + " DESC ";
            cursor = rawQuery(sql, new String[]{userId, incrId, String.valueOf(getTodayStartMillis())});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getString(cursor.getColumnIndex(COL_TASK_ID)));
                }
            }

        } catch (SQLiteException ignored) {
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return ids;
    }


    /**
     * Ids go unquoted into the IN list, so they must be numeric _id values such as those from
     * getUnpushedRecords: {"3","7"} builds "IN (3,7)". An empty array returns true without running
     * a query.
     */
    public boolean markPushed(String[] ids) {
        if (ids.length == 0) {
            return true;
        }
        StringBuilder idString = new StringBuilder();
        for (String id : ids) {
            // The builder is empty only before the first id, so commas go between ids and never in
            // front of them.
            if (!TextUtils.isEmpty(idString)) {
                idString.append(",");
            }
            idString.append(id);
        }
        String sql = "UPDATE " + TABLE_NAME + " SET " + COL_PUSHED + "='1'"
                + " where " + COL_ID + " IN (" + idString.toString() + ")";
        beginTransaction();
        boolean result = super.execSQL(sql);
        setTransactionSuccessful();
        endTransaction();
        return result;
    }

    /**
     * True when the user has at least one row for this group and task with ts strictly after
     * today's midnight. A null cursor or a SQLiteException gives false.
     */
    public boolean hasCompletedToday(String userId, GoldTimingTask task) {
        Cursor cursor = null;
        try {
            beginTransaction();
            String sql = "SELECT COUNT( " + COL_ID + ") FROM " + TABLE_NAME
                    + " where " + COL_USER_ID + "=?"
                    + " and " + COL_GROUP_ID + "=?"
                    + " and " + COL_TASK_ID + "=?"
                    + " and " + COL_TS + ">?";
            cursor = rawQuery(sql, new String[]{userId, task.getGroupId(), task.getTaskId(), String.valueOf(getTodayStartMillis())});
            if (cursor == null) {
                return false;
            }
            // COUNT always yields one row, so reading column 0 after moveToFirst is valid. The
            // finally block still ends the transaction after the return.
            cursor.moveToFirst();
            return cursor.getInt(0) > 0;
        } catch (SQLiteException ignore) {
            return false;
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
    }


}
