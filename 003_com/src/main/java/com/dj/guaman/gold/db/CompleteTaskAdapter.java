/*
 * Keeps a local SQLite log of gold tasks a user has completed, so the app can tell which tasks
 * were already done today and which records still have to be sent to the server. One shared
 * instance holds the writable database opened through GoldDbHelper. close() drops that instance,
 * and insert() calls close(), so the next getInstance() opens the database again. Records enter
 * through insert() with pushed='0', are read back by getUnpushedRecords(), are flagged by _id with
 * markPushed(), and once pushed and older than today's midnight are removed by deleteOldPushed().
 */
package com.dj.guaman.gold.db;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.torbedor.iReader.DB.AbsDBAdapter;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.task.gold.task.GoldItem;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赚金币->任务中心->完成任务记录
 *
 */
public class CompleteTaskAdapter extends AbsDBAdapter {

	/**
	 * Shared instance, created lazily by getInstance() and reset to null by close().
	 */
	private static CompleteTaskAdapter instance;
	/**
	 * File name and schema version are passed to GoldDbHelper, and the table and column names
	 * below are also used there to create the table, so renaming one changes the schema.
	 */
	static final String DB_NAME = "gold.db";
	static final int DB_VERSION = 1;
	static final String TABLE_NAME = "complete_task";

	static final String COL_ID = "_id";
	static final String COL_USER_ID = "userId";
	static final String COL_GROUP_ID = "groupId";
	static final String COL_TASK_ID = "taskId";
	/**
	 * Holds the text '0' for records not yet sent and '1' after markPushed().
	 */
	static final String COL_PUSHED = "pushed";
	static final String COL_GOLD_NUM = "goldNum";
	/**
	 * Completion time in milliseconds, as returned by Util.getServerTimeOrPhoneTime() when the row
	 * was inserted.
	 */
	static final String COL_TS = "ts";
	static final String COL_EXT_TXT1 = "extTxt1"; // 扩展字段1
	static final String COL_EXT_TXT2 = "extTxt2"; // 扩展字段2
	static final String COL_EXT_TXT3 = "extTxt3"; // 扩展字段3
	static final String COL_EXT_TXT4 = "extTxt4"; // 扩展字段4
	static final String COL_EXT_TXT5 = "extTxt5"; // 扩展字段5

	/**
	 * Double-checked locking: the inner null check stops two threads that both passed the outer
	 * check from each building an adapter.
	 */
	public static CompleteTaskAdapter getInstance() {
		if (instance == null) {
			synchronized (CompleteTaskAdapter.class) {
				if (instance == null) {
					instance = new CompleteTaskAdapter();
				}
			}
		}
		return instance;
	}

	/**
	 * Opens the database during construction, so getInstance() returns an adapter with mDB set
	 * unless opening failed.
	 */
	private CompleteTaskAdapter() {
		init();
	}

	@Override
	public synchronized void close() {
		super.close();
		// Clearing instance and mDB after the base close means the next getInstance() builds a new
		// adapter and reopens the database through init().
		synchronized(CompleteTaskAdapter.class){
			instance = null;
			mDB = null;
		}
	}

	/**
	 * 转义为SQL字符串常量
	 */
	private static String quote(Object value) {
		// String.valueOf turns null into the text null; sqlEscapeString then wraps the value in
		// single quotes and doubles inner quotes, so it's becomes 'it''s'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Local midnight of server time, or of phone time if server time is not available.
	 * Milliseconds are reset as well, so the value is exactly midnight.
	 */
	private long todayStartMillis() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(Util.getServerTimeOrPhoneTime()));
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * 查看是否已经完成该任务
	 * @param userName
	 * @param mGoldItem
	 * @return
	 */
	public boolean isTaskCompleted(String userName, GoldItem mGoldItem) {
		boolean result = false;
		Cursor p_cursor = null;
		try {
			// Each query here runs inside a transaction that the finally block marks successful
			// and ends, even after an exception.
			beginTransaction();
			int count;
			String sql = "SELECT COUNT( " + COL_ID + ") FROM " + TABLE_NAME + " where "
					+ COL_USER_ID + "=? and "
					+ COL_GROUP_ID + "=? and "
					+ COL_TASK_ID + "=? and "
					+ COL_TS + ">?";
			// The test is strictly greater than midnight, so a record stamped exactly at
			// 00:00:00.000 does not count as today; SQLite applies the column's INTEGER affinity
			// to the bound string, so the comparison is numeric.
			long ts = todayStartMillis();

			p_cursor = rawQuery(
					sql,
					new String[] { userName, mGoldItem.getGroupId(),
							mGoldItem.getTaskId(),
							String.valueOf(ts) });
			// A null cursor reports not completed, and the finally block still closes the cursor
			// and ends the transaction.
			if (p_cursor == null)
				return result;

			// COUNT yields one row, so moveToFirst lands on the count; any count above zero, e.g.
			// 2 when the task was recorded twice today, means completed.
			p_cursor.moveToFirst();
			count = p_cursor.getInt(0);
			if (count > 0) {
				result = true;
			}
		} catch (SQLiteException e) {
			// A database error is reported as not completed.
			result = false;
		} finally {
			Util.close(p_cursor);
			setTransactionSuccessful();
			endTransaction();
		}
		return result;
	}
	
	/**
	 * 获得用户标记为“未上传”的任务记录数组（按时间升序，最多1000条）
	 *
	 * @param userName 用户id
	 * @return JSONArray 每条记录包含_id、incrId、id、coin、timestamp
	 */
	public JSONArray getUnpushedRecords(String userName) {
		JSONArray mergeJArray = new JSONArray();

		Cursor p_cursor = null;

		try {

			beginTransaction();
			// 查找未上传并按时间顺序排列的数据的sql语句
			String sql = "select * from " + TABLE_NAME + " where "
					+ COL_USER_ID + "=? and "
					+ COL_PUSHED + "=? order by "
					+ COL_TS + " asc limit 1000";
			// pushed is matched against the text '0' that insert() writes.
			p_cursor = rawQuery(sql, new String[] { userName, "0" });

			if (p_cursor != null) {
				JSONObject json;
				while (p_cursor.moveToNext()) {
					json = new JSONObject();
					try {
						// _id is the value markPushed() matches against once the record has been
						// sent.
						json.put(COL_ID,
								p_cursor.getString(p_cursor
										.getColumnIndex(COL_ID)));
						// Group id is sent under the key incrId and task id under id; column
						// positions are looked up by name in the select * result.
						json.put("incrId",
								p_cursor.getString(p_cursor
										.getColumnIndex(COL_GROUP_ID)));
						json.put("id",
								p_cursor.getString(p_cursor
										.getColumnIndex(COL_TASK_ID)));
						json.put("coin",
								p_cursor.getInt(p_cursor
										.getColumnIndex(COL_GOLD_NUM)));
						json.put("timestamp", p_cursor.getLong(p_cursor
								.getColumnIndex(COL_TS)));
						mergeJArray.put(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (IllegalStateException e) {
		} catch (IllegalArgumentException e) {
		} finally {
			Util.close(p_cursor);
			setTransactionSuccessful();
			endTransaction();
		}
		return mergeJArray;
	}

	/**
	 * 查询用户当天在指定分组下已完成的任务id列表
	 *
	 * @param userName
	 */
	public List<String> queryTaskIds(String userName, String configId) {
		List<String> n = new ArrayList<String>();
		Cursor cursor = null;
		try {
			beginTransaction();

			// configId is matched against the group id column; a task recorded twice today appears
			// twice in the list, newest first.
			cursor = rawQuery("select * from " + TABLE_NAME + " where "
					+ COL_USER_ID + "=? and " + COL_GROUP_ID + "=? and "
					+ COL_TS + ">? order by " + COL_TS + " DESC ",
					new String[] { userName, configId,
							String.valueOf(todayStartMillis()) });

			// On a null cursor or an SQLiteException the list comes back empty.
			if (cursor != null) {
				while (cursor.moveToNext()) {
					n.add(cursor.getString(cursor
							.getColumnIndex(COL_TASK_ID)));
				}
			}
		} catch (SQLiteException e) {
		} finally {
			Util.close(cursor);
			setTransactionSuccessful();
			endTransaction();
		}
		return n;
	}

	/**
	 * 向数据库中添加已完成但是标记为“未上传”的任务数据
	 *
	 * @param userName
	 * @param mGoldItem
	 * @return
	 */
	public boolean insert(String userName, GoldItem mGoldItem) {
		// A null item returns false without touching the database.
		if (mGoldItem == null) {
			return false;
		}
		// COL_USER_ID  ,COL_TASK_ID  ,COL_GROUP_ID  ,COL_GOLD_NUM  ,COL_PUSHED  ,COL_TS
		String sql = "insert into " + TABLE_NAME + " (" + COL_USER_ID
				+ " ," + COL_TASK_ID + " ," + COL_GROUP_ID + " ,"
				+ COL_GOLD_NUM + " ," + COL_PUSHED + " ," + COL_TS
				+ ") VALUES (";
		// Values go in as quoted literals; pushed starts as '0' and ts as the current server or
		// phone time, which the INTEGER column stores as a number.
		sql += quote(userName) + "," + quote(mGoldItem.getTaskId())
				+ "," + quote(mGoldItem.getGroupId()) + ","
				+ quote(mGoldItem.getGoldNum()) + ",'0'" + ",'"
				+ Util.getServerTimeOrPhoneTime() + "')";
		beginTransaction();
		boolean result = execSQL(sql);
		setTransactionSuccessful();
		endTransaction();
		// close() drops the shared instance and mDB after every insert, so the next getInstance()
		// reopens the database.
		close();
		return result;
	}
	
	/**
	 * 把已经上传的完成任务COL_PUSHED置为1
	 * @param ids 已上传的任务记录ID数组
	 */
	public boolean markPushed(String[] ids) {
		// An empty array succeeds without running SQL; ids itself must not be null.
		if(ids.length == 0){
			return true;
		}
		StringBuilder builder = new StringBuilder();
		// Builds a comma-separated list of quoted ids, e.g. {"3","7"} gives IN ('3','7'); the
		// emptiness check puts a comma before every id but the first.
		for(String id : ids){
			if(!TextUtils.isEmpty(builder)){
				builder.append(",");
			}
			builder.append(quote(id));
		}
		String sql = "UPDATE " + TABLE_NAME + " SET "
				+ COL_PUSHED + "='1' where " + COL_ID
				+ " IN (" + builder.toString() + ")";
		beginTransaction();
		boolean result = execSQL(sql);
		setTransactionSuccessful();
		endTransaction();
		return result;
	}

	/**
	 * 删除当天之前已经上传过的任务记录
	 * @param userName
	 */
	public boolean deleteOldPushed(String userName) {
		// Removes only rows marked pushed='1' and stamped before today's local midnight; unpushed
		// rows stay however old they are, and today's pushed rows stay, so isTaskCompleted() and
		// queryTaskIds() still see them.
		String sql = "delete from  " + TABLE_NAME + " where "
				+ COL_USER_ID + "=" + quote(userName) + " and "
				+ COL_PUSHED + "='1' and " + COL_TS
				+ "<'" + todayStartMillis() + "'";
		beginTransaction();
		boolean result = execSQL(sql);
		setTransactionSuccessful();
		endTransaction();
		return result;
	}
	
	/**
	 * 打开可写数据库
	 */
	@Override
	public void init() {
		// Errors of any kind while opening are swallowed, and mDB is then left unassigned.
		GoldDbHelper helper = new GoldDbHelper(IreaderApplication.getInstance());
		try {
			mDB = helper.getWritableDatabase();
		} catch (Throwable e) {

		} 
	}
	
	/**
	 * Synchronized like close(), so opening and closing do not interleave on this adapter.
	 */
	public synchronized void open() {
        super.open();
    }

}
