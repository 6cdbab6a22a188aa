/*
 * Holds a download's extra settings as string key/value pairs, which fromJson or setAll fill in
 * and which the typed getters read back. toJson turns them into JSON; FileDownloadDao stores that
 * JSON in its Ext column and later rebuilds it through fromJson. The static reportInstalled method
 * runs on the thread pool and searches the manager's tasks for the given package name. On the
 * first match it deletes that task's file and, if a callback URL was stored, calls sendReport to
 * issue a signed request tagged "install".
 */
package com.torbedor.iReader.fileDownload;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.threadpool.ThreadPoolManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.STR;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DownloadParams {
	public static final	String IREADER_KEY = "ireader";
	public static final	String FOREGROUND_KEY = "IsForeground";
	public static final	String APK_PACKAGE_NAME_KEY = "ApkPackageName";
	public static final	String VERSION_CODE_KEY = "versioncode";
	public static final	String VERSION_KEY = "version";
	public static final	String CALLBACK_URL_KEY = "callback_url";
	public static final	String BOOK_ID_KEY = "bookId";
	public static final	String IS_2_MANAGER_KEY = "Is2Manager";
	public static final	String IS_INSTALL_KEY = "IsInstall";
	public static final String APP_ID_KEY = "appId";
	public static final String CALLBACK_URL_FIELD = "callback_url";

	/**
	 * Every value is a string, so booleans are stored as text: IsInstall and Is2Manager use
	 * "1"/"0", while ireader uses "true"/"false".
	 */
	private ArrayMap<String, String> params = new ArrayMap<>();

	/**
	 * A null or empty package name returns at once. Otherwise the search runs on a pool thread, so
	 * the caller never waits for it and never sees its errors.
	 */
	public static final void reportInstalled(final String apkPackageName) {
		if (STR.isEmptyNull(apkPackageName)) {
			return;
		}
		
		ThreadPoolManager.execute2(new Runnable() {
			@Override
			public void run() {
				try {
					// The manager is asked for its tasks with argument 4. A null list is treated
					// as empty, so the loop body does not run.
					ArrayList<FileDownload> list = FileDownloadManager.getInstance().getTasks(4);
                    int size = (list == null ? 0 : list.size());
					for (int i = 0; i < size; i++) {
						FileDownload task = list.get(i);
                        // Tasks without a property or extra params cannot carry a package name and
                        // are skipped.
                        if (task.mFileProperty != null && task.mFileProperty.mFileInforExt != null)
                        {
                            String pkgName = task.mFileProperty.mFileInforExt.getApkPackageName();
                            // Only the first matching task is handled, because both exits below
                            // end run(). The file is deleted even when no report follows.
                            if(!STR.isEmpty(pkgName) && pkgName.equals(apkPackageName) ){
                                FILE.delete(task.mFileProperty.mDownload_INFO.filePathName);
                                String callbackUrl = task.mFileProperty.mFileInforExt.getParam(CALLBACK_URL_FIELD);
                                String appId = task.mFileProperty.mFileInforExt.getParam(APP_ID_KEY);
                                // Without a callback URL there is nowhere to report, so the method
                                // stops after the delete.
                                if (STR.isEmptyNull(callbackUrl)) {
                                    return;
                                }

                                sendReport(callbackUrl,appId,pkgName,"install");
                                return;
                            }
                        }
                    }
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * Builds the query map with flag, pkgName, display width and height, plus appId only when it
	 * is non-empty, and sends it as a GET request. The listener ignores every event, so the
	 * outcome is never checked. For example, reportInstalled passes flg "install".
	 */
	public static final void sendReport(String url,String appId,String pkgName,String flg){
		if (STR.isEmptyNull(url)) {
			return;
		}
		Map<String,String> params = new HashMap<>();
		params.put("flag", flg);
		params.put("pkgName", pkgName);
		params.put("displayW", String.valueOf(DeviceInfor.DisplayWidth()));
		params.put("displayH",String.valueOf (DeviceInfor.DisplayHeight()));
		if (!TextUtils.isEmpty(appId)){
			params.put("appId", appId);
		}
		// Signing runs after every entry has been put, so it sees the complete map.
		AccountHandler.signWithHash(params);
		HttpChannel c = new HttpChannel();
		c.setOnHttpEventListener(new OnHttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel absHttpChannel, int i, Object o) {
			}
		});
		c.getUrlString(URL.appendURLParam(url), params);

	}

	/**
	 * A null json yields an empty instance. Otherwise missing keys get defaults: IsForeground "0",
	 * IsInstall "1", versioncode "0" (from optInt), ireader "false", and "" for the others. bookId
	 * is stored only when non-empty. updateURL is stored only alongside a non-empty isDiffUpdate.
	 * If an exception occurs, the partly filled instance is still returned.
	 */
	public static final DownloadParams fromJson(JSONObject json) {
		DownloadParams params = new DownloadParams();
		if (json == null) {
			return params;
		}
		String isForeground = "0";
		String isIntall = "1";
		try {
			isForeground = json.optString(DownloadParams.FOREGROUND_KEY, "0");
			isIntall = json.optString(DownloadParams.IS_INSTALL_KEY, "1");
			String pname = json.optString(DownloadParams.APK_PACKAGE_NAME_KEY, "");
			String is2Manager = json.optString(DownloadParams.IS_2_MANAGER_KEY, "");
			String version = json.optString(DownloadParams.VERSION_KEY);
			int versionCode = json.optInt(DownloadParams.VERSION_CODE_KEY);
			// Stored as "true" or "false", which isIreader compares case-insensitively.
			boolean ireader = json.optBoolean(DownloadParams.IREADER_KEY, false);
			String callbackUrl = json.optString(DownloadParams.CALLBACK_URL_KEY, "");
			if(json.has(DownloadParams.BOOK_ID_KEY)){
				String bookId = json.optString(DownloadParams.BOOK_ID_KEY, "");
				if (!TextUtils.isEmpty(bookId)) {
					params.putParam(DownloadParams.BOOK_ID_KEY, bookId);
				}
			}
			String isDiffUpdate = json.optString("isDiffUpdate");
			if (!TextUtils.isEmpty(isDiffUpdate)) {
				params.putParam("isDiffUpdate", isDiffUpdate);
				String updateUrl = json.optString("updateURL");
				params.putParam("updateURL", updateUrl);
			}
			params.putParam(DownloadParams.FOREGROUND_KEY, isForeground);
			params.putParam(DownloadParams.IS_INSTALL_KEY, isIntall);
			params.putParam(DownloadParams.APK_PACKAGE_NAME_KEY, pname);
			params.putParam(DownloadParams.IS_2_MANAGER_KEY, is2Manager);
			params.putParam(DownloadParams.VERSION_KEY, version);
			params.putParam(DownloadParams.VERSION_CODE_KEY, String.valueOf(versionCode));
			params.putParam(DownloadParams.VERSION_KEY, version);
			params.putParam(DownloadParams.IREADER_KEY,String.valueOf(ireader));
			params.putParam(DownloadParams.CALLBACK_URL_KEY, callbackUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Overwrites the listed keys and leaves IsForeground and any other keys untouched. isInstall
	 * and manager become "1"/"0" and ireader becomes "true"/"false", which matches what
	 * isInstalled, is2Manager and isIreader test.
	 */
	public final void setAll(String callBackUrl, String pname, String version,
						int versionCode, boolean ireader, boolean isInstall,
						boolean manager) {

		putParam(IS_INSTALL_KEY, isInstall == true ? "1" : "0");
		putParam(APK_PACKAGE_NAME_KEY, pname);
		putParam(IS_2_MANAGER_KEY, manager == true ? "1" : "0");
		putParam(VERSION_KEY, version);
		putParam(VERSION_CODE_KEY, String.valueOf(versionCode));
		putParam(VERSION_KEY, version);
		putParam(IREADER_KEY, String.valueOf(ireader));
		putParam(CALLBACK_URL_KEY, callBackUrl);
	}


	/**
	 * A missing key gives false. Only the exact string "1" counts as installed, so "true" would
	 * not.
	 */
	public boolean isInstalled() {
		return params.containsKey(IS_INSTALL_KEY) && params.get(IS_INSTALL_KEY).equals("1");
	}

	public boolean isIreader() {
		return params.containsKey(IREADER_KEY) && (params.get(IREADER_KEY).equalsIgnoreCase("true"));
	}

	public boolean is2Manager() {
		return params.containsKey(IS_2_MANAGER_KEY) && params.get(IS_2_MANAGER_KEY).equals("1");
	}

	/**
	 * An empty key or an absent key both give "", so callers can test the result with an emptiness
	 * check instead of a null check.
	 */
	public String getParam(String key) {
		if (STR.isEmpty(key)) {
			return "";
		}
		
		if (params.containsKey(key)) {
			return params.get(key);
		} else {
			return "";
		}
	}
	
	/**
	 * Parses the stored text, so "12" gives 12. A missing key gives 0.
	 */
	public int getVersionCode() {
		if (params.containsKey(VERSION_CODE_KEY)) {
			return Integer.parseInt(params.get(VERSION_CODE_KEY));
		} else {
			return 0;
		}
	}
	
	public String getApkPackageName() {
		if (params.containsKey(APK_PACKAGE_NAME_KEY)) {
			return params.get(APK_PACKAGE_NAME_KEY);
		} else {
			return "";
		}
	}

	/**
	 * Copies each entry as a string property. An empty map gives an empty object. null is returned
	 * only if a put throws.
	 */
	public JSONObject toJson() {
		try {
			JSONObject json = new JSONObject();
			if (params != null && !params.isEmpty()) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					
					json.put(entry.getKey(), entry.getValue());
				}
			}
			return json;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}



	/**
	 * Replaces any earlier value stored under the same key.
	 */
	public void putParam(String key, String value) {

		params.put(key, value);
	}

	/**
	 * Removing an absent key leaves the map unchanged.
	 */
	public void removeParam(String key) {

		params.remove(key);
	}
}
