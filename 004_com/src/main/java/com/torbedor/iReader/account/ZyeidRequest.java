/*
 * Builds a user_name request map signed by AccountParamSigner and parses a JSON reply whose body
 * carries a zyeid. A non-empty value is stored on Account.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.net.HttpsChannel;

import java.util.Map;

import org.json.JSONObject;

public class ZyeidRequest {

	private static long lastRequestTime;

	private static final int TIMEOUT_MS = 120000;

	private HttpsChannel httpsChannel;

	private int code;

	private ZyeidListener listener;

	class ZyeidResponseKeys {
		static final String ZYEID = "zyeid";
		static final String BODY = "body";
		static final String CODE = "code";
	}

	class ZyeidParamKeys {
		static final String USER_NAME = "user_name";
	}

	private Map<String, String> buildParams(String userName) {
		ArrayMap<String,String> map = new ArrayMap<>();
		map.put(ZyeidParamKeys.USER_NAME, userName);
		AccountParamSigner.signParams(map);

		return map;
	}

	/**
	 * Returns true only when code is 0 and body.zyeid is non-empty. An empty zyeid leaves Account
	 * unchanged, and malformed JSON or missing keys are caught and yield false.
	 */
	private boolean parseLoginResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			code = json.getInt(ZyeidResponseKeys.CODE);
			if (code == 0) {
				JSONObject b = json.getJSONObject(ZyeidResponseKeys.BODY);
				String zyeid = b.getString(ZyeidResponseKeys.ZYEID);
				if (!TextUtils.isEmpty(zyeid)) {
					Account.getInstance().setZyeid(zyeid);
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void onResult(String zyeid) {
	}
}
