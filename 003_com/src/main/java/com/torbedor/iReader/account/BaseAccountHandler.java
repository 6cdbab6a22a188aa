/*
 * Base class for account request handlers. Static helpers sign request parameter maps, and
 * parseResponse turns a login-style JSON reply into saved account state. Each signing helper adds
 * a timestamp, builds the sorted parameter string and then adds a sign over it; the helpers differ
 * only in the clock or hash they use. A class-wide lastSyncTime, set by markRequestTime and
 * markSyncTime, lets isLatestRequest drop replies to requests that a newer one has superseded.
 * ChangePwd, BundPhone and NeedBindPhone replies must name the expected user, while for other
 * login types the change callback can veto the switch before anything is saved.
 */
package com.torbedor.iReader.account;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vellelor.iReader.ui.activity.AdSwitchConfig;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.Security;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public abstract class BaseAccountHandler implements RequestTracker {

    public static final String LOG_TAG = "AccountHandler";

    public static final int ERROR_LOCAL = -10;

    /**
     * Set by parseResponse when a non-normal login flow gets a reply for a different user than
     * expected.
     */
    public static final int ERROR_ACCOUNT_MISMATCH = -2;

    /**
     * Used when parsing throws on a reply whose code was 0 or was never read.
     */
    public static final int ERROR_UNKNOWN = -1;

    static final String KEY_SIGN = "sign";
    static final String KEY_TIMESTAMP = "timestamp";

    /** Maximum acceptable time drift between local and server clocks (15 minutes). */
    static final long MAX_TIME_DRIFT_MS = 15 * 60 * 1000L;

    /**
     * Uptime of the most recent request mark across all handler instances, guarded by the class
     * monitor. It uses SystemClock.uptimeMillis, so changes to the wall clock do not affect it.
     */
    private static long lastSyncTime;

    protected LoginType loginType;

    /**
     * This instance's copy of lastSyncTime, taken when it sent its request.
     */
    private long requestTime;

    protected AccountType accountType;

    protected int code;

    protected String accountToken;

    protected String message;

    protected boolean isNewlyBind;

    protected boolean isMerged;

    /**
     * pcode_sid from the reply body, or null when the field is absent.
     */
    protected String pcodeSid;

    /** NeedBindPhone 流程中用于比对的用户名 */
    protected String pendingUserName = "";

    /**
     * When true, parseResponse reports success without saving account or login info.
     */
    protected boolean skipAccountSave;

    protected IAccountChangeCallback accountChangeCallback;

    /**
     * The sign covers both the URL's non-empty query parameters and params, but only timestamp and
     * sign are written back into params. If a key appears in both, the value in params wins
     * because putAll runs after the URL is parsed.
     */
    public static void signUrl(String url, Map<String, String> params) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        params.put(KEY_TIMESTAMP, timestamp);
        Map<String, String> allKeys = parseQueryParams(url);
        allKeys.putAll(params);
        String str = Util.getSortedParamStr(allKeys);
        params.put(KEY_SIGN, Security.hash(str));
    }

    /** 对请求参数签名，本地时间与引擎时间偏差超过 15 分钟时改用引擎时间 */
    public static void signWithServerTime(Map<String, String> params) {
        long localTimeMs = System.currentTimeMillis();
        long engineTimeMs = core.getTimeStamp();
        long drift = Math.abs(localTimeMs - engineTimeMs);

        LOG.E("time_stamp" + LOG_TAG, "local = " + localTimeMs + ", server = " + engineTimeMs + ", 求差minus = " + drift);
        LOG.E("time_stamp" + LOG_TAG, "local = " + DATE.getDateYMDHMS(localTimeMs) + ", server = " + DATE.getDateYMDHMS(engineTimeMs));
        long timestamp;
        // Example: local 1,000,000,000 ms and engine 1,000,900,001 ms give a drift of 900,001,
        // which is above 900,000, so engine time is used. A drift of exactly 900,000, or an engine
        // time of 0 or below, keeps local time.
        if (engineTimeMs > 0 && drift > MAX_TIME_DRIFT_MS) {
            LOG.E("time_stamp" + LOG_TAG, "本地时间错误，使用引擎时间：server = " + engineTimeMs);
            timestamp = engineTimeMs;
        } else {
            LOG.E("time_stamp" + LOG_TAG, "本地时间正确，使用本地时间：server = " + localTimeMs);
            timestamp = localTimeMs;
        }
        params.put(KEY_TIMESTAMP, String.valueOf(timestamp));
        String str = Util.getSortedParamStr(params);
        params.put(KEY_SIGN, Security.hash(str));
    }

    /**
     * Returns null for a null or empty map or an empty sorted string; otherwise it returns the H5
     * hash of the sorted string. Unlike the other helpers, it adds no timestamp and leaves params
     * unchanged.
     */
    public static String buildH5Sign(Map<String, String> params) {
        String sign = null;
        if (params == null || params.isEmpty())
            return sign;
        String deviceUrl = Util.getSortedParamStr(params);
        if (TextUtils.isEmpty(deviceUrl))
            return sign;
        sign = Security.hash2H5(deviceUrl);
        return sign;
    }

    /**
     * Same steps as signWithLocalTime, except that the sign comes from the account's signParams
     * instead of Security.hash.
     */
    public static void signWithAccountKey(Map<String, String> params) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        params.put(KEY_TIMESTAMP, timestamp);
        String str = Util.getSortedParamStr(params);
        params.put(KEY_SIGN, Account.getInstance().signParams(str));
    }

    /** 使用本地时间戳对请求参数签名 */
    public static void signWithLocalTime(Map<String, String> params) {
        params.put(KEY_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        String str = Util.getSortedParamStr(params);
        params.put(KEY_SIGN, Security.hash(str));
    }

    /**
     * Moves the shared mark without touching any instance, so every handler with an earlier
     * requestTime stops being the latest.
     */
    public static void markSyncTime() {
        synchronized (BaseAccountHandler.class) {
            lastSyncTime = SystemClock.uptimeMillis();
        }
    }

    private String resolveUserName() {
        // 需要绑定手机号时使用待绑定用户名，否则使用当前登录用户名
        return loginType == LoginType.NeedBindPhone
                ? pendingUserName
                : Account.getInstance().getUserName();
    }

    /**
     * True for every login type except ChangePwd, BundPhone and NeedBindPhone. parseResponse
     * requires those three flows to keep the same user.
     */
    protected boolean isNormalLogin() {
        return loginType != LoginType.ChangePwd && loginType != LoginType.BundPhone
                && loginType != LoginType.NeedBindPhone;
    }

    /**
     * 账户信息保存后调用，按需触发注册或掌阅 ID 获取。
     */
    public static void ensureAccountReady() {
        // Does nothing while AdSwitchConfig reports disabled. Otherwise registration comes first,
        // and the zyeid is requested only for an already registered account that lacks one.
        if (!AdSwitchConfig.isEnabled())
            return;

        if (!Account.getInstance().isRegistered()) {
            // 未注册，先走注册流程
            new K12AccountRegister().register();
        } else if (!Account.getInstance().hasZyeId()) {
            // 掌阅 ID 未获取
            new ZyeIdFetcher().requestZyeId(Account.getInstance().getUserName());
        }
    }

    /**
     * Both fields are set from one uptime reading under the class lock, so isLatestRequest stays
     * true until any handler marks a newer time.
     */
    @Override
    public void markRequestTime() {
        synchronized (BaseAccountHandler.class) {
            lastSyncTime = SystemClock.uptimeMillis();
            requestTime = lastSyncTime;
        }

    }

    @Override
    public boolean isLatestRequest() {
        synchronized (BaseAccountHandler.class) {
            return lastSyncTime == requestTime;
        }
    }

    /**
     * Compares against the pending user name during NeedBindPhone and against the current account
     * otherwise. A null newName counts as changed.
     */
    protected boolean isAccountChanged(String newName) {
        return !resolveUserName().equals(newName);
    }

    public void setAccountChangeCallback(IAccountChangeCallback callback) {
        this.accountChangeCallback = callback;
    }

    public void setSkipAccountSave(boolean skip) {
        this.skipAccountSave = skip;
    }

    /**
     * Returns true only when code is 0, the body carries name and reg_type, the user check passes
     * and the callback does not veto. code and message stay in fields, so callers can read them
     * after a false return.
     */
    protected boolean parseResponse(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            // code is stored before msg is read, so an error reply that lacks msg keeps the
            // server's code. A failure on a code-0 reply is turned into ERROR_UNKNOWN in the
            // catch.
            code = obj.getInt(AccountResponseKeys.KEY_CODE);
            message = obj.getString(AccountResponseKeys.KEY_MSG);
            if (code != 0) {
                return false;
            }
            JSONObject data = obj.getJSONObject(AccountResponseKeys.KEY_BODY);
            String userName = data.getString(AccountResponseKeys.KEY_NAME);
            String regType = data.getString(AccountResponseKeys.KEY_REG_TYPE);
            String token = data.optString(AccountResponseKeys.KEY_TOKEN, "");
            String nick = data.optString(AccountResponseKeys.KEY_NICK, "");
            String avatar = data.optString(AccountResponseKeys.KEY_AVATAR, "");
            String zyeId = data.optString(AccountResponseKeys.KEY_ZYEID, "");
            pcodeSid = data.optString(AccountResponseKeys.KEY_PCODE_SID, null);

            isNewlyBind = data.optBoolean(AccountResponseKeys.KEY_IS_NEWLY_BIND, false);
            isMerged = data.optBoolean(AccountResponseKeys.KEY_MERGED_FLAG, false);
            data.optString(AccountResponseKeys.KEY_PHONE, "");

            // Example: in a ChangePwd flow with current user a and reply name b, code becomes
            // ERROR_ACCOUNT_MISMATCH and nothing is saved.
            if (!isNormalLogin() && isAccountChanged(userName)) {
                code = ERROR_ACCOUNT_MISMATCH;
                return false;
            }

            // The callback sees the old and new user names. Returning false aborts before saving,
            // and code stays 0 in that case.
            if (accountChangeCallback != null && isNormalLogin()
                    && !accountChangeCallback.onBeforeAccountChange(Account.getInstance().getUserName(), userName))
                return false;
            // A Forget reply or skipAccountSave leaves stored account data untouched, and
            // ensureAccountReady runs only after a save.
            if (loginType != LoginType.Forget && !skipAccountSave) {
                Account.getInstance().saveAccount(accountType, userName, regType, nick, avatar, token, zyeId);
                Account.getInstance().saveLoginInfo(accountToken, loginType);

                ensureAccountReady();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (code == 0)
                code = ERROR_UNKNOWN;
        }
        return false;
    }

    class AccountResponseKeys {
        // 接口
        static final String KEY_CODE = "code";
        static final String KEY_BODY = "body";
        static final String KEY_MSG = "msg";

        // 业务
        static final String KEY_NAME = "name";
        static final String KEY_REG_TYPE = "reg_type";
        static final String KEY_TOKEN = "token";
        static final String KEY_NICK = "nick";
        static final String KEY_AVATAR = "avatar";
        static final String KEY_ZYEID = "zyeid";
        static final String KEY_NEW_PHONE = "newphone";
        static final String KEY_PHONE = "phone";
        static final String KEY_IS_NEWLY_BIND = "is_newly_bind";
        static final String KEY_MERGED_FLAG = "merged_flag";
        static final String KEY_PCODE_SID = "pcode_sid";
    }

    /**
     * Returns a new mutable map of the URL's query parameters, skipping keys whose value is empty.
     * A null or empty URL gives an empty map, and for a repeated key getQueryParameter yields its
     * first value.
     */
    private static Map<String, String> parseQueryParams(String url) {
        if (TextUtils.isEmpty(url)) {
            return new HashMap<>();
        }

        Uri uri = Uri.parse(url);
        Map<String, String> allKeys = new HashMap<>();
        Set<String> queryKeys = uri.getQueryParameterNames();
        if (queryKeys != null && !queryKeys.isEmpty()) {
            for (String key : queryKeys) {
                String value = uri.getQueryParameter(key);
                if (TextUtils.isEmpty(value))
                    continue;
                allKeys.put(key, value);
            }
        }
        return allKeys;
    }

}
