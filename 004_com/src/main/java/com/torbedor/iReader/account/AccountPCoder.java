/*
 * Requests a verification code for a phone number. sendVerifyCode encrypts the number with RSA,
 * builds a signed parameter map with device, channel and version details and a running send
 * counter, and posts it over an HttpsChannel. The channel callback sends network failure (event 0)
 * and a response (event 5) to the PcodeListener. For event 5, parseResponse first fills the code,
 * message, interval and remains fields that the callback then passes on. setCountryCode and
 * setListener only affect requests sent after they are called.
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
    /**
     * Static, so every instance shares one count for the life of the process. It is
     * pre-incremented per request, so the first request sends times=1 and the third sends 3.
     */
    public static int sendCount;

    private HttpsChannel channel;

    private PcodeListener listener;

    private String countryCode;

    /**
     * Set by parseResponse and kept between requests. Fields that a parse does not reach keep
     * their values from an earlier response.
     */
    private int remains, interval, code;
    private String message;

    /**
     * Sent as the sendType parameter and passed back to the listener unchanged with each result.
     */
    public static final int SEND_TYPE_PHONE = 1;
    public static final int SEND_TYPE_SMS = 0;


    /**
     * Returns true only when the JSON has an integer code equal to 0. A missing code key or
     * malformed JSON throws, the exception is swallowed, and the result is false.
     */
    private boolean parseResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            code = object.getInt(PcodeResponseKeys.CODE);
            message = object.optString(PcodeResponseKeys.MSG);
            JSONObject body = object.optJSONObject(PcodeResponseKeys.BODY);
            // Without a body a success takes the defaults; a refusal, such as a wrong number, asks for no wait.
            int fallback = code == 0 ? 120 : 0;
            // When a body is present, a missing key defaults to 120 whatever the code. For
            // example, body {"remains":60} gives interval 120 and remains 60.
            interval = body != null ? body.optInt(PcodeResponseKeys.INTERVAL, 120) : fallback;
            remains = body != null ? body.optInt(PcodeResponseKeys.REMAINS, 120) : fallback;
            return code == 0;
        } catch (Exception ignored) {
        }
        return false;
    }


    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setListener(PcodeListener listener) {
        this.listener = listener;
    }

    public void sendVerifyCode(String phone, final int sendType, String flag) {
        final String phone_s = RSA.encrypt(phone,
                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFxo8kt6ftwFZ5QSXuVUOrQvYp4fLVQb3uK/sgYwuR0A+rYdp97UsrjVWGjUQBUhKvjhDcJ8MIY22FJ4y1m/qmbHAeNytfuP1pSnb34MEFV5tGUNvozAX/teuVARBLrlk9lql3ipJFKj0LWuZa7eHhX26OdyXDjuA+Xw0hkEuW2QIDAQAB");//加密后的手机号码

        ArrayMap<String, String> map = new ArrayMap<String, String>();
        // The country code is optional: null or empty leaves the key out of the request.
        if (!TextUtils.isEmpty(countryCode)) {
            map.put(PcodeRequestKeys.COUNTRY_CODE, countryCode);
        }
        map.put(PcodeRequestKeys.DEVICE, DeviceInfor.mModelNumber);
        map.put(PcodeRequestKeys.TIMES, String.valueOf(++sendCount));
        map.put(PcodeRequestKeys.CHANNEL_ID, Device.CUSTOMER_ID);
        map.put(PcodeRequestKeys.VERSION_ID, Device.APP_UPDATE_VERSION);
        map.put(PcodeRequestKeys.IMEI, DeviceInfor.getIMEI());
        map.put(PcodeRequestKeys.PHONE, phone_s);
        map.put(PcodeRequestKeys.SEND_TYPE, String.valueOf(sendType));
        map.put(PcodeRequestKeys.FLAG, flag);
        // Signing runs after every parameter is in the map, so it sees the full set that gets
        // posted.
        AccountParamSigner.sign(map);

        channel = new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int event, Object obj) {

                switch (event) {
                    // Event 0 reports failure with code -1. message and interval are whatever the
                    // last parse left, so on a first request they are still null and 0.
                    case 0:
                        if (listener != null) {
                            listener.onResult(false, -1, message, sendType, interval);
                        }
                        break;
                    case 5:
                        // Event 5 carries the response text. Parsing must come before the callback
                        // because the listener receives the fields it sets. Here the last argument
                        // is remains, while event 0 passes interval.
                        boolean success = parseResponse((String) obj);
                        if (listener != null) {
                            listener.onResult(success, code, message, sendType, remains);
                        }
                        break;

                }
            }
        });
        // onStart fires before the post, so a caller can show progress before any result arrives.
        if (listener != null) {
            listener.onStart();
        }
        LOG.I("查验证码请求:", "发送了请求");
        String url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_PCODE_GET);
        channel.onPost(url, map);
    }

    enum SendType {sms, phone}

    public static class PcodeRequestKeys {
        public static final String VALUE_1 = "1";
        public static final String VALUE_2 = "2";
        public static final String VALUE_3 = "3";
        public static final String VALUE_4 = "4";
        static final String P1 = "p1";
        static final String COUNTRY_CODE = "country_code";
        static final String TIMES = "times";
        static final String DEVICE = "device";
        static final String CHANNEL_ID = "channelId";
        static final String VERSION_ID = "versionId";
        static final String IMEI = "imei";
        static final String PHONE = "phone";
        static final String SEND_TYPE = "sendType";
        static final String FLAG = "flag";
    }

    public static class PcodeResponseKeys {
        static final String BODY = "body";
        static final String CODE = "code";
        static final String MSG = "msg";
        static final String REMAINS = "remains";
        static final String INTERVAL = "interval";
    }
}
