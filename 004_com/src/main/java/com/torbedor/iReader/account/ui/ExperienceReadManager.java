/*
 * Collects reading sessions, keeps a running total and a per-day total, and uploads the stored
 * records in batches. recordRead writes each session to the database and to preferences, and once
 * the running total reaches the threshold it schedules uploadReadHistory after a random delay.
 * That method claims the uploading flag on a pool thread, builds the signed request from all
 * stored rows and posts it. The HTTP callback then calls resetUploadState.
 */
package com.torbedor.iReader.account.ui;

import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dj.muxiang.ReadEventConfig.AppConfig;
import com.torbedor.iReader.DB.ExperienceDBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.runtime.Security;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.task.ExperienceTaskParser;
import com.torbedor.iReader.task.ReadRecord;
import com.torbedor.iReader.threadpool.ThreadPoolManager;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.Date;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperienceReadManager
{
	/**
	 * An upload starts once the running total reaches this value, measured in the same unit as the
	 * readTime passed to recordRead.
	 */
	private static final int UPLOAD_THRESHOLD = 10;
	/**
	 * Volatile so the unlocked checks see a value written on another thread. It is set and cleared
	 * only while holding the instance lock.
	 */
	private volatile boolean			   uploading;

	/**
	 * Created eagerly when the class loads, so the stored total is queried from the database at
	 * that point.
	 */
	private static ExperienceReadManager	INSTANCE			 = new ExperienceReadManager();
	/**
	 * Preferences key whose value has the form "<millis>,<total>": the time the day's total was
	 * last saved, followed by that total.
	 */
	private static final String			   TODAY_TAG_KEY		= "today_read_time_tag";

	// 累计阅读时长
	private int							   accumulatedReadTime;

	// 本次上传读到的最后一条记录id
	private long						   lastSentId;

	private ExperienceReadManager()
	{
		loadAccumulatedTime();
	}

	// 组装上传阅读记录的请求参数
	private Map<String, String> buildUploadParams() throws JSONException
	{
		Map<String, String> params = new ArrayMap<String, String>();
		JSONObject root = new JSONObject();
		JSONArray array = new JSONArray();
		Cursor cursor = null;
		// Reset before reading, so an empty table leaves 0 and the later delete matches only ids
		// of 0 or below.
		lastSentId = 0;
		try
		{
			// Any exception while reading rows is swallowed, and the records gathered before it
			// are still sent.
			cursor = ExperienceDBAdapter.getInstance().queryAllData();
			while (cursor.moveToNext())
			{
				JSONObject reader = new JSONObject();
				String bookId = cursor.getString(cursor
						.getColumnIndex("bookid"));
				String bookName = cursor.getString(cursor
						.getColumnIndex("bookpath"));
				String readTime = cursor
						.getString(cursor
								.getColumnIndex("readtime"));

				reader.put("book_id", bookId);
				reader.put("book_name", bookName);
				reader.put("read_time", readTime);
				array.put(reader);
				// Overwritten for each row, so it ends as the id of the last row the cursor
				// returned. After a successful upload, every row up to that id is deleted.
				lastSentId = cursor.getLong(cursor.getColumnIndex("id"));
			}
		} catch (Exception e)
		{
		} finally
		{
			Util.close(cursor);
		}

		root.put("read_history", array);
		params.put("data", Util.urlEncode(root.toString()));
		// The signature covers the same URL-encoded JSON that is sent as data, so both are built
		// from one JSON string.
		params.put("sign", Security.hash(Util.urlEncode(root.toString())));
		params.put("topic", AppConfig.STATE_20704);
		params.put("sign_type", "RSA");
		return params;
	}

	private boolean isUploading()
	{
		return uploading;
	}

	public static ExperienceReadManager getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Synchronized with the flag set in uploadReadHistory. Only the records the upload sent are
	 * cleared, and only on success; records added meanwhile stay. The counter restarts at 0
	 * either way.
	 */
	private synchronized void resetUploadState(boolean success)
	{
		if (success)
		{
			ExperienceDBAdapter.getInstance().delete(ExperienceDBAdapter.TABLE, "id<=?",
					new String[] { String.valueOf(lastSentId) });
		}

		accumulatedReadTime = 0;
		uploading = false;
	}

	/**
	 * 上传阅读时间
	 */
	public void uploadReadHistory()
	{

		// Quick unlocked check. The pool thread repeats it under the lock, because several delayed
		// calls may be pending at once.
		if (isUploading())
		{
			return;
		}

		ThreadPoolManager.execute2(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					synchronized (ExperienceReadManager.this)
					{
						if (isUploading())
						{
							return;
						}

						// Claimed under the same lock that resetUploadState holds, so two runs
						// cannot both pass the check.
						uploading = true;
					}
					Map<String, String> params = buildUploadParams();
					onUploadHistory(params);
				} catch (JSONException e)
				{
					// Each failure before the request is sent releases the flag and clears the
					// total without deleting any rows.
					resetUploadState(false);
					e.printStackTrace();
				} catch (IllegalArgumentException e)
				{
					resetUploadState(false);
					e.printStackTrace();
				} catch (IndexOutOfBoundsException e)
				{
					resetUploadState(false);
					e.printStackTrace();
				}
			}
		});

	}

	private void onUploadHistory(Map<String, String> params)
	{

		HttpsChannel channel = new HttpsChannel(new OnHttpsEventListener()
		{

			@Override
			public void onHttpEvent(int what, Object msg)
			{
				switch (what)
				{
				// Event 0 is treated as a failure: the rows stay, and the flag and total are
				// reset.
				case 0:
					resetUploadState(false);
					break;
				// Event 5 carries the response text, and ExperienceTaskParser.onRelease decides
				// whether the sent rows are deleted.
				case 5:
					String response = (String) msg;
					boolean clearHistory = ExperienceTaskParser
							.onRelease(response);
					resetUploadState(clearHistory);
					break;
				// Any other event leaves the flag set until a 0 or 5 event arrives.
				default:
					break;
				}

			}
		});
		channel.onPost(URL.appendURLParamNoSign(URL.URL_UPLOAD_EXPERIENCE_READ), params);
	}

	/**
	 * 更新阅读时长
	 */
	public void loadAccumulatedTime()
	{
		accumulatedReadTime = ExperienceDBAdapter.getInstance()
				.queryReadAccumulateTime();
	}

	/**
	 * 获取当前设备当天的阅读时间
	 */
	public String getTodayReadTime()
	{
		String timeTag = SPHelper.getInstance().getString(TODAY_TAG_KEY, null);
		if (!TextUtils.isEmpty(timeTag))
		{
			String[] timeTagArray = timeTag.split(",");
			// The stored value must contain a comma and numeric parts; otherwise the split or the
			// parse throws.
			long tag = Long.parseLong(timeTagArray[0]);
			long curtime = System.currentTimeMillis();

			Date date1 = new Date();
			Date date2 = new Date(tag);

			// Both tests are needed. Being within 24 hours alone would accept 23:00 yesterday when
			// it is now 01:00, and a matching day of month alone would accept the same date a
			// month earlier. Failing either test gives "0".
			if ((Math.abs(tag - curtime) < 86400000L)
					&& date1.getDate() == date2.getDate())
			{
				return timeTagArray[1];
			}
		}

		return "0";
	}

	public void saveTodayReadTime(int tastReadTime)
	{
		String timeTag = SPHelper.getInstance().getString(TODAY_TAG_KEY, null);
		if (!TextUtils.isEmpty(timeTag))
		{
			String[] timeTagArray = timeTag.split(",");
			long tag = Long.parseLong(timeTagArray[0]);
			long curtime = System.currentTimeMillis();

			Date date1 = new Date();
			Date date2 = new Date(tag);

			if ((Math.abs(tag - curtime) < 86400000L)
					&& date1.getDate() == date2.getDate())
			{
				int currReadTime = Integer.parseInt(timeTagArray[1]);
				tastReadTime += currReadTime;
			}
		}
		// The stamp is refreshed to now on every save. A stored total of 120 plus 30 on the same
		// day becomes "<now>,150", while on a new day the total starts again from 30.
		timeTag = System.currentTimeMillis() + ","
				+ tastReadTime;
		SPHelper.getInstance().setString(TODAY_TAG_KEY, timeTag);
	}

	/**
	 * 添加阅读记录
	 */
	public void recordRead(String bookid, String bookPath, int ttsType,
			int readTime)
	{

		Date today = new Date(DATE.getFixedTimeStamp());
		ReadRecord record = new ReadRecord(today, bookid, bookPath);
		record.createBook(ttsType + "");
		record.TYPE_THREE(readTime);

		// The day total in preferences and the database row are both written before the running
		// total grows.
		saveTodayReadTime(readTime);
		ExperienceDBAdapter.getInstance().insertReadRecord(record);

		int total;
		synchronized (this)
		{
			accumulatedReadTime += readTime;
			total = accumulatedReadTime;
		}
		if (this.isUploading() == false
				&& total >= UPLOAD_THRESHOLD)
		{
			// The Handler binds to the calling thread's Looper, so recordRead must be called on a
			// thread that has one, such as the main thread.
			Handler uploadHandler = new Handler();
			// The delay is a whole number of seconds from 0 to 59. Each qualifying call posts its
			// own run, and the uploading check stops the extra runs.
			uploadHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					uploadReadHistory();
				}
			}, new Random().nextInt(60) * 1000);
		}
	}
}
