package com.torbedor.iReader.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.torbedor.iReader.app.IreaderApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * The app's account, kept in preferences: the registered user name (a device account at first),
 * the login that replaced it, its session token, profile and the zyeid. Each part names the same
 * member its own way; those names all lead to the same value here.
 */
public class Account {
    private static final String PREFS = "account";
    private static final String KEY_NAME = "name";
    private static final String KEY_REG_TYPE = "reg_type";
    private static final String KEY_NICK = "nick";
    private static final String KEY_AVATAR = "avatar";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_ZYEID = "zyeid";
    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_LOGIN_ACCOUNT = "login_account";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_NEW_TOURIST = "new_tourist";
    private static final String KEY_P1 = "p1";
    private static final String KEY_OAID = "oaid";

    private static final Account sInstance = new Account();
    private final List<IAccountChangeCallback> changeCallbacks = new CopyOnWriteArrayList<>();

    public static Account getInstance() {
        return sInstance;
    }

    private Account() {
    }

    private SharedPreferences prefs() {
        return IreaderApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String get(String key) {
        return prefs().getString(key, "");
    }

    // ---------------------------------------------------------------- who

    public String getUserName() {
        return get(KEY_NAME);
    }

    public String getUserId() {
        return getUserName();
    }

    /** The user as play records name it (the account's name). */
    public String getAuthorization() {
        return getUserName();
    }

    public String getLoginUserName() {
        return getUserName();
    }

    public String getAccountUserName() {
        return getUserName();
    }

    public String getCurrentUserName() {
        return getUserName();
    }

    public String getK12UserName() {
        return getUserName();
    }

    /**
     * The name the user logged in with (phone number or login id).
     */
    public String getBindUserName() {
        return get(KEY_LOGIN_ACCOUNT);
    }

    public String getNickName() {
        return get(KEY_NICK);
    }

    public String getUserAvatar() {
        return get(KEY_AVATAR);
    }

    public String getToken() {
        return get(KEY_TOKEN);
    }

    public String getUserToken() {
        return getToken();
    }

    public String getLoginToken() {
        return getToken();
    }

    public String getAccountToken() {
        return getToken();
    }

    public String getK12Token() {
        return getToken();
    }

    public String getSessionId() {
        return getToken();
    }

    /**
     * This install's device id, made once.
     */
    public String getP1() {
        String p1 = get(KEY_P1);
        if (TextUtils.isEmpty(p1)) {
            p1 = UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString(KEY_P1, p1).apply();
        }
        return p1;
    }

    public String getDeviceId() {
        return getP1();
    }

    /**
     * The advertising id, "" while none is known.
     */
    public String getOaid() {
        return get(KEY_OAID);
    }

    public void setOaid(String oaid) {
        prefs().edit().putString(KEY_OAID, nz(oaid)).apply();
    }

    /**
     * The user's id as another app (appId) knows it: stable for this user and app.
     */
    public String getUidForApp(String appId) {
        if (!isRegistered()) {
            return "";
        }
        return hex(digest("MD5", (getUserName() + "#" + appId).getBytes(StandardCharsets.UTF_8)));
    }

    public String getUid(String appId) {
        return getUidForApp(appId);
    }

    public String getLocalUid(String appId) {
        return getUidForApp(appId);
    }

    public String getUserInfoFilePath() {
        return new File(IreaderApplication.getInstance().getFilesDir(), "userinfo_" + getUserName()).getPath();
    }

    // ---------------------------------------------------------------- state

    public boolean isRegistered() {
        return !TextUtils.isEmpty(getUserName());
    }

    public boolean hasValidAccount() {
        return isRegistered();
    }

    public boolean isAccountValid() {
        return isRegistered();
    }

    public boolean hasZyeId() {
        return !TextUtils.isEmpty(get(KEY_ZYEID));
    }

    public String getZyeid() {
        return get(KEY_ZYEID);
    }

    /**
     * True after a user login; a device account alone is not logged in.
     */
    public boolean isLogin() {
        return isRegistered() && prefs().getBoolean(KEY_LOGGED_IN, false);
    }

    public boolean isLoggedIn() {
        return isLogin();
    }

    public boolean isNormalLogin() {
        return isLogin();
    }

    public LoginType getLoginType() {
        return LoginType.valueOf(prefs().getInt(KEY_LOGIN_TYPE, 0));
    }

    public boolean isThirdPartyLogin() {
        LoginType type = getLoginType();
        return isRegistered() && (type == LoginType.ThirdPlatformQQ || type == LoginType.ThirdPlatformWeixin
                || type == LoginType.TikTok);
    }

    public boolean hasToken() {
        return !TextUtils.isEmpty(getToken());
    }

    public boolean isBindPhone() {
        return !TextUtils.isEmpty(get(KEY_PHONE));
    }

    /**
     * A third-party login whose session is gone needs a new one.
     */
    public boolean needRefreshSession() {
        return isThirdPartyLogin() && TextUtils.isEmpty(getToken());
    }

    public boolean isSessionCheckNeeded() {
        return isLogin() && TextUtils.isEmpty(getToken());
    }

    public void clearSession() {
        prefs().edit().remove(KEY_TOKEN).apply();
    }

    /**
     * The server refused the session: the login is dropped, the user logs in again.
     */
    public void reLogin() {
        prefs().edit().remove(KEY_TOKEN).remove(KEY_LOGIN_TYPE).remove(KEY_LOGGED_IN).apply();
    }

    /** As addAccountChangeCallback (the short-play pages' name). */
    public void registerAccountChangeCallback(IAccountChangeCallback callback) {
        addAccountChangeCallback(callback);
    }

    /** Told when a saved account puts another user name, or a user's login, in place. */
    public void addAccountChangeCallback(IAccountChangeCallback callback) {
        if (!changeCallbacks.contains(callback)) {
            changeCallbacks.add(callback);
        }
    }

    public void removeAccountChangeCallback(IAccountChangeCallback callback) {
        changeCallbacks.remove(callback);
    }

    /**
     * loggingIn: a user's login after a device account or a logout, which puts an account in place
     * even under the same name.
     */
    private void notifyAccountChange(String oldName, String newName, boolean loggingIn) {
        if (oldName.equals(newName) && !loggingIn) {
            return;
        }
        for (IAccountChangeCallback callback : changeCallbacks) {
            callback.onBeforeAccountChange(oldName, newName);
        }
        for (IAccountChangeCallback callback : changeCallbacks) {
            callback.onAfterAccountChange(oldName, newName);
        }
        // the reading experience is synced for the user now in place
        ExperienceSyncManager.getInstance().onUserChanged(newName);
    }

    // ---------------------------------------------------------------- saving

    /**
     * Keeps a login's account. info is the parsed profile of the calling family: a UserInfo brings
     * the session (its userId) where token is empty, and the bound phone.
     */
    public void saveAccountInfo(Object info, String userName, String regType, String nick, String avatar,
                                String token, String zyeid) {
        String oldName = getUserName();
        boolean loggingIn = !isLogin();
        SharedPreferences.Editor editor = prefs().edit();
        if (info instanceof UserInfo) {
            UserInfo user = (UserInfo) info;
            token = TextUtils.isEmpty(token) ? user.userId : token;
            editor.putString(KEY_PHONE, nz(user.bindPhone));
        }
        editor.putString(KEY_NAME, nz(userName)).putString(KEY_REG_TYPE, nz(regType))
                .putString(KEY_NICK, nz(nick)).putString(KEY_AVATAR, nz(avatar))
                .putString(KEY_TOKEN, nz(token)).putString(KEY_ZYEID, nz(zyeid)).apply();
        notifyAccountChange(oldName, nz(userName), loggingIn);
    }

    public void saveUserInfo(Object info, String userName, String regType, String nick, String avatar,
                             String token, String zyeid) {
        saveAccountInfo(info, userName, regType, nick, avatar, token, zyeid);
    }

    public void saveAccount(Object info, String userName, String regType, String nick, String avatar,
                            String token, String zyeid) {
        saveAccountInfo(info, userName, regType, nick, avatar, token, zyeid);
    }

    /**
     * Keeps a device account that registration made: it is no user login.
     */
    public void saveRegisterInfo(String nick, String avatar, Object info, String userName, String regType,
                                 String token, String phone, String loginAccount, String zyeid, int isNewTourist) {
        String oldName = getUserName();
        prefs().edit().putString(KEY_NAME, nz(userName)).putString(KEY_REG_TYPE, nz(regType))
                .putString(KEY_NICK, nz(nick)).putString(KEY_AVATAR, nz(avatar))
                .putString(KEY_TOKEN, nz(token)).putString(KEY_PHONE, nz(phone))
                .putString(KEY_LOGIN_ACCOUNT, nz(loginAccount)).putString(KEY_ZYEID, nz(zyeid))
                .putInt(KEY_NEW_TOURIST, isNewTourist).remove(KEY_LOGIN_TYPE).remove(KEY_LOGGED_IN).apply();
        notifyAccountChange(oldName, nz(userName), false);
    }

    public void saveAccount(String nick, String avatar, Object info, String userName, String regType,
                            String token, String phone, String loginAccount, String zyeid, int isNewTourist) {
        saveRegisterInfo(nick, avatar, info, userName, regType, token, phone, loginAccount, zyeid, isNewTourist);
    }

    public void saveAccountInfo(String nick, String avatar, Object info, String userName, String regType,
                                String token, String phone, String loginAccount, String zyeid, int isNewTourist) {
        saveRegisterInfo(nick, avatar, info, userName, regType, token, phone, loginAccount, zyeid, isNewTourist);
    }

    /**
     * Records how and with which name (phone, id) the user logged in.
     */
    public void saveLoginType(String loginAccount, LoginType type) {
        prefs().edit().putString(KEY_LOGIN_ACCOUNT, nz(loginAccount))
                .putInt(KEY_LOGIN_TYPE, type == null ? 0 : type.getValue()).putBoolean(KEY_LOGGED_IN, true).apply();
    }

    public void saveLoginInfo(String loginAccount, LoginType type) {
        saveLoginType(loginAccount, type);
    }

    public void saveLoginState(String loginAccount, LoginType type) {
        saveLoginType(loginAccount, type);
    }

    /**
     * Keeps the profile body the server sent (nick, avatar, bindPhone ...) and its file copy.
     */
    public void saveUserInfo(String body) {
        try {
            JSONObject json = new JSONObject(body);
            SharedPreferences.Editor editor = prefs().edit();
            if (json.has("nick")) {
                editor.putString(KEY_NICK, json.optString("nick"));
            }
            if (json.has("avatar")) {
                editor.putString(KEY_AVATAR, json.optString("avatar"));
            }
            if (json.has("bindPhone")) {
                editor.putString(KEY_PHONE, json.optString("bindPhone"));
            }
            if (json.has("phone")) {
                editor.putString(KEY_PHONE, json.optString("phone"));
            }
            editor.apply();
            try (FileOutputStream out = new FileOutputStream(getUserInfoFilePath())) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveK12UserInfo(String body) {
        saveUserInfo(body);
    }

    public void updateUserInfo(String body) {
        saveUserInfo(body);
    }

    public void updateAccountInfo(String body) {
        saveUserInfo(body);
    }

    public void updateZyeId(String zyeid) {
        prefs().edit().putString(KEY_ZYEID, nz(zyeid)).apply();
    }

    public void setZyeId(String zyeid) {
        updateZyeId(zyeid);
    }

    public void setZyeid(String zyeid) {
        updateZyeId(zyeid);
    }

    // ---------------------------------------------------------------- switching

    // ---------------------------------------------------------------- signing

    /**
     * Signs a request's sorted parameter text: HMAC-SHA256 keyed with the session token (the device
     * id before any session), Base64.
     */
    public String sign(String content) {
        String key = TextUtils.isEmpty(getToken()) ? getP1() : getToken();
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] sig = mac.doFinal(nz(content).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(sig, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String getSign(String content) {
        return sign(content);
    }

    public String signParams(String content) {
        return sign(content);
    }

    public String signParamStr(String content) {
        return sign(content);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
