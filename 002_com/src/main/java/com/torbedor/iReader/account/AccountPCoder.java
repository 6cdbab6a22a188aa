/*
 * Requests a phone verification code and reports the outcome through a PCoderListener.
 * requestVerifyCode RSA-encrypts the number and adds device, app and counter fields. It signs the
 * map with AccountHandler.signWithHash and posts it on an HttpsChannel. The channel callback lets
 * parseResponse fill responseCode, message, interval and remains before the listener is told.
 * setCountryCode must come before requestVerifyCode, since the code is read only while the map is
 * built; the listener is read both at start and when the answer arrives.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.RSA;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import org.json.JSONObject;

/**
 * 发送验证码请求
 */
public class AccountPCoder {
    public static final int SEND_TYPE_SMS = 0;   //手机短信
    public static final int SEND_TYPE_PHONE = 1; //语音电话
    private PCoderListener listener;
    private HttpsChannel channel;
    /**
     * Static, so the count is shared by every instance and is never reset here; the pre-increment
     * below makes the first request send "1".
     */
    public static int requestTimes = 0;  //请求次数
    /**
     * Set from the answer's code by parseResponse; zero is the only value treated as success.
     */
    private int responseCode;
    private String message;
    private int interval;
    /**
     * Filled by parseResponse and handed to the listener on a finished answer; a transport error
     * reports 0 instead and leaves this field as it was.
     */
    private int remains;
    private String countryCode;

    /**
     * Only the phone number is encrypted; every other value goes as plain text. sendType is sent
     * as its decimal string and echoed back to the listener, and p1 is sent under the flag key.
     */
    public void requestVerifyCode(final String phone, final int sendType, String p1) {
        String mModule = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFxo8kt6ftwFZ5QSXuVUOrQvYp4fLVQb3uK/sgYwuR0A+rYdp97UsrjVWGjUQBUhKvjhDcJ8MIY22FJ4y1m/qmbHAeNytfuP1pSnb34MEFV5tGUNvozAX/teuVARBLrlk9lql3ipJFKj0LWuZa7eHhX26OdyXDjuA+Xw0hkEuW2QIDAQAB";
        String encrypt = RSA.encrypt(phone, mModule);
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        //手机号对应的国家区号
        if (!TextUtils.isEmpty(countryCode)) {
            params.put(PCoderRequestKeys.COUNTRY_CODE, countryCode);
        }
        params.put(PCoderRequestKeys.DEVICE, DeviceInfor.mModelNumber);
        // Incremented before the post, so a request that later fails still counts.
        params.put(PCoderRequestKeys.TIMES, String.valueOf(++requestTimes));
        params.put(PCoderRequestKeys.CHANNEL_ID, Device.CUSTOMER_ID);
        params.put(PCoderRequestKeys.VERSION_ID, Device.APP_UPDATE_VERSION);
        params.put(PCoderRequestKeys.IMEI, DeviceInfor.getIMEI());
        params.put(PCoderRequestKeys.PHONE, encrypt);
        params.put(PCoderRequestKeys.SEND_TYPE, String.valueOf(sendType));
        params.put(PCoderRequestKeys.FLAG, p1);
        // Signing comes after every put, so all parameters are in the map when the hash is
        // computed.
        AccountHandler.signWithHash(params);
        // Each call builds a new channel and replaces the field. The callback captures sendType,
        // so each answer is reported with the type of the request that produced it.
        channel = new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int c, Object obj) {
                switch (c) {
                    case AbsHttpChannel.EVENT_ON_FINISH_STRING:
                        String resp = (String) obj;
                        // parseResponse must run first because it refreshes responseCode, message
                        // and remains, which the next line reads.
                        boolean ret = parseResponse(resp);
                        if (listener != null) {
                            listener.onResponse(ret, responseCode, message, sendType, remains);
                        }
                        break;
                    case AbsHttpChannel.EVENT_ON_ERROR:
                        if (listener != null) {
                            // A transport error reports code -1, an empty message and zero remains
                            // without touching the fields set by earlier answers.
                            listener.onResponse(false, -1, "", sendType, 0);
                        }
                        break;
                }
            }
        });
        // onStart fires after the channel is built and before the post, so a listener always sees
        // it before any response.
        if (listener != null) {
            listener.onStart();
        }
        LOG.I("查验证码请求:", "发送了请求");
        channel.onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_PCODE_GET), params);
    }

    /** The seconds to wait before the next code, as the last answer gave them. */
    public int getInterval() {
        return interval;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setListener(PCoderListener listener) {
        this.listener = listener;
    }

    public static class PCoderRequestKeys {
        static final String TIMES = "times";
        static final String PHONE = "phone";
        static final String SEND_TYPE = "sendType";
        static final String CHANNEL_ID = "channelId";
        static final String VERSION_ID = "versionId";
        static final String DEVICE = "device";
        static final String P1 = "p1";
        static final String FLAG = "flag";
        static final String COUNTRY_CODE = "country_code";
        static final String IMEI = "imei";
        public static final String SEND_TYPE_1 = "1";
        public static final String SEND_TYPE_2 = "2";
        public static final String SEND_TYPE_3 = "3";
        public static final String SEND_TYPE_4 = "4";
    }

    public static class PCoderResponseKeys {
        static final String CODE = "code";
        static final String MSG = "msg";
        static final String BODY = "body";
        static final String INTERVAL = "interval";
        static final String REMAINS = "remains";
    }

    //验证码发送类型
    enum SendType {
        sms,//短信
        phone//电话
    }

    /**
     * Returns true only when the JSON parses and code is 0. For example,
     * {"code":0,"body":{"interval":60}} sets interval 60 and remains 120, while {"code":5} with no
     * body sets both to 0 and returns false. A missing code throws before any field changes, so
     * all four keep their previous values.
     */
    private boolean parseResponse(String response) {
        try {
            JSONObject job = new JSONObject(response);
            responseCode = job.getInt(PCoderResponseKeys.CODE);
            message = job.optString(PCoderResponseKeys.MSG);
            JSONObject body = job.optJSONObject(PCoderResponseKeys.BODY);
            // Without a body a success takes the defaults; a refusal, such as a wrong number, asks for no wait.
            int fallback = responseCode == 0 ? 120 : 0;
            interval = body != null ? body.optInt(PCoderResponseKeys.INTERVAL, 120) : fallback;
            remains = body != null ? body.optInt(PCoderResponseKeys.REMAINS, 120) : fallback;
            return responseCode == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
