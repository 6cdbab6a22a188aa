/*
 * Requests a verification code for a phone number over HTTPS. sendVerificationCode fills a
 * parameter map with device, channel and version data and an RSA-encrypted phone number, signs it
 * with BaseAccountHandler.signWithLocalTime and posts it on a new HttpsChannel. The channel's
 * listener turns the JSON reply into the code, message, interval and remains fields and reports
 * them to the PCodeCallback. The country code must be set before sending to be included, while the
 * callback field is read again when the reply arrives.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.RSA;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import org.json.JSONObject;

public class AccountPCoder {

    // key, 响应json
    public static class ResponseKeys {
        // 编码，非json
        static final String CODE = "code";
        // 错误描述，非json
        static final String MSG = "msg";
        // 数据实体区对象，json
        static final String BODY = "body";
        // 可请求验证码次数
        static final String REMAINS = "remains";
        // 验证码发送间隔
        static final String INTERVAL = "interval";
    }

    /**
     * Parameter names of the verification-code request; each is one key of the posted map.
     */
    public static class RequestKeys {
        static final String FLAG = "flag";
        // 手机区号
        static final String COUNTRY_CODE = "country_code";
        // 设备型号
        static final String DEVICE = "device";
        // 验证码发送接口被请求次数
        static final String TIMES = "times";
        // 渠道码
        static final String CHANNEL_ID = "channelId";
        // 版本号
        static final String VERSION_ID = "versionId";
        static final String IMEI = "imei";
        static final String P1 = "p1";
        // 手机号
        static final String PHONE = "phone";
        // 发送方式
        static final String SEND_TYPE = "sendType";
        public static final String VALUE_1 = "1";
        public static final String VALUE_2 = "2";
        public static final String VALUE_3 = "3";
        public static final String VALUE_4 = "4";
    }

    /**
     * Named send methods; sendVerificationCode itself takes the send type as an int and sends its
     * decimal string.
     */
    enum SendType {
        sms, phone
    }

    /**
     * parseResponse compares the server code with CODE_SUCCESS, so only a code of 0 counts as
     * success.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAILURE = 1;
    private PCodeCallback callback;
    private HttpsChannel channel;
    private String countryCode;
    /**
     * Overwritten by each parsed reply and read by the listener right after; fields not reached
     * before an exception keep the previous reply's values.
     */
    private int code, interval, remains;
    private String message;
    /**
     * Static, so one counter is shared by every instance; it is pre-incremented, so the first
     * request sends "1", the second "2", and this class never resets it.
     */
    public static int sendCount = 0;

    /**
     * 重设响应数据。
     *
     * @param s 原始json格式数据。
     * @return 最终是否为成功。
     */
    private boolean parseResponse(String s) {
        // Stays false if the text is not JSON or has no numeric code, so a malformed reply reports
        // failure.
        boolean b_ret = false;
        try {
            JSONObject root = new JSONObject(s);
            // getInt throws when "code" is missing or not a number, jumping to the catch with
            // message, interval and remains left from the last reply.
            code = root.getInt(ResponseKeys.CODE);
            message = root.optString(ResponseKeys.MSG);
            final JSONObject body = root.optJSONObject(ResponseKeys.BODY);
            // Without a body a success takes the defaults; a refusal, such as a wrong number, asks for no wait.
            int fallback = code == 0 ? 120 : 0;
            // Example: body {"interval":60} gives interval 60 and remains 120; no body with code 0
            // gives 120 for both; no body with code 3 gives 0 for both.
            interval = body != null ? body.optInt(ResponseKeys.INTERVAL, 120) : fallback;
            remains = body != null ? body.optInt(ResponseKeys.REMAINS, 120) : fallback;
            b_ret = code == CODE_SUCCESS;
        } catch (Exception e) {
        }
        return b_ret;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCallback(PCodeCallback callback) {
        this.callback = callback;
    }

    /**
     * 发送验证码
     *
     * @param phone    电话号码，RSA加密后发送
     * @param sendType 发送方式
     * @param flag     标志
     */
    public void sendVerificationCode(String phone, int sendType, String flag) {
        // Only the ciphertext from the embedded public key goes into the "phone" parameter; the
        // plain number is never put in the map.
        String p1 = RSA.encrypt(phone, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFxo8kt6ftwFZ5QSXuVUOrQvYp4fLVQb3uK/sgYwuR0A+rYdp97UsrjVWGjUQBUhKvjhDcJ8MIY22FJ4y1m/qmbHAeNytfuP1pSnb34MEFV5tGUNvozAX/teuVARBLrlk9lql3ipJFKj0LWuZa7eHhX26OdyXDjuA+Xw0hkEuW2QIDAQAB");
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        // A null or empty country code leaves the parameter out rather than sending an empty
        // value.
        if (!TextUtils.isEmpty(countryCode)) {
            params.put(RequestKeys.COUNTRY_CODE, countryCode);
        }
        params.put(RequestKeys.DEVICE, DeviceInfor.mModelNumber);
        // The counter rises before the post, so a request that later fails still counts.
        params.put(RequestKeys.TIMES, String.valueOf(++sendCount));
        params.put(RequestKeys.CHANNEL_ID, Device.CUSTOMER_ID);
        params.put(RequestKeys.VERSION_ID, Device.APP_UPDATE_VERSION);
        params.put(RequestKeys.IMEI, DeviceInfor.getIMEI());
        params.put(RequestKeys.PHONE, p1);
        params.put(RequestKeys.SEND_TYPE, String.valueOf(sendType));
        params.put(RequestKeys.FLAG, flag);
        BaseAccountHandler.signWithLocalTime(params);
        // Each call builds a new channel and replaces the field; its listener reads callback and
        // the parsed fields when the event fires.
        channel = new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int requestId, Object object) {
                switch (requestId) {
                    // Event 5 carries the reply body as a String; note that the last callback
                    // argument here is remains, not interval.
                    case 5:
                        boolean b = parseResponse((String) object);
                        if (callback != null)
                            callback.onResult(b, code, message, sendType, remains);
                        break;
                    // Event 0 reports failure with code -1; message and interval are whatever the
                    // last parse left, or null and 0 on a fresh instance.
                    case 0:
                        if (callback != null)
                            callback.onResult(false, -1, message, sendType, interval);
                        break;
                    default:
                        break;
                }
            }
        });
        // onStart fires before the post, so the callback always sees the start before any result.
        if (callback != null)
            callback.onStart();
        LOG.I("查验证码请求:", "发送了请求");
        channel.onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_PCODE_GET), params);
    }
}
