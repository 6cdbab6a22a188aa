/*
 * Sends a phone-binding or phone-change request over HTTPS and reports the outcome through
 * BindPhoneCallback. The caller sets step and callback, then calls requestBindPhone. The step
 * picks the endpoint, buildParams fills and signs the form, and the listener routes a finished
 * body into parseLoginResponse or a network error straight to the callback. Events arriving while
 * the inherited isRequestFresh() returns false are dropped without any callback.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.Map;

import org.json.JSONObject;

public class BindPhoneRequest extends AccountHandler
{

	/**
	 * Any step value other than these three falls back to the bind endpoint in getRequestUrl.
	 */
	public static final int STEP_BIND = 1;
	public static final int STEP_CHANGE_ORIGIN = 2;
	public static final int STEP_CHANGE_NEW = 3;

	private BindPhoneCallback callback;
	/**
	 * step stays set across requests, so setStep must be called before requestBindPhone to switch
	 * endpoints.
	 */
	private int step = STEP_BIND;

	private HttpsChannel httpChannel;

	private OnHttpsEventListener httpListener = new OnHttpsEventListener()
	{
		@Override
		public void onHttpEvent(int eventCode, Object obj)
		{
			switch (eventCode)
			{
				case AbsHttpChannel.EVENT_ON_FINISH_STRING:
					// A stale request's body is neither parsed nor reported, so the callback only
					// hears about a request still counted as fresh.
					if (!isRequestFresh())
					{
						return;
					}
					String body = (String) obj;
					parseLoginResponse(body);
					break;
				case AbsHttpChannel.EVENT_ON_ERROR:
					if (!isRequestFresh())
					{
						return;
					}
					// With no callback set, the network error is silently lost.
					if (callback != null)
					{
						callback.onResult(false, APP.getString(R.string.tip_net_error));
					}
					break;
			}
		}
	};
	

	public void setStep(int step)
	{
		this.step = step;
	}

	public void setCallback(BindPhoneCallback callback)
	{
		this.callback = callback;
	}

	private String getRequestUrl()
	{
		// Example: STEP_CHANGE_ORIGIN (2) gives the origin-phone URL, STEP_CHANGE_NEW (3) the
		// new-phone URL, and STEP_BIND or something like 0 the bind URL.
		if (step == STEP_CHANGE_ORIGIN)
		{
			return URL.URL_ACCOUNT_K12_CHANGE_PHONE_ORIGIN;
		}
		else if (step == STEP_CHANGE_NEW)
		{
			return URL.URL_ACCOUNT_K12_CHANGE_PHONE_NEW;
		}
		return URL.URL_ACCOUNT_K12_BINDPHONE;
	}

	private Map<String, String> buildParams(String phone, String code)
	{
		Map<String, String> params = new ArrayMap<>();
		params.put(BindPhoneParamKeys.phoneKey, phone);
		params.put(BindPhoneParamKeys.userNameKey, Account.getInstance().getCurrentUserName());
		params.put(BindPhoneParamKeys.tokenKey, Account.getInstance().getLoginToken());
		params.put(BindPhoneParamKeys.pCodeKey, code);
		params.put(BindPhoneParamKeys.channelIdKey, Device.CUSTOMER_ID);
		params.put(BindPhoneParamKeys.versionIdKey, Device.APP_UPDATE_VERSION);
		params.put(BindPhoneParamKeys.imeiKey, DeviceInfor.getIMEI());
		params.put(BindPhoneParamKeys.deviceKey, DeviceInfor.mModelNumber);
		// signWithHash is called only after every field is in the map, so it sees the complete
		// parameter set sent below.
		AccountHandler.signWithHash(params);
		return params;
	}

	/**
	 * <b>Description</b>:绑定手机号
	 * 
	 * @param phone
	 *            :手机号
	 * @param code：短信验证码
	 */
	public void requestBindPhone(String phone, String code)
	{
		// An empty phone or code returns without a request or any callback.
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code))
		{
			return;
		}

		// The request time is marked before sending, ahead of the isRequestFresh checks made in
		// the listener.
		markRequestTime();
		String url = URL.appendURLParam(getRequestUrl());
		Map<String, String> params = buildParams(phone, code);
		// Each call creates a new channel and replaces the httpChannel reference.
		httpChannel = new HttpsChannel(httpListener);
		httpChannel.onPost(url, params);
	}

	/**
	 * 绑定注册接口的响应
	 */
	@Override
	protected boolean parseLoginResponse(String body)
	{
		try
		{
			JSONObject obj = new JSONObject(body);
			// resultCode and message are inherited fields. A non-zero code reports failure with
			// the server's "msg" text, and code 0 reports success with it.
			resultCode = obj.getInt("code");
			message = obj.getString("msg");
			if (resultCode != 0)
			{
				if (callback != null)
				{
					callback.onResult(false, message);
				}
				return false;
			}
			if (callback != null)
			{
				callback.onResult(true, message);
			}
			return true;

		}
		catch (Throwable e)
		{
			// On a parse error, such as a missing "msg", the callback gets whatever message
			// currently holds, and the error is logged.
			if (callback != null)
			{
				callback.onResult(false, message);
			}
			LOG.e(e);
			return false;
		}
	}

	class BindPhoneParamKeys
	{
		static final String phoneKey = "phone";
		static final String verKey = "ver";
		static final String userNameKey = "userName";
		static final String versionIdKey = "versionId";
		static final String imeiKey = "imei";
		static final String channelIdKey = "channelId";
		static final String deviceKey = "device";
		static final String pCodeKey = "pCode";
		static final String tokenKey = "token";
	}

	public interface BindPhoneCallback
	{
		public void onResult(boolean success, String msg);
	}

}
