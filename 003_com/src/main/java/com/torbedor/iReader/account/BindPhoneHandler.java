/*
 * Sends a bind or change-phone request that carries a phone number and verification code, and
 * reports the outcome through BindPhoneCallback. setMode picks one of three endpoints.
 * requestBindPhone marks the request time, builds locally signed parameters and posts them.
 * httpListener then passes network errors and replies on to the callback. Events for a request
 * superseded by a newer mark from any account handler are dropped by isLatestRequest.
 * parseResponse is overridden so that only code and msg are read and no account data is saved.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dj.guaman.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定/换绑手机号处理器。
 *
 * <p>携带验证码向服务器发送绑定/换绑请求。
 */
public class BindPhoneHandler extends BaseAccountHandler {

    /** 绑定手机号 */
    public static final int TYPE_BIND_PHONE = 1;
    /** 换绑-验证原手机号 */
    public static final int TYPE_CHANGE_PHONE_ORIGIN = 2;
    /** 换绑-验证新手机号 */
    public static final int TYPE_CHANGE_PHONE_NEW = 3;

    class BindPhoneKeys {
        // 接口
        static final String KEY_USER_NAME = "userName";
        static final String KEY_TOKEN = "token";
        static final String KEY_PHONE = "phone";
        static final String KEY_PCODE = "pCode";
        static final String KEY_CHANNEL_ID = "channelId";
        static final String KEY_VERSION_ID = "versionId";
        static final String KEY_IMEI = "imei";
        static final String KEY_DEVICE = "device";
        // 公共
        static final String KEY_VER = "ver";
    }

    public interface BindPhoneCallback {
        void onResult(boolean success, String msg);
    }

    /**
     * One of the TYPE_ constants; any other value falls back to the bind endpoint.
     */
    private int mode = TYPE_BIND_PHONE;
    /**
     * Channel of the most recent request; each call to requestBindPhone replaces it.
     */
    private HttpsChannel channel;
    private BindPhoneCallback callback;

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Event 0 reports the generic network-error string, and event 5 goes to parseResponse, which
     * calls the callback. Other events are ignored. Stale events return before the callback, so a
     * superseded request never reports.
     */
    private OnHttpsEventListener httpListener = new OnHttpsEventListener() {

        @Override
        public void onHttpEvent(int what, Object obj) {
            switch (what) {
                case 0: // 网络错误
                    if (!isLatestRequest())
                        return;
                    if (callback != null)
                        callback.onResult(false, APP.getString(R.string.tip_net_error));
                    break;
                case 5: // 收到响应
                    if (!isLatestRequest())
                        return;
                    String response = (String) obj;
                    parseResponse(response);
                    break;
            }
        }

    };

    /**
     * TYPE_BIND_PHONE and unknown modes both map to the bind URL.
     */
    private String resolveUrl() {
        switch (mode) {
            case TYPE_CHANGE_PHONE_ORIGIN:
                return URL.URL_ACCOUNT_K12_CHANGE_PHONE_ORIGIN;
            case TYPE_CHANGE_PHONE_NEW:
                return URL.URL_ACCOUNT_K12_CHANGE_PHONE_NEW;
            default:
                return URL.URL_ACCOUNT_K12_BINDPHONE;
        }
    }

    /**
     * The callback receives the server msg for both success and error codes. If parsing throws, it
     * gets whatever message holds at that point.
     */
    @Override
    protected boolean parseResponse(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            code = obj.getInt(AccountResponseKeys.KEY_CODE);
            message = obj.getString(AccountResponseKeys.KEY_MSG);
            if (code != 0) {
                if (callback != null)
                    callback.onResult(false, message);
                return false;
            }
            if (callback != null)
                callback.onResult(true, message);
            return true;
        } catch (Throwable e) {
            if (callback != null)
                callback.onResult(false, message);
            LOG.e(e);
        }
        return false;
    }

    /**
     * 发起绑定/换绑手机号请求。
     *
     * @param phone 手机号
     * @param pcode 验证码
     */
    public void requestBindPhone(String phone, String pcode) {
        // An empty phone or code returns without posting and without calling the callback.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pcode))
            return;
        // Marked before posting, so any reply to an earlier request is treated as stale.
        markRequestTime();
        String url = URL.appendURLParam(resolveUrl());
        Map<String, String> params = buildRequestParams(phone, pcode);
        channel = new HttpsChannel(httpListener);
        channel.onPost(url, params);
    }

    /**
     * Holds the bind user name and account token plus channel, version, IMEI and model.
     * signWithLocalTime then adds a timestamp and a sign over all of these, so it must run last.
     */
    private Map<String, String> buildRequestParams(String phone, String pcode) {
        Map<String, String> params = new ArrayMap<String, String>();
        params.put(BindPhoneKeys.KEY_PHONE, phone);
        params.put(BindPhoneKeys.KEY_USER_NAME, Account.getInstance().getBindUserName());
        params.put(BindPhoneKeys.KEY_TOKEN, Account.getInstance().getAccountToken());
        params.put(BindPhoneKeys.KEY_PCODE, pcode);
        params.put(BindPhoneKeys.KEY_CHANNEL_ID, Device.CUSTOMER_ID);
        params.put(BindPhoneKeys.KEY_VERSION_ID, Device.APP_UPDATE_VERSION);
        params.put(BindPhoneKeys.KEY_IMEI, DeviceInfor.getIMEI());
        params.put(BindPhoneKeys.KEY_DEVICE, DeviceInfor.mModelNumber);
        signWithLocalTime(params);
        return params;
    }

    /**
     * Should be set before requestBindPhone; with a null callback, results are discarded.
     */
    public void setCallback(BindPhoneCallback callback) {
        this.callback = callback;
    }

}
