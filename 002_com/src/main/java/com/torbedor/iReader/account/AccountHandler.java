/*
 * Signs request parameter maps for account endpoints and holds the state and login-reply parsing
 * that the concrete account handlers share. Each sign helper puts a timestamp into the map, builds
 * a sorted query string with Util.getSortedParamStr, and stores the signature under "sign", so the
 * timestamp is always covered. Staleness is tracked by comparing a class-wide lastSyncTime with
 * each instance's requestTime. markRequestTime stamps both, so any later markRequestTime or
 * markSyncTime makes older instances report isRequestFresh as false. parseLoginResponse reads a
 * login reply, checks account identity, asks the change callback, then saves the account and calls
 * ensureAccountReady.
 */
package com.torbedor.iReader.account;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.Security;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * parseLoginResponse reads loginType, source, accountName and phone, none of which this class
 * assigns, so they need values before it runs.
 */
public abstract class AccountHandler implements SessionValidator {

    public static final String TAG = "AccountHandler";

    /**
     * Negative local failure codes, placed in resultCode or passed to listeners, so they never
     * collide with the server's success code 0.
     */
    public static final int ERROR_NETWORK = -1;
    public static final int ERROR_ACCOUNT_MISMATCH = -2;
    public static final int ERROR_SESSION_EXPIRED = -10;

    /** 签名参数 key */
    static final String SIGN_KEY = "sign";
    /** 时间戳参数 key */
    static final String TIMESTAMP_KEY = "timestamp";
    /** 时间差阈值（毫秒）：15 分钟 */
    static final long MAX_TIME_SKEW_MS = 15 * 60 * 1000L;

    /**
     * Shared by all handlers and guarded by the class lock; it holds the uptime of the most recent
     * markRequestTime or markSyncTime call.
     */
    private static long lastSyncTime;
    /**
     * Uptime stamped by this instance's markRequestTime; it equals lastSyncTime only while no
     * later stamp has been made.
     */
    private long requestTime;

    /** 更新最近一次同步时刻，使此前发出的请求结果过期。 */
    public static void markSyncTime() {
        synchronized (AccountHandler.class) {
            // uptimeMillis is monotonic, so changing the device clock cannot make an old request
            // match again.
            lastSyncTime = SystemClock.uptimeMillis();
        }
    }

    protected LoginType loginType;
    protected UserInfo source;
    protected String accountName;
    protected int resultCode;
    protected String message;
    protected String pcodeSid;
    protected String phone = "";
    protected boolean newlyBound;
    protected boolean mergedFlag;
    /**
     * When true, parseLoginResponse neither saves the account nor calls ensureAccountReady, but
     * still returns true.
     */
    protected boolean skipAccountSave;

    /** 切换帐号前的回调，可拦截帐号切换。 */
    protected IAccountChangeCallback accountChangeCallback;

    /** 使用账号对参数签名。 */
    public static void signWithAccount(Map<String, String> params) {
        // The timestamp goes in before the query string is built, so the signature covers it; the
        // sign entry is added last and is not part of its own input.
        params.put(TIMESTAMP_KEY, String.valueOf(System.currentTimeMillis()));
        String queryStr = Util.getSortedParamStr(params);
        // Signs through Account.sign, unlike signWithHash, which uses Security.hash.
        params.put(SIGN_KEY, Account.getInstance().sign(queryStr));
    }

    /** 使用 Security.hash 对参数签名。 */
    public static void signWithHash(Map<String, String> params) {
        params.put(TIMESTAMP_KEY, String.valueOf(System.currentTimeMillis()));
        String queryStr = Util.getSortedParamStr(params);
        params.put(SIGN_KEY, Security.hash(queryStr));
    }

    /**
     * 对参数进行签名，供 H5 获取 sign 使用。
     * 仅返回签名值，不向入参追加 sign。
     *
     * @param params 请求参数（含 timestamp 等）
     * @return 签名字符串，params 为空时返回 null
     */
    public static String hashParamsForH5(Map<String, String> params) {
        // Null and empty maps return null. Unlike the other helpers, this adds no timestamp and
        // does not modify params, so the caller supplies any timestamp.
        if (params == null || params.isEmpty()) {
            return null;
        }
        String queryStr = Util.getSortedParamStr(params);
        // Also returns null when the sorted string comes out empty.
        if (TextUtils.isEmpty(queryStr)) {
            return null;
        }
        return Security.hash2H5(queryStr);
    }

    /**
     * 使用服务器校准时间戳并签名。
     * 本地时间差超过 MAX_TIME_SKEW_MS 时，改用服务器时间；否则使用本地时间。
     */
    public static void signWithServerTime(Map<String, String> params) {
        long localTime = System.currentTimeMillis();
        // A server time of zero or less is treated below as unavailable, and the local time is
        // used.
        long serverTime = core.getTimeStamp();
        long timeSkew = Math.abs(localTime - serverTime);
        LOG.E("time_stamp" + TAG, "local = " + localTime + ", server = " + serverTime + ", 求差minus = " + timeSkew);
        LOG.E("time_stamp" + TAG, "local = " + DATE.getDateYMDHMS(localTime) + ", server = " + DATE.getDateYMDHMS(serverTime));
        // With local 1,000,000 ms and server 2,000,000 ms the skew is 1,000,000, over the 900,000
        // limit, so the server time is sent. A 600,000 ms skew keeps the local time.
        if (serverTime > 0 && timeSkew > MAX_TIME_SKEW_MS) {
            LOG.E("time_stamp" + TAG, "本地时间错误，使用引擎时间：server = " + serverTime);
            params.put(TIMESTAMP_KEY, String.valueOf(serverTime));
        } else {
            LOG.E("time_stamp" + TAG, "本地时间正确，使用本地时间：server = " + localTime);
            params.put(TIMESTAMP_KEY, String.valueOf(localTime));
        }
        params.put(SIGN_KEY, Security.hash(Util.getSortedParamStr(params)));
    }

    /**
     * 使用 URL query 参数签名（链接里的参数一并参与签名）。
     */
    public static void signWithQueryParams(String url, Map<String, String> posts) {
        // Only posts receives timestamp and sign. The URL query is merged into a separate map used
        // just for hashing, and a post value overrides a query value of the same name.
        posts.put(TIMESTAMP_KEY, String.valueOf(System.currentTimeMillis()));
        Map<String, String> params = parseQueryParams(url);
        params.putAll(posts);
        posts.put(SIGN_KEY, Security.hash(Util.getSortedParamStr(params)));
    }

    /**
     * Always returns a new mutable map so the caller can putAll into it. Parameters with empty
     * values are dropped, and for a repeated name Uri.getQueryParameter gives only the first
     * value.
     */
    private static Map<String, String> parseQueryParams(String url) {
        if (TextUtils.isEmpty(url)) {
            return new HashMap<String, String>();
        }
        Uri uri = Uri.parse(url);
        Map<String, String> map = new HashMap<String, String>();
        Set<String> names = uri.getQueryParameterNames();
        if (names == null || names.isEmpty()) {
            return map;
        }
        for (String name : names) {
            String value = uri.getQueryParameter(name);
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            map.put(name, value);
        }
        return map;
    }

    /**
     * 确保账户就绪。
     * - 未同意网络提示时不处理。
     * - 无帐号：自动注册。
     * - 有帐号但未登录：自动登录。
     */
    public static void ensureAccountReady() {
        // Until the network warning is accepted, no register or login request is started.
        if (!PrivacyDialogHelper.isNetWarnAccepted()) {
            return;
        }
        if (!Account.getInstance().hasValidAccount()) {
            // Each call builds a new K12RegisterHandler, yet its 20-second guard still applies
            // because the last request time is static.
            new K12RegisterHandler().requestRegister();
        } else if (!Account.getInstance().isLoggedIn()) {
            new AccountRequestHelper().onAccountUpdated(Account.getInstance().getUserName());
        }
    }

    /**
     * 当前账号标识key
     * 逻辑：NeedBindPhone 时用 phone 做 key，其余用 userName
     */
    private String currentAccountKey2() {
        // Returns the phone field for NeedBindPhone and the stored user name for every other type,
        // including a null loginType.
        return loginType == LoginType.NeedBindPhone ? phone : Account.getInstance().getUserName();
    }

    /** 标记请求时刻，用于判断结果是否过期。 */
    @Override
    public void markRequestTime() {
        // Writes both fields under the class lock, making this instance the freshest request;
        // every handler stamped earlier now fails isRequestFresh.
        synchronized (AccountHandler.class) {
            requestTime = SystemClock.uptimeMillis();
            lastSyncTime = requestTime;
        }
    }

    /**
     * 是否为正常登录（非修改密码、绑手机、需绑手机）
     */
    protected boolean isNormalLogin() {
        // A null loginType counts as normal login.
        return !(loginType == LoginType.ChangePwd || loginType == LoginType.BundPhone || loginType == LoginType.NeedBindPhone);
    }

    /** 判断本次请求是否仍是最近一次请求，过期请求的响应将被丢弃。 */
    @Override
    public boolean isRequestFresh() {
        synchronized (AccountHandler.class) {
            return lastSyncTime == requestTime;
        }
    }

    /**
     * 判断给定账号是否与当前账号标识不同
     */
    protected boolean isDifferentAccount(String userName) {
        // Calls equals on the key, so for NeedBindPhone the phone field must not be null; a null
        // userName counts as different.
        return !currentAccountKey2().equals(userName);
    }

    /**
     * 设置切换帐号前的回调
     */
    public void setAccountChangeCallback(IAccountChangeCallback callback) {
        this.accountChangeCallback = callback;
    }

    /** 是否跳过 saveAccountInfo */
    public void setSkipAccountSave(boolean skip) {
        this.skipAccountSave = skip;
    }

    /**
     * Field names of the login reply JSON read by parseLoginResponse.
     */
    class ProfileResponseKeys {
        static final String CODE = "code";
        static final String MSG = "msg";
        static final String BODY = "body";
        static final String NAME = "name";
        static final String REG_TYPE = "reg_type";
        static final String NICK = "nick";
        static final String TOKEN = "token";
        static final String AVATAR = "avatar";
        static final String PCODE_SID = "pcode_sid";
        static final String ZYEID = "zyeid";
        static final String IS_NEWLY_BIND = "is_newly_bind";
        static final String PHONE = "phone";
        static final String NEW_PHONE = "newphone";
        static final String MERGED_FLAG = "merged_flag";
    }

    /**
     * 解析登录/绑手机响应。
     * 逻辑：1) 解析 body 取 name、regType 等；2) 非正常登录时若账号不一致则拒绝（resultCode=-2）；
     * 3) 正常登录时由切换帐号回调决定是否继续；4) 非 Forget 且未跳过保存时
     * saveAccountInfo + saveLoginType，并调用 ensureAccountReady()。
     * 返回 true 表示可继续处理，false 表示失败或已拦截。
     */
    protected boolean parseLoginResponse(String jsonStr) {
        JSONObject json = null;
        try {
            json = new JSONObject(jsonStr);
            // getInt and getString throw when code or msg is missing; the catch then yields false
            // and leaves any earlier resultCode in place.
            resultCode = json.getInt(ProfileResponseKeys.CODE);
            message = json.getString(ProfileResponseKeys.MSG);
            if (resultCode == 0) {
                // name and reg_type are required in a successful body; the other fields fall back
                // to empty strings, null or false.
                JSONObject body = json.getJSONObject(ProfileResponseKeys.BODY);
                String name = body.getString(ProfileResponseKeys.NAME);
                String regType = body.getString(ProfileResponseKeys.REG_TYPE);
                String nick = body.optString(ProfileResponseKeys.NICK, "");
                String token = body.optString(ProfileResponseKeys.TOKEN, "");
                String icon = body.optString(ProfileResponseKeys.AVATAR, "");
                String zyeId = body.optString(ProfileResponseKeys.ZYEID, "");
                this.pcodeSid = body.optString(ProfileResponseKeys.PCODE_SID, null);
                this.newlyBound = body.optBoolean(ProfileResponseKeys.IS_NEWLY_BIND, false);
                this.mergedFlag = body.optBoolean(ProfileResponseKeys.MERGED_FLAG, false);
                body.optString(ProfileResponseKeys.PHONE, "");

                // ChangePwd, BundPhone and NeedBindPhone replies must name the current account.
                // With NeedBindPhone, phone "p1" and reply name "u2", resultCode becomes
                // ERROR_ACCOUNT_MISMATCH and nothing is saved.
                if (!isNormalLogin()) {
                    if (isDifferentAccount(name)) {
                        resultCode = ERROR_ACCOUNT_MISMATCH;
                        return false;
                    }
                }

                // Only normal logins consult the callback. A false answer stops before saving, and
                // resultCode stays 0 in that case.
                if (accountChangeCallback != null && isNormalLogin()) {
                    if (!accountChangeCallback.onBeforeAccountChange(Account.getInstance().getUserName(), name)) {
                        return false;
                    }
                }

                // The account is saved before ensureAccountReady runs, so that call reads the
                // updated Account state.
                if (loginType != LoginType.Forget && !skipAccountSave) {
                    Account.getInstance().saveAccountInfo(source, name, regType, nick, icon, token, zyeId);
                    Account.getInstance().saveLoginType(accountName, loginType);
                    ensureAccountReady();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Non-zero codes and parse failures end here with false.
        return false;
    }
}
