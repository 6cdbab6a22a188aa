/*
 * Logs a user in with third-party platform credentials: it builds an encrypted bind payload, posts
 * it over HTTPS, and reports the outcome to an AccountLoginCallback. loginPlatform checks its
 * inputs, calls prepareLogin, builds the parameters and posts them. The listener then checks
 * hasLoginToken and parseResponse, and passes the handler's code and message to the callback.
 * onLoginResponse is a second path that applies an already parsed JSON object through
 * applyLoginResult, which may save the account. nickname, avatarUrl and mergeMe take effect only
 * if set before loginPlatform.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.DES;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.RSA;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class PlatformLoginRequest extends BaseAccountHandler {
    public AccountLoginCallback callback;
    private HttpsChannel channel;
    private String nickname;
    private String avatarUrl;
    private boolean mergeMe;

    /**
     * With no login token, both handled states report onFail. Otherwise state 0 gives
     * onResult(false, -1, ""), and state 5 gives the parsed result with the current code and
     * message. Other states are ignored.
     */
    private OnHttpsEventListener listener = new OnHttpsEventListener() {
        @Override
        public void onHttpEvent(int paramInt, Object paramObject) {
            switch (paramInt) {
                // request failed
                case 0:
                    LOG.I("LOG", "---HTTP.EVENT_ON_ERROR---");
                    if (!hasLoginToken()) {
                        if (callback != null) {
                            callback.onFail();
                        }
                        return;
                    }
                    if (callback != null) {
                        callback.onResult(false, -1, "");
                    }
                    break;
                // response received
                case 5:
                    if (!hasLoginToken()) {
                        if (callback != null) {
                            callback.onFail();
                        }
                        return;
                    }
                    boolean ret = parseResponse((String) paramObject);
                    LOG.I("LOG", "Ret:" + ret + " mErrorno:" + code);
                    if (callback != null) {
                        callback.onResult(ret, code, message);
                    }
                    break;
            }
        }
    };

    public void setCallback(AccountLoginCallback callback) {
        this.callback = callback;
    }

    public void setMergeMe(boolean mergeMe) {
        this.mergeMe = mergeMe;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * The "usrMsg" value is a nested JSON string, parsed into a fresh AccountUserInfo that then
     * gets the token.
     */
    private boolean applyLoginResult(JSONObject obj) {
        try {
            String username = obj.optString("userName");
            String tok = obj.optString("token");
            String zyId = obj.optString("zyeId");
            String usrType = obj.optString("regType");
            AccountUserInfo userInfo = new AccountUserInfo();
            AccountUserInfo.parseUserInfo(obj.optString("usrMsg"), userInfo);
            userInfo.token = tok;
            // A non-normal login that would switch accounts is rejected with code -2. In a normal
            // login, the account-change callback can veto the switch, and code is left unchanged.
            if (!isNormalLogin() && isAccountChanged(username)) {
                code = -2;
                return false;
            }
            if (accountChangeCallback != null && isNormalLogin() && !accountChangeCallback
                    .onBeforeAccountChange(Account.getInstance().getUserName(), username)) {
                return false;
            }
            // Saves only when loginType is not Forget and skipAccountSave is false. The password
            // is stored as "". Any exception gives false.
            if (loginType != LoginType.Forget && !skipAccountSave) {
                Account.getInstance().saveAccountInfo(userInfo, username, usrType, userInfo.nickname, userInfo.avatar, "", zyId);
                Account.getInstance().saveLoginState(accountToken, loginType);
                ensureAccountReady();
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    class LoginParamKeys {
        static final String dataKey = "Data";
        static final String pkgNameKey = "pkg_name";
        static final String platformKey = "platform";
        static final String authModeKey = "auth_mode";
        static final String uidKey = "uid";
        static final String expiresInKey = "expires_in";
        static final String refreshTokenKey = "refresh_token";
        static final String authTokenKey = "auth_token";
        static final String desKeyKey = "DesKey";
        static final String nickKey = "nick";
        static final String avatarKey = "avatar";
        static final String refreshExpiresInKey = "refresh_expires_in";
    }

    class BindParamKeys {
        static final String imeiKey = "imei";
        static final String channelIdKey = "channel_id";
        static final String versionIdKey = "version_id";
        static final String verKey = "ver";
        static final String deviceKey = "device";
        static final String isBindMeKey = "is_bindme";
        static final String isMergeMeKey = "is_mergeme";
        static final String userNameKey = "user_name";
        static final String bindInfoKey = "bindinfo";
    }

    /**
     * Builds two layers. Inner: the login fields as JSON, with nick, avatar and the refresh fields
     * left out when empty. Outer: a random seed is RSA-encrypted under the embedded public key
     * into DesKey, and the inner JSON is DES-encrypted with that seed and Base64-encoded into
     * Data. The outer JSON goes under bindinfo beside the device fields. is_bindme is always "1",
     * and is_mergeme is added only when mergeMe is set. Returns null on any exception.
     */
    private Map<String, String> buildLoginParams(String platform, int authMode, String uid, String authToken, String expiresIn, String refreshToken,
                                                 String refreshExpiresIn) {
        Map<String, String> upData = new ArrayMap<String, String>();
        try {
            Random r = new SecureRandom();
            JSONObject info = new JSONObject();
            info.put(LoginParamKeys.pkgNameKey, DeviceInfor.getApkPackageName());
            info.put(LoginParamKeys.platformKey, platform);
            info.put(LoginParamKeys.authModeKey, authMode);
            info.put(LoginParamKeys.uidKey, uid);
            info.put(LoginParamKeys.authTokenKey, authToken);
            info.put(LoginParamKeys.expiresInKey, expiresIn);
            if (!TextUtils.isEmpty(nickname)) {
                info.put(LoginParamKeys.nickKey, nickname);
            }
            if (!TextUtils.isEmpty(avatarUrl)) {
                info.put(LoginParamKeys.avatarKey, avatarUrl);
            }
            if (!TextUtils.isEmpty(refreshToken)) {
                info.put(LoginParamKeys.refreshTokenKey, refreshToken);
            }
            if (!TextUtils.isEmpty(refreshExpiresIn)) {
                info.put(LoginParamKeys.refreshExpiresInKey, refreshExpiresIn);
            }
            String sourceData = info.toString();
            // nextInt(89999999) gives 0 to 89999998, so the seed is always 8 digits, from 10000000
            // to 99999998.
            String seed = String.valueOf(r.nextInt(89999999) + 10000000);
            String loginKey = RSA.encrypt(seed,
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFxo8kt6ftwFZ5QSXuVUOrQvYp4fLVQb3uK/sgYwuR0A+rYdp97UsrjVWGjUQBUhKvjhDcJ8MIY22FJ4y1m/qmbHAeNytfuP1pSnb34MEFV5tGUNvozAX/teuVARBLrlk9lql3ipJFKj0LWuZa7eHhX26OdyXDjuA+Xw0hkEuW2QIDAQAB");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(LoginParamKeys.desKeyKey, loginKey);
            byte[] byteOpenData = DES.encryptIPS(sourceData.getBytes("UTF-8"), seed);
            String openData = BASE64.encode(byteOpenData);
            jsonObject.put(LoginParamKeys.dataKey, openData);
            String finalData = jsonObject.toString();
            upData.put(BindParamKeys.bindInfoKey, finalData);
            upData.put(BindParamKeys.imeiKey, DeviceInfor.getIMEI());
            upData.put(BindParamKeys.verKey, "1.0");
            upData.put(BindParamKeys.channelIdKey, Device.CUSTOMER_ID);
            upData.put(BindParamKeys.versionIdKey, Device.APP_UPDATE_VERSION);
            upData.put(BindParamKeys.deviceKey, DeviceInfor.mModelNumber);
            upData.put(BindParamKeys.userNameKey, Account.getInstance().getUserName());
            upData.put(BindParamKeys.isBindMeKey, "1");
            if (mergeMe) {
                upData.put(BindParamKeys.isMergeMeKey, "1");
            }

            // Called after every entry is in the map.
            signWithLocalTime(upData);
            return upData;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An empty platform, uid or authToken reports onFail without any request. Each call replaces
     * channel, and onStart fires after the channel exists but before the post.
     */
    public void loginPlatform(String platform, int authMode, String uid, String authToken, String expiresIn, String refreshToken, String refreshExpiresIn) {
        if (TextUtils.isEmpty(platform) || TextUtils.isEmpty(uid) || TextUtils.isEmpty(authToken)) {
            if (callback != null) {
                callback.onFail();
            }
            return;
        }
        prepareLogin();
        Map<String, String> upData = buildLoginParams(platform, authMode, uid, authToken, expiresIn, refreshToken, refreshExpiresIn);
        channel = new HttpsChannel(listener);
        if (callback != null) {
            callback.onStart();
        }
        String url = URL.URL_ACCOUNT_K12_PLATFORM_LOGIN;
        url = URL.appendURLParamNoSign(url);
        channel.onPost(url, upData);
    }

    /**
     * A null object reports onFail. Otherwise the result of applyLoginResult goes out with the
     * handler's current code and message.
     */
    public void onLoginResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            if (callback != null) {
                callback.onFail();
            }
            return;
        }
        boolean result = applyLoginResult(jsonObject);
        if (callback != null) {
            callback.onResult(result, code, message);
        }
    }

    /**
     * The refresh token fields are passed as null, so the payload leaves them out.
     */
    public void loginPlatformBasic(String platform, int authMode, String uid, String authToken, String expiresIn) {
        loginPlatform(platform, authMode, uid, authToken, expiresIn, null, null);
    }

    /**
     * Reports success with the current code and message without applying or saving anything.
     */
    public void notifyLoginSucceeded() {
        if (callback != null) {
            callback.onResult(true, code, message);
        }
    }
}
