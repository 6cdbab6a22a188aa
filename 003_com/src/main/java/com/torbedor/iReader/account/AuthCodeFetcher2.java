/*
 * Fetches an authorization code for an app id by posting signed account parameters and blocking
 * the calling thread until the reply arrives. fetchAuthCode clears the shared result, starts the
 * post and waits on lock. The network callback parses the reply through parseAuthCode and then
 * calls notifyResponse, which sets responseReceived and wakes the waiter. The result is null when
 * the network fails or the server reports a non-zero code. Because the method blocks, calling it
 * on the thread that delivers the network callback would never return.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class AuthCodeFetcher2 {

	class AuthCodeRequestKeys {
		static final String KEY_USER_NAME = "user_name";
		static final String KEY_SESSION_ID = "session_id";
		static final String KEY_TIMESTAMP = "timestamp";
		static final String KEY_APP_ID = "app_id";
	    static final String KEY_SIGN = "sign";
	    static final String KEY_PACKAGE_HASH = "package_hash";
	    static final String KEY_PACKAGE_NAME = "package_name";
	 	}

	class AuthCodeResponseKeys {
		static final String KEY_CODE = "code";
		static final String KEY_BODY = "body";
		static final String KEY_AUTHORIZATION_CODE = "authorization_code";
		static final String KEY_MSG = "msg";
	}

	/**
	 * Monitor that guards authCode and responseReceived between the calling thread and the network
	 * callback.
	 */
	Object lock = new Object();

	String authCode;

	int responseCode;

	/**
	 * Set only by notifyResponse. The wait loop re-checks it, so a spurious wakeup cannot return
	 * early and a notify that lands before the wait cannot hang the caller.
	 */
	boolean responseReceived;

	AuthCodeCallback resultCallback;

	HttpsChannel channel;

	/**
	 * Called on both the error (0) and response (5) events, so the waiting caller is released in
	 * either case.
	 */
	private void notifyResponse() {
		synchronized (lock) {
			responseReceived = true;
			lock.notifyAll();
		}
	}

	public String fetchAuthCode(final String appId, String apkPackage, String apkHash) {
		Map<String, String> params = buildParams(appId);
		// Reset under the lock before the request starts, so a code from an earlier call is never
		// returned.
		synchronized (lock) {
			responseReceived = false;
			authCode = null;
		}
		new HttpsChannel(new OnHttpsEventListener() {
			
			@Override
			public void onHttpEvent(int what, Object obj) {
				switch (what) {
				case 0: // 网络错误
					notifyResponse();
					break;
				case 5: // 收到响应
					String response = (String) obj;
					parseAuthCode(response);
					notifyResponse();
					break;
				}
			}
		}).onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_AUTHOPEN_CODE), params);
		
		// Waits until the callback sets responseReceived. If the thread is interrupted, the wait
		// ends and whatever authCode holds is returned.
		synchronized (lock) {
			try {
				while (!responseReceived)
					lock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return authCode;
	}

	/**
	 * authCode is assigned only when code is 0 and body.authorization_code is present. Any parse
	 * failure leaves it unchanged and returns false.
	 */
	protected boolean parseAuthCode(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			responseCode = obj.getInt(AuthCodeResponseKeys.KEY_CODE);
			if (responseCode != 0)
				return false;
			
			JSONObject data = obj.getJSONObject(AuthCodeResponseKeys.KEY_BODY);
			authCode = data.getString(AuthCodeResponseKeys.KEY_AUTHORIZATION_CODE);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Builds a sorted map of user name, session id, millisecond timestamp and app id, then signs
	 * the sorted parameter string with the account's key. The sign is added last so that it is not
	 * part of the string it signs.
	 */
	protected Map<String, String> buildParams(String appId) {
		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put(AuthCodeRequestKeys.KEY_USER_NAME, Account.getInstance().getUserName());
		params.put(AuthCodeRequestKeys.KEY_SESSION_ID, Account.getInstance().getSessionId());
		String timestamp = String.valueOf(System.currentTimeMillis());
		params.put(AuthCodeRequestKeys.KEY_TIMESTAMP, timestamp);
		params.put(AuthCodeRequestKeys.KEY_APP_ID, appId);

		String str = Util.getSortedParamStr(params);
		String sign = Account.getInstance().signParams(str);
		params.put(AuthCodeRequestKeys.KEY_SIGN, sign);
		return params;
	}

	

}
