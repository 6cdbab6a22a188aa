/*
 * Helpers for the zyeid request. buildParams makes a user_name map signed with local time.
 * parseZyeId reads code, body and zyeid from a reply and stores a non-empty value through
 * Account.setZyeId. BaseAccountHandler.ensureAccountReady calls requestZyeId for registered
 * accounts that lack an id.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.net.HttpsChannel;

import java.util.Map;

import org.json.JSONObject;

/**
 * 掌阅 ID 获取辅助工具。
 */
public class ZyeIdFetcher {

    class ZyeIdResponseKeys {
        static final String KEY_CODE = "code";
        static final String KEY_BODY = "body";
        static final String KEY_ZYEID = "zyeid";
    }

    class UserNameKeys {
        static final String KEY_USER_NAME = "user_name";
    }

    private static final int INTERVAL_MS = 120000;

    private static long lastRequestTime;

    /**
     * Last code read from a reply; non-zero when the server reported an error.
     */
    private int responseCode;
    private AccountResultListener callback;
    private HttpsChannel channel;

    /**
     * 从响应 JSON 中提取掌阅 ID 并持久化。
     *
     * @return 解析成功返回 true，否则返回 false
     */
    private boolean parseZyeId(String response) {
        // Returns false for a non-zero code, a missing body or zyeid, malformed JSON or an empty
        // zyeid. Only a true result has stored the value.
        try {
            JSONObject object = new JSONObject(response);
            responseCode = object.getInt(ZyeIdResponseKeys.KEY_CODE);
            if (responseCode != 0) {
                return false;
            }
            JSONObject body = object.getJSONObject(ZyeIdResponseKeys.KEY_BODY);
            String zyeId = body.getString(ZyeIdResponseKeys.KEY_ZYEID);
            if (!TextUtils.isEmpty(zyeId)) {
                Account.getInstance().setZyeId(zyeId);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 构建带签名的 {@code user_name} 请求参数。
     *
     * @param userName 用户名
     * @return 构建好的参数 Map
     */
    private Map<String, String> buildParams(String userName) {
        // signWithLocalTime then adds a timestamp and a sign computed over user_name and that
        // timestamp.
        Map<String, String> params = new ArrayMap<String, String>();
        params.put(UserNameKeys.KEY_USER_NAME, userName);
        BaseAccountHandler.signWithLocalTime(params);
        return params;
    }

    /**
     * 获取掌阅 ID，当前不发起请求。
     *
     * @param userName 用户名
     */
    public void requestZyeId(String userName) {
    }
}
