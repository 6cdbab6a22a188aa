/*
 * Logs in or binds through a third-party platform and reports progress to a LoginCallback.
 * loginPlatformWithRefresh checks its inputs, builds the request and posts it on a new
 * HttpsChannel. buildParams puts the platform credentials into a JSON object, encrypts it with a
 * random DES key, encrypts that key with RSA, and adds device and account fields. The shared
 * httpListener drops stale replies through isRequestFresh and passes fresh ones to
 * parseLoginResponse. handleResponse takes an already parsed JSON object through applyLoginResult,
 * which checks the account and saves it. resultCode and message are shared with AccountHandler and
 * are passed on to the callback.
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
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class K12PlatformLogin extends AccountHandler {
    /**
     * May be null; each call site checks it before use.
     */
    public LoginCallback callback;
    /**
     * Optional values set through setNick and setAvatar before logging in; buildParams adds each
     * one only when non-empty.
     */
    private String nick;
    private String avatar;
    /**
     * When true, buildParams adds is_mergeme=1; when false, the key is left out entirely.
     */
    private boolean mergeMe;
    private HttpsChannel httpChannel;
    /**
     * Shared by every channel that loginPlatformWithRefresh creates. Both branches check
     * isRequestFresh first, and a stale reply gets onLoginFailed instead of onLoginResult.
     */
    private OnHttpsEventListener httpListener = new OnHttpsEventListener() {
        @Override
        public void onHttpEvent(int what, Object msg) {
            switch (what) {
                // response received
                case AbsHttpChannel.EVENT_ON_FINISH_STRING:
                    if (!isRequestFresh()) {
                        if (K12PlatformLogin.this.callback != null) {
                            K12PlatformLogin.this.callback.onLoginFailed();
                        }
                        return;
                    }
                    // parseLoginResponse sets resultCode and message, which are then passed to the
                    // callback unchanged.
                    boolean result = K12PlatformLogin.this.parseLoginResponse((String) msg);
                    LOG.I("LOG", "Ret:" + result + " mErrorno:" + K12PlatformLogin.this.resultCode);
                    if (K12PlatformLogin.this.callback != null) {
                        K12PlatformLogin.this.callback.onLoginResult(result, K12PlatformLogin.this.resultCode, K12PlatformLogin.this.message);
                    }
                    break;
                // request failed
                case AbsHttpChannel.EVENT_ON_ERROR:
                    LOG.I("LOG", "---HTTP.EVENT_ON_ERROR---");
                    if (!isRequestFresh()) {
                        if (K12PlatformLogin.this.callback != null) {
                            K12PlatformLogin.this.callback.onLoginFailed();
                        }
                        return;
                    }
                    if (K12PlatformLogin.this.callback != null) {
                        // A transport error is reported as failure with code -1 and an empty
                        // message, so callers can tell it apart from a server refusal.
                        K12PlatformLogin.this.callback.onLoginResult(false, -1, "");
                    }
                    break;
            }
        }
    };

    class BindKeys {
        static final String DES_KEY = "DesKey";
        static final String AUTH_TOKEN = "auth_token";
        static final String EXPIRES_IN = "expires_in";
        static final String AUTH_MODE = "auth_mode";
        static final String UID = "uid";
        static final String PLATFORM = "platform";
        static final String PKG_NAME = "pkg_name";
        static final String DATA = "Data";
        static final String REFRESH_TOKEN = "refresh_token";
        static final String REFRESH_EXPIRES_IN = "refresh_expires_in";
        static final String NICK = "nick";
        static final String AVATAR = "avatar";
    }

    class LoginKeys {
        static final String BINDINFO = "bindinfo";
        static final String USER_NAME = "user_name";
        static final String IS_BINDME = "is_bindme";
        static final String VER = "ver";
        static final String DEVICE = "device";
        static final String VERSION_ID = "version_id";
        static final String CHANNEL_ID = "channel_id";
        static final String IMEI = "imei";
        static final String IS_MERGEME = "is_mergeme";
    }

    /**
     * Reads userName, token, zyeId and regType with optString, which gives an empty string for
     * missing keys rather than throwing. It returns false, without saving anything, when the
     * account check fails or when the change callback vetoes. Any exception also returns false and
     * leaves resultCode as it was.
     */
    private boolean applyLoginResult(JSONObject jsonObject) {
        try {
            String account = jsonObject.optString("userName");
            String sessionId = jsonObject.optString("token");
            String ticket = jsonObject.optString("zyeId");
            String loginTypeStr = jsonObject.optString("regType");

            UserInfo userinfo = new UserInfo();
            UserInfo.parseUserInfo(jsonObject.optString("usrMsg"), userinfo);
            // Overwrites any userId that parseUserInfo set with the token value, which is also the
            // session id.
            userinfo.userId = sessionId;

            // the returned account differs from the one already logged in
            if (!isNormalLogin() && isDifferentAccount(account)) {
                // -2 marks an account mismatch; the caller sees it in onLoginResult.
                resultCode = -2;
                return false;
            }

            // Only normal logins ask for permission. If onBeforeAccountChange returns false, the
            // login stops before saving, and resultCode is left unchanged.
            if (accountChangeCallback != null && isNormalLogin()) {
                if (!accountChangeCallback.onBeforeAccountChange(Account.getInstance().getUserName(), account)) {
                    return false;
                }
            }

            // Forget-type logins and skipAccountSave skip persistence but still return true.
            // Otherwise user info is saved, then the login type, then ensureAccountReady runs.
            if (loginType != LoginType.Forget && !skipAccountSave) {
                Account.getInstance().saveUserInfo(userinfo, account, loginTypeStr, userinfo.nick, userinfo.avatar, "", ticket);
                Account.getInstance().saveLoginType(accountName, loginType);
                AccountHandler.ensureAccountReady();
            }

            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns null if any step throws, for example JSON building, encryption or UTF-8 encoding.
     */
    private Map<String, String> buildParams(String platform, int authMode,
                                            String uid, String token,
                                            String expires, String refreshToken,
                                            String refreshExpires) {
        Map<String, String> params = new ArrayMap<>();
        try {
            Random random = new SecureRandom();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(BindKeys.PKG_NAME, DeviceInfor.getApkPackageName());
            jsonObject.put(BindKeys.PLATFORM, platform);
            jsonObject.put(BindKeys.AUTH_MODE, authMode);
            jsonObject.put(BindKeys.UID, uid);
            jsonObject.put(BindKeys.AUTH_TOKEN, token);
            jsonObject.put(BindKeys.EXPIRES_IN, expires);

            if (!TextUtils.isEmpty(nick)) {
                jsonObject.put(BindKeys.NICK, nick);
            }

            if (!TextUtils.isEmpty(avatar)) {
                jsonObject.put(BindKeys.AVATAR, avatar);
            }

            // Refresh fields are added only when non-empty, so loginPlatform's null arguments
            // leave both keys out.
            if (!TextUtils.isEmpty(refreshToken)) {
                jsonObject.put(BindKeys.REFRESH_TOKEN, refreshToken);
            }

            if (!TextUtils.isEmpty(refreshExpires)) {
                jsonObject.put(BindKeys.REFRESH_EXPIRES_IN, refreshExpires);
            }

            String token2 = jsonObject.toString();
            // random 8-digit DES key, sent RSA-encrypted alongside the DES-encrypted data
            String deskey = String.valueOf(random.nextInt(89999999) + 10000000);
            String desKeyRSA = RSA.encrypt(deskey,
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFxo8kt6ftwFZ5QSXuVUOrQvYp4fLVQb3uK/sgYwuR0A+rYdp97UsrjVWGjUQBUhKvjhDcJ8MIY22FJ4y1m/qmbHAeNytfuP1pSnb34MEFV5tGUNvozAX/teuVARBLrlk9lql3ipJFKj0LWuZa7eHhX26OdyXDjuA+Xw0hkEuW2QIDAQAB");

            JSONObject bindinfo = new JSONObject();
            bindinfo.put(BindKeys.DES_KEY, desKeyRSA);
            // The JSON text is encoded as UTF-8, DES-encrypted with the plain deskey, then
            // Base64-encoded. The receiver needs DesKey, the RSA-encrypted form, to decrypt Data.
            bindinfo.put(BindKeys.DATA, BASE64.encode(DES.encryptIPS(token2.getBytes("UTF-8"), deskey)));

            params.put(LoginKeys.BINDINFO, bindinfo.toString());
            params.put(LoginKeys.IMEI, DeviceInfor.getIMEI());
            params.put(LoginKeys.VER, "1.0");
            params.put(LoginKeys.CHANNEL_ID, Device.CUSTOMER_ID);
            params.put(LoginKeys.VERSION_ID, Device.APP_UPDATE_VERSION);
            params.put(LoginKeys.DEVICE, DeviceInfor.mModelNumber);
            // Sends the user name of the account currently stored, if any; is_bindme is always 1
            // for this handler.
            params.put(LoginKeys.USER_NAME, Account.getInstance().getUserName());
            params.put(LoginKeys.IS_BINDME, "1");

            if (mergeMe) {
                params.put(LoginKeys.IS_MERGEME, "1");
            }

            // Runs last, after every entry, including the optional is_mergeme, is already in the
            // map.
            AccountHandler.signWithHash(params);
            return params;
        } catch (Exception ex) {
            return null;
        }
    }

    public void setNick(String nickname) {
        nick = nickname;
    }

    public void setAvatar(String avatarUrl) {
        avatar = avatarUrl;
    }

    public void setMergeMe(boolean merge) {
        mergeMe = merge;
    }

    public void setCallback(LoginCallback cb) {
        callback = cb;
    }

    /**
     * Reports success with the current resultCode and message without making any request.
     */
    public void notifySuccess() {
        if (callback != null) {
            callback.onLoginResult(true, resultCode, message);
        }
    }

    /**
     * A null response goes to onLoginFailed; otherwise the result of applyLoginResult goes to
     * onLoginResult.
     */
    public void handleResponse(JSONObject response) {
        if (response == null) {
            if (callback != null) {
                callback.onLoginFailed();
            }
            return;
        }
        boolean success = applyLoginResult(response);
        if (callback != null) {
            callback.onLoginResult(success, resultCode, message);
        }
    }

    /**
     * Same as loginPlatformWithRefresh with no refresh token or refresh expiry.
     */
    public void loginPlatform(String platform, int authMode, String uid, String token, String expires) {
        loginPlatformWithRefresh(platform, authMode, uid, token, expires, null, null);
    }

    public void loginPlatformWithRefresh(String platform, int authMode,
                                         String uid, String token, String expires,
                                         String refreshToken, String refreshExpires) {
        // Platform, uid and token are required, while expires may be empty. A failure here calls
        // onLoginFailed before onLoginStart is ever sent.
        if (TextUtils.isEmpty(platform) || TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            if (callback != null) {
                callback.onLoginFailed();
            }
            return;
        }

        markRequestTime();
        Map<String, String> params = buildParams(platform, authMode, uid, token, expires, refreshToken, refreshExpires);
        // Each call replaces httpChannel with a new channel; every channel reports to the same
        // httpListener.
        httpChannel = new HttpsChannel(httpListener);
        if (callback != null) {
            callback.onLoginStart();
        }
        String url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_PLATFORM_LOGIN);
        httpChannel.onPost(url, params);
    }
}
