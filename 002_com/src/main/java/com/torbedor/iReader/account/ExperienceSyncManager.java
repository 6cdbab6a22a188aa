/*
 * Singleton that uploads the pending reading log and then downloads a result file, reporting
 * through ExperienceCallback. startUpload builds the content on a background thread, gzips and
 * DES-encrypts it, and posts it. handleUploadResponse reverses that, stores the next order id and
 * sync interval, retries on status 0 or 3, and otherwise clears the pending file and downloads.
 * The download lands in a ".cache" file that is renamed over pendingDatePath before the listener
 * gets a fresh AccountExperienceResp. httpChannel, stopped and uploadThread are shared with the
 * upload thread under the instance lock.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.Zip;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

public final class ExperienceSyncManager extends AccountBase
{

	// 上传数据加解密使用的 DES 密钥
	private static final String KEY = "YOUR_DES_KEY";

	private static ExperienceSyncManager instance;

	// 上传经过的线程
	private Thread uploadThread;

	private HttpChannel httpChannel;

	private boolean stopped = false;

	private ExperienceCallback listener;

	// 上传重试次数
	private int uploadRetryCount = 0;

	// 上传请求的回调
	private OnHttpEventListener httpEventListener;

	// 构造函数私有化防止被实力化
	private ExperienceSyncManager()
	{
		// An upload network error still falls through to the download, so the listener receives
		// data either way.
		httpEventListener = new OnHttpEventListener()
		{
			@Override
			public void onHttpEvent(AbsHttpChannel httpChannel, int eventType, Object obj)
			{

				switch (eventType)
				{
					case AbsHttpChannel.EVENT_ON_ERROR:
						downloadExperienceFile();
						break;
					case AbsHttpChannel.EVENT_ON_FINISH_BYTES:
						byte[] buffer = (byte[]) obj;
						handleUploadResponse(buffer);
						break;
					default:
						break;
				}
			}
		};
	}

	/**
	 * 上传文件后的处理回调
	 * 
	 * @param data
	 */
	private void handleUploadResponse(byte[] data)
	{
		try
		{
			// 接收数据处理,解码失败会抛出异常
			byte[] uploadData = Util.desDecrypt(data, KEY);
			// unzip 解压缩数据
			uploadData = Zip.unGZip(uploadData);
			String retString = new String(uploadData, "UTF-8");

			// Reached only after decryption and unzip succeed. The order id is cleared and the
			// interval set to 10000 before parsing, so a JSON failure leaves these values.
			SPHelperTemp.getInstance().setString("Exp_Syn_Date_OrderId", "");
			SPHelperTemp.getInstance().setLong("Exp_Syn_Date_Length", 10000L);

			// 处理返回数据，解析失败JSONException
			JSONObject tempObj = new JSONObject(retString);

			ExperienceOpenBookManager.getInstance().saveNextOrderId(tempObj.optString("nextOrderId", ""));

			// Example: intervalSecond 30 stores 30000 ms. A missing key stores 10000 * 1000 =
			// 10,000,000 ms.
			long length = tempObj.optInt("intervalSecond", 10000) * 1000;
			SPHelperTemp.getInstance().setLong("Exp_Syn_Date_Length", length);

			int status = tempObj.optInt("status", 1);

			// Status 0 or 3 retries once: the first time the count becomes 1 and uploads again.
			// The second time it becomes 2, and nothing is uploaded, downloaded or reported. The
			// count resets only on other statuses or in onUserChanged.
			if (status == 0 || status == 3)
			{

				uploadRetryCount++;
				if (uploadRetryCount <= 1)
				{
					startUpload();
				}
			}
			else
			{

				uploadRetryCount = 0;

				ReadStatsFile.resetPendingFile();

				ExperienceOpenBookManager.getInstance().resetOrderId(userName);

				// Waits 3 seconds on the callback's thread before fetching the result file.
				Thread.sleep(3000);
				downloadExperienceFile();
			}

		}
		catch (Exception e)
		{
			LOG.I("LOG", "ERROR..paserUploadForResult");
			if (listener != null)
			{
				// Error 2 covers decrypt, unzip and parse failures here, and failed downloads
				// below. Error 1 means no user name.
				listener.onExperienceError(2);
			}
		}
	}

	// 文件下载
	private synchronized void downloadExperienceFile()
	{
		if (TextUtils.isEmpty(userName))
		{
			if (listener != null)
			{
				listener.onExperienceError(1);
			}
			return;
		}

		// Any earlier channel is cancelled first, so at most one request is in flight.
		if (httpChannel != null)
		{
			httpChannel.cancel();
			httpChannel = null;
		}

		// stopped is checked after cancelling, so a stopped manager still tears down its channel.
		if (stopped)
		{
			return;
		}

		httpChannel = new HttpChannel();

		httpChannel.setOnHttpEventListener(new OnHttpEventListener()
		{
			@Override
			public void onHttpEvent(AbsHttpChannel httpChannel, int eventType, Object obj)
			{

				switch (eventType)
				{
					// The file is downloaded to ".cache" and replaces the real file only after
					// completion, so a failed download keeps the previous data.
					case AbsHttpChannel.EVENT_ON_FINISH_FILE:
						FILE.delete(ReadStatsFile.pendingDatePath);
						FILE.rename(ReadStatsFile.pendingDatePath + ".cache", ReadStatsFile.pendingDatePath);
						buildAndNotifyResult();

						break;
					case AbsHttpChannel.EVENT_ON_ERROR:
						if (listener != null)
						{
							listener.onExperienceError(2);
						}
						break;
					default:
						break;
				}
			}
		});

		httpChannel.getUrlFile(URL.appendURLParam(URL.URL_EXP_DOWN), ReadStatsFile.pendingDatePath + ".cache");
	}

	public static ExperienceSyncManager getInstance()
	{
		if (instance == null)
		{
			synchronized (ExperienceSyncManager.class)
			{
				instance = new ExperienceSyncManager();
			}
		}
		return instance;
	}

	// 构建并通知阅历结果
	private void buildAndNotifyResult()
	{
		AccountExperienceResp resp = new AccountExperienceResp();
		resp.init();
		notifyListener(resp);
	}

	// 通知上层UI
	private void notifyListener(AccountExperienceResp resp)
	{

		if (listener != null)
		{
			listener.onExperienceSuccess(resp);
		}
	}

	/**
	 * AutoUpload 标记为 0 或不是当天日期时返回 true
	 */
	private boolean shouldAutoUploadToday()
	{
		// The default is today's date, so a missing key means "not due". Returns true for a stored
		// 0 (written by startUpload) or any date other than today.
		int date = SPHelperTemp.getInstance().getInt("AutoUpload", Util.getCurrDate());
		if (date == 0 || date != Util.getCurrDate())
		{
			return true;
		}
		return false;

	}

	// 阅历上传
	public synchronized void startUpload()
	{
		if (TextUtils.isEmpty(userName))
		{
			return;
		}
		if (httpChannel != null)
		{
			httpChannel.cancel();
			httpChannel = null;
		}

		// No upload is attempted while Device.getNetType() reports -1.
		if (Device.getNetType() == -1)
		{
			return;
		}

		if (this.stopped)
		{
			return;
		}

		// The start time is what onUserChanged compares with the stored interval.
		SPHelperTemp.getInstance().setLong("Exp_Syn_Date", System.currentTimeMillis());

		setAutoUploadFlag(0);

		uploadThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{

				ExperienceReadLog log = new ExperienceReadLog(userName);

				String uploadString = log.buildUploadContent();

				// With nothing to upload, the download runs directly so the listener still gets a
				// result.
				if (TextUtils.isEmpty(uploadString))
				{
					downloadExperienceFile();
					return;
				}
				try
				{
					byte[] data1 = uploadString.getBytes("UTF-8");
					byte[] uploadData = Zip.gZip(data1);
					uploadData = Util.desEncrypt(uploadData, KEY);

					synchronized (ExperienceSyncManager.this)
					{
						// Re-checked under the lock because stop() or a newer startUpload may have
						// run during compression. A superseded thread exits without sending.
						if (stopped || uploadThread != Thread.currentThread())
						{
							return;
						}
						httpChannel = new HttpChannel();
						httpChannel.setOnHttpEventListener(httpEventListener);
						httpChannel.getUrlByteArray(URL.appendURLParam(URL.URL_EXP_UPLOAD), uploadData);
					}

				}
				catch (Exception e)
				{

				}
			}
		}, "Upload Exp");
		uploadThread.start();
	}

	public synchronized void stop()
	{
		if (httpChannel != null)
		{
			httpChannel.cancel();
			httpChannel = null;
		}
		// stopped blocks startUpload and downloadExperienceFile until onUserChanged clears it.
		stopped = true;
	}

	// 获取阅历数据回调
	public synchronized ExperienceCallback getListener()
	{
		return listener;
	}

	// 设置阅历数据回调
	public synchronized void setListener(ExperienceCallback listener)
	{
		this.listener = listener;
	}

	public synchronized void onLoginSuccess(String userName)
	{
		// 登录成功
		setUserName(userName);

		// An upload starts only when the stored flag equals today's date. A 0 flag or another date
		// returns here.
		if (shouldAutoUploadToday())
		{
			return;
		}

		// 如果尚在上传则不再重复启动上传阅历
		if (uploadThread != null && uploadThread.isAlive())
		{
			return;
		}

		startUpload();// 上传阅历数据

	}

	public synchronized void onUserChanged(String userName)
	{
		uploadRetryCount = 0;
		this.stopped = false;
		setUserName(userName);

		// 通知已更换用户
		buildAndNotifyResult();
		if (Device.getNetType() == -1)
		{
			return;
		}

		// 判断当前同步时间是否超限
		long syncDate = SPHelperTemp.getInstance().getLong("Exp_Syn_Date", 0);
		// Example: with the default 10000 ms interval, a last sync 5000 ms ago downloads only,
		// while one 15000 ms ago uploads first.
		long currentDate = System.currentTimeMillis();

		long lengthMillis = SPHelperTemp.getInstance().getLong("Exp_Syn_Date_Length", 10000);

		// 超过同步间隔则上传阅历
		if ((currentDate - syncDate) > lengthMillis)
		{

			startUpload();

		}
		else
		{
			// 发起文件下载
			downloadExperienceFile();
		}

	}

	public synchronized void setAutoUploadFlag(int autoUploadFlag)
	{
		SPHelperTemp.getInstance().setInt("AutoUpload", autoUploadFlag);
	}

}
