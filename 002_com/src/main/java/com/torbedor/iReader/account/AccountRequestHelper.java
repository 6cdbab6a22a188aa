/*
 * Checks the server's login reply and builds signed user-name parameters. A reply is accepted only
 * when its code is 0 and its body carries a non-empty zyeid, which is then handed to the Account
 * singleton.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.net.HttpsChannel;

import java.util.Map;

import org.json.JSONObject;

public class AccountRequestHelper
{
	private static final int TIMEOUT_MILLIS = 120000;
	private static long lastRequestTime;

	private int responseCode;
	private HttpsChannel channel;
	private AccountResultListener callback;

	/**
	 * Returns true only for code 0 with a non-empty "zyeid" inside "body". responseCode keeps the
	 * server code even on failure. A missing key or malformed JSON throws, is printed and yields
	 * false.
	 */
	private boolean parseLoginResponse(String body)
	{
		try
		{
			JSONObject obj = new JSONObject(body);
			responseCode = obj.getInt(ResponseKeys.codeKey);
			if (responseCode != 0)
			{
				return false;
			}

			JSONObject bodyObj = obj.getJSONObject(ResponseKeys.bodyKey);
			String newZyeId = bodyObj.getString(ResponseKeys.zyeIdKey);
			if (!TextUtils.isEmpty(newZyeId))
			{
				Account.getInstance().updateZyeId(newZyeId);
				return true;
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * The map holds only the user name until signWithHash runs on it, so the caller gets the
	 * signed map.
	 */
	private Map<String, String> buildUserNameParams(String userName)
	{
		Map<String, String> params = new ArrayMap<>();
		params.put(ParamKeys.userNameKey, userName);
		AccountHandler.signWithHash(params);
		return params;
	}

	public void onAccountUpdated(String userName)
	{

	}

	class ResponseKeys
	{
		static final String codeKey = "code";
		static final String zyeIdKey = "zyeid";
		static final String bodyKey = "body";
	}

	class ParamKeys
	{
		static final String userNameKey = "user_name";
	}
}
