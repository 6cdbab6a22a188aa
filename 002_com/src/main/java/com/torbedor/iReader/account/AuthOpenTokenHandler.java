/*
 * Requests an open-platform access token for another app and delivers it through an AuthCallback.
 * requestToken builds a sorted parameter map holding the current account's user name and session
 * id, signs it with Account.sign, and posts it over HttpsChannel. On a reply, parseTokenResponse
 * fills the shared AuthToken and errorCode. Both the error and finish paths copy errorCode into
 * the token before the callback is called, so the token carries the current code either way.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 获取开放平台授权 token
 */

public class AuthOpenTokenHandler {
    /**
     * One AuthToken per handler. Each successful reply overwrites its uid, token and expiry, so a
     * second request on the same handler changes the object handed to the first callback.
     */
    AuthToken token = new AuthToken();
    AuthCallback callback;
    HttpsChannel channel;
    /**
     * Not reset between requests. An error event other than a receive timeout passes whatever
     * value it already holds, which is 0 on a new handler.
     */
    int errorCode;

    class AuthRequestKeys {
        static final String USER_NAME = "user_name";
        static final String SESSION_ID = "session_id";
        static final String TIMESTAMP = "timestamp";
        static final String APP_ID = "app_id";
        static final String PACKAGE_NAME = "package_name";
        static final String PACKAGE_HASH = "package_hash";
        static final String SIGN = "sign";
    }

    class AuthResponseKeys {
        static final String CODE = "code";
        static final String MSG = "msg";
        static final String BODY = "body";
        static final String OPEN_UID = "open_uid";
        static final String ACCESS_TOKEN = "access_token";
        static final String EXPIRES_IN = "expires_in";
    }

    /**
     * The callback is kept in a field, so a later call replaces the callback used by replies to an
     * earlier call.
     */
    public void requestToken(String appId, String pkgname, String hash, AuthCallback authCallback) {
        this.callback = authCallback;
        final Map<String, String> params = buildTokenParams(appId, pkgname, hash);
        new HttpsChannel(new OnHttpsEventListener() {

            @Override
            public void onHttpEvent(int event, Object result) {
                // 0：请求出错；5：收到响应
                switch (event) {
                    case AbsHttpChannel.EVENT_ON_ERROR:
                        // Only the exact string "recv timeout" is mapped to ERROR_NETWORK.
                        if (result != null && result instanceof String && "recv timeout".equals(result)) {
                            errorCode = AccountHandler.ERROR_NETWORK;
                        }
                        token.setErrorno(errorCode);
                        if (callback != null) {
                            callback.onAuthResult(false, errorCode, token, null);
                        }
                        break;
                    case AbsHttpChannel.EVENT_ON_FINISH_STRING:
                        // Each reply produces one callback: false with the current code on
                        // failure, or true with code 0 on success.
                        boolean bret = parseTokenResponse((String) result);
                        token.setErrorno(errorCode);
                        if (!bret && callback != null) {
                            callback.onAuthResult(false, errorCode, token, null);
                        }
                        if (bret && callback != null) {
                            callback.onAuthResult(true, errorCode, token, null);
                        }
                        break;
                }
            }
        }).onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_AUTHOPEN_TOKEN), params);
    }

    protected boolean parseTokenResponse(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // A missing code throws before the assignment, so the method returns false with
            // errorCode unchanged.
            errorCode = json.getInt(AuthResponseKeys.CODE);
            if (errorCode == 0) {
                // open_uid, access_token and expires_in are all required. Code 0 with an empty uid
                // or token returns false with errorCode 0 and leaves the token object untouched.
                JSONObject body = json.getJSONObject(AuthResponseKeys.BODY);
                String uid = body.getString(AuthResponseKeys.OPEN_UID);
                String token = body.getString(AuthResponseKeys.ACCESS_TOKEN);
                long expire = body.getLong(AuthResponseKeys.EXPIRES_IN);
                if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
                    this.token.setUid(uid);
                    this.token.setToken(token);
                    this.token.setExpire(expire);
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * buildTokenParams
     *
     * @param appId          应用id
     * @param packageName    应用的包名
     * @param signature_hash 签名的hash字符串
     */
    protected Map<String, String> buildTokenParams(String appId, String packageName, String signature_hash) {
        // The TreeMap keeps keys sorted. The sign is computed from the six entries and then added
        // as a seventh, so it is not part of its own input.
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put(AuthRequestKeys.USER_NAME, Account.getInstance().getUserName());
        params.put(AuthRequestKeys.SESSION_ID, Account.getInstance().getSessionId());
        params.put(AuthRequestKeys.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        params.put(AuthRequestKeys.APP_ID, appId);
        params.put(AuthRequestKeys.PACKAGE_NAME, packageName);
        params.put(AuthRequestKeys.PACKAGE_HASH, signature_hash);

        String queryStr = Util.getSortedParamStr(params);
        params.put(AuthRequestKeys.SIGN, Account.getInstance().sign(queryStr));
        return params;
    }
}
