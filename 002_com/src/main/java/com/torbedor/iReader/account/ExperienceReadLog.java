/*
 * Keeps a pending log of reading sessions, one JSON object per line, and turns it into a single
 * upload JSON. appendReadRecord appends records to ReadStatsFile.pendingFilePath.
 * buildUploadContent reads them back, merges them by book name and wraps them with orderId and
 * userName. orderId comes from the "Exp_Syn_Date_OrderId" preference.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ExperienceReadLog
{
	public String userName;
	public String orderId;

	public ExperienceReadLog(String userName)
	{
		super();

		this.userName = userName;

		this.orderId = SPHelperTemp.getInstance().getString("Exp_Syn_Date_OrderId", "");

	}

	/**
	* 读文件,组装上传内容
	*/
	public String buildUploadContent()
	{
		// An empty result means nothing to upload: there is no file, no valid record or no user
		// name, or an exception occurred.
		String ret = "";
		BufferedReader reader = null;
		try
		{
			File file = new File(ReadStatsFile.pendingFilePath);
			if (file.exists() == false)
			{
				return ret;
			}

			reader = new BufferedReader(new FileReader(file));

			LinkedHashMap<String, ExperienceReqReadBook> readBookMap = new LinkedHashMap<>();

			ExperienceReqReadBook reqBook;

			String log;

			JSONObject obj;

			while (true)
			{
				log = reader.readLine();
				// A blank line also stops reading, so records after it are not uploaded.
				if (TextUtils.isEmpty(log))// log==null 表示读到文件结尾了
				{
					break;
				}

				reqBook = new ExperienceReqReadBook();

				// A line that is not JSON throws, which abandons the whole build and returns "".
				// Lines that json2Obj rejects are only skipped.
				obj = new JSONObject(log);

				if (reqBook.json2Obj(obj) == false)
				{
					continue;
				}
				// Example: lines for book "A" with endFlag "0" then "1" become one entry with flag
				// "1" and both lines' actions. A later "0" never clears an earlier "1".
				// LinkedHashMap keeps first-seen order.
				if (readBookMap.containsKey(reqBook.mBookName))
				{
					ExperienceReqReadBook tmpBook = readBookMap.get(reqBook.mBookName);
					if (reqBook.mEndFlag.equals("1"))
					{
						tmpBook.mEndFlag = reqBook.mEndFlag;
					}
					tmpBook.addReadActions(reqBook.mActions);
				}
				else
				{
					readBookMap.put(reqBook.mBookName, reqBook);
				}
			}

			reader.close();

			// Re-read so any order id stored since construction is the one sent.
			this.orderId = SPHelperTemp.getInstance().getString("Exp_Syn_Date_OrderId", "");

			if (readBookMap.size() == 0 || TextUtils.isEmpty(this.userName))
			{
				return ret;
			}

			JSONObject json = new JSONObject();
			json.put("orderId", this.orderId);
			json.put("userName", this.userName);

			JSONArray jsonArray = new JSONArray();
			for (Map.Entry<String, ExperienceReqReadBook> entry : readBookMap.entrySet())
			{
				ExperienceReqReadBook value = entry.getValue();
				jsonArray.put(value.obj2Json());
			}

			json.put("uploadItems", jsonArray);

			ret = json.toString();

		}
		catch (Throwable e)
		{
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		return ret;
	}

	public void appendReadRecord(String endFlag, String bookName, String openBookTime, String endBookTime, long startTime, long endTime)
	{
		ExperienceReqReadBook book = new ExperienceReqReadBook(bookName, endFlag, openBookTime, endBookTime);
		book.addReadAction(startTime, endTime);
		JSONObject obj = book.obj2Json();
		if (obj == null)
		{
			return;
		}
		String log = obj.toString();
		if (TextUtils.isEmpty(log))
		{
			return;
		}

		try
		{
			// CRLF ends each record so readLine in buildUploadContent returns it as one line. Any
			// write error is swallowed and the record is lost.
			log += "\r\n";
			File file = new File(ReadStatsFile.pendingFilePath);
			if (file.exists() == false)
			{
				file.createNewFile();
			}

			RandomAccessFile newFile = new RandomAccessFile(ReadStatsFile.pendingFilePath, "rw");
			// Seeking to the current length makes each write an append.
			newFile.seek(file.length());
			newFile.write(log.getBytes("UTF-8"));
			newFile.close();
		}
		catch (Exception e)
		{
		}
	}

}
