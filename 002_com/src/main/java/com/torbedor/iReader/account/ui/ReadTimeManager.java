/*
 * Tracks reading time. Each recorded session is written as a row to the experience database, added
 * to a per-day total kept in shared preferences, and added to an in-memory counter of time not yet
 * uploaded. When that counter reaches the threshold, an upload is scheduled after a random delay.
 * The upload runs on a pool thread, sends every stored row as a signed JSON payload, and on a
 * confirmed response deletes the sent rows. A single eager instance shares the counter, the
 * uploading flag and the last sent row id between the recording thread, the pool thread and the
 * HTTP callback.
 */
package com.torbedor.iReader.account.ui;

import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dj.qinxian.channel.EventChannels;
import com.torbedor.iReader.DB.ExperienceDBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.runtime.Security;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.task.ReadTask;
import com.torbedor.iReader.task.ReadTaskUploadUtil;
import com.torbedor.iReader.threadpool.ThreadPoolManager;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.Date;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadTimeManager {
	private static ReadTimeManager instance = new ReadTimeManager();
	private static final String TODAY_READ_TIME_TAG_KEY = "today_read_time_tag";
	private static final int UPLOAD_THRESHOLD = 10;//阅读时长阈值

	/**
	 * Volatile so the unlocked checks see the latest value. It is set only inside the synchronized
	 * block in uploadReadRecords and cleared only by resetAfterUpload.
	 */
	private volatile boolean uploading;
	/**
	 * Guarded by this in recordReading and resetAfterUpload. It starts from the database total, so
	 * time recorded before a restart still counts toward the threshold.
	 */
	private int accumulatedReadTime;
	private long lastSentId;//本次上传读到的最后一条记录id

	private ReadTimeManager() {
		loadAccumulateTime();
	}

	/**
	 * Only the rows the upload sent are deleted, and only after a confirmed upload; rows recorded
	 * meanwhile stay. On failure they stay for the next attempt, but the in-memory counter still
	 * restarts at zero.
	 */
	private synchronized void resetAfterUpload(boolean uploadSuccess) {
		if (uploadSuccess) {
			ExperienceDBAdapter.getInstance().delete(ExperienceDBAdapter.TABLE, "id<=?", new String[]{String.valueOf(lastSentId)});
		}
		accumulatedReadTime = 0;
		uploading = false;
	}

	public static ReadTimeManager getInstance() {
		return instance;
	}

	private Map<String, String> buildUploadParams() throws JSONException {
		ArrayMap<String, String> param = new ArrayMap<String, String>();
		JSONObject jsonObj = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		Cursor cursor = null;
		String bookId;
		String bookPath;
		String bookTime;
		JSONObject jsonObjOne;
		// Starting at 0 means that if the query fails, the later delete removes only rows with id
		// at most 0.
		lastSentId = 0;
		try {
			cursor = ExperienceDBAdapter.getInstance().queryAllData();
			while (cursor.moveToNext()) {
				jsonObjOne = new JSONObject();
				bookId = cursor.getString(cursor.getColumnIndex("bookid"));//书id
				bookPath = cursor.getString(cursor.getColumnIndex("bookpath"));//书的路径
				bookTime = cursor.getString(cursor.getColumnIndex("readtime"));//阅读时间
				jsonObjOne.put("book_id", bookId);
				jsonObjOne.put("book_name", bookPath);
				jsonObjOne.put("read_time", bookTime);
				jsonArray.put(jsonObjOne);
				// The delete after upload uses id<=lastSentId, which matches exactly the sent rows
				// only if queryAllData returns them in ascending id order. The id is taken after
				// the row is added, so if a later row throws, lastSentId still names the last row
				// actually in the array.
				lastSentId = cursor.getLong(cursor.getColumnIndex("id"));
			}
		} catch (Exception e) {
		} finally {
			Util.close(cursor);
		}

		jsonObj.put("read_history", jsonArray);
		String data = Util.urlEncode(jsonObj.toString());
		// The sign is computed over the URL-encoded string that is sent, not over the raw JSON.
		String sign = Security.hash(data);
		param.put("data", data);
		param.put("sign", sign);
		param.put("topic", EventChannels.READ_HISTORY_TOPIC);
		param.put("sign_type", "RSA");
		return param;
	}

	private boolean isUploading() {
		return uploading;
	}

	/**
	 * 上次记录与现在相隔不超过一天且日期相同时，累加今天的阅读时间，否则重新计数。
	 */
	public void addTodayReadTime(int time) {
		String tag = SPHelper.getInstance().getString(TODAY_READ_TIME_TAG_KEY, null);
		if (!TextUtils.isEmpty(tag)) {
			String[] data = tag.split(",");
			// The tag is written by this method as "<millis>,<time>"; any other form makes
			// parseLong or parseInt throw.
			long lastRecordTime = Long.parseLong(data[0]);
			long now = System.currentTimeMillis();
			Date nowDate = new Date();//现在时间
			Date lastRecordDate = new Date(lastRecordTime);
			// 86400000 ms is 24 hours, and getDate is the day of month in the local time zone. A
			// record at 23:00 followed by a call at 08:00 the next day starts a fresh total. A
			// record on the same day number a month earlier fails the 24-hour test.
			if (Math.abs(lastRecordTime - now) < 86400000L && nowDate.getDate() == lastRecordDate.getDate()) {
				int lastRecordReadTime = Integer.parseInt(data[1]);
				time = time + lastRecordReadTime;
			}
		}
		// The timestamp is rewritten on every call, so the 24-hour window counts from the latest
		// record.
		SPHelper.getInstance().setString(TODAY_READ_TIME_TAG_KEY,
				System.currentTimeMillis() + "," + time);
	}
	
	/**
	 * 添加阅读记录
	 */
	public void recordReading(String bookId, String bookPath, int numericBookId, int time) {
		Date mDate_timer = new Date(DATE.getFixedTimeStamp());
		ReadTask readTask = new ReadTask(mDate_timer, bookId, bookPath);
		readTask.setBookId(String.valueOf(numericBookId));
		readTask.setReadTime(time);
		addTodayReadTime(time);
		ExperienceDBAdapter.getInstance().insertReadRecord(readTask);
		int total;
		// The total is read inside the same lock as the add, so the threshold check sees this
		// call's sum.
		synchronized (this) {
			accumulatedReadTime += time;
			total = accumulatedReadTime;
		}
		// This unlocked check can let several calls each post an upload; the locked check-and-set
		// in uploadReadRecords keeps only one running. new Handler() binds to the calling thread's
		// Looper, so this must be called on a thread that has one. The delay is a whole number of
		// seconds from 0 to 59.
		if (!isUploading() && total >= UPLOAD_THRESHOLD) {//随机延迟0~59秒后上传
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					uploadReadRecords();
				}
			}, new Random().nextInt(60) * 1000);
		}
	}

	//读取数据库中未上传的阅读时间
	public void loadAccumulateTime() {
		// Overwrites the counter with the stored unsent total without taking the lock.
		accumulatedReadTime = ExperienceDBAdapter.getInstance().queryReadAccumulateTime();
	}

	//上传
	public void uploadReadRecords() {
		// Fast path only; the deciding check-and-set is the synchronized block on the pool thread.
		if (isUploading()) {
			return;
		}
		ThreadPoolManager.execute2(new Runnable() {
			@Override
			public void run() {
				try {
					synchronized (ReadTimeManager.this) {
						if (isUploading()) {
							return;
						}
						uploading = true;
					}
					Map<String, String> param = buildUploadParams();
					OnHttpsEventListener uploadListener = new OnHttpsEventListener() {
						@Override
						public void onHttpEvent(int status, Object object) {
							// Only an error event or a finished-string event releases the
							// uploading flag; other statuses leave it set.
							switch (status) {
								case AbsHttpChannel.EVENT_ON_ERROR:
									resetAfterUpload(false);
									break;
								case AbsHttpChannel.EVENT_ON_FINISH_STRING:
									String result = (String) object;
									resetAfterUpload(ReadTaskUploadUtil.isUploadSuccess(result));
									break;
								default:
									break;
							}
						}
					};
					HttpsChannel targetChannel = new HttpsChannel(uploadListener);
					String url = URL.appendURLParamNoSign(URL.URL_UPLOAD_EXPERIENCE_READ);
					targetChannel.onPost(url, param);
				} catch (JSONException e) {
					// Any of these three failures clears the flag and the counter but keeps the
					// rows for the next attempt.
					resetAfterUpload(false);
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					resetAfterUpload(false);
					e.printStackTrace();
				} catch (IndexOutOfBoundsException e) {
					resetAfterUpload(false);
					e.printStackTrace();
				}
			}
		});
	}

	public String getTodayReadTime() {
		String tag = SPHelper.getInstance().getString(TODAY_READ_TIME_TAG_KEY, null);
		String result = "0";
		if (!TextUtils.isEmpty(tag)) {
			String[] data = tag.split(",");
			long lastRecordTime = Long.parseLong(data[0]);
			long now = System.currentTimeMillis();
			Date nowDate = new Date();
			Date lastRecordDate = new Date(lastRecordTime);
			// Same window rule as addTodayReadTime. Outside it the stored total belongs to an
			// earlier day, and "0" is returned.
			if (Math.abs(lastRecordTime - now) < 86400000L && nowDate.getDate() == lastRecordDate.getDate()) {
				result = data[1];
			}
		}
		return result;
	}
}
