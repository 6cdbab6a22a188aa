/*
 * Registers an account in the background and stores the returned user name through
 * Account.saveRegisterInfo. requestRegister allows one call per 20 seconds, builds device
 * parameters signed by signWithHash, adds any cached user, and posts them. The reply handler drops
 * stale replies via isRequestFresh, retries by calling requestRegister again, and reports the
 * outcome to the listener and SensorsDataHelper. parseRegisterResponse saves the account on code 0
 * and reports missing or unparseable user data through HttpTrchTrace. onRegisterComplete runs
 * whenever Account holds a user name after a reply.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.dj.qinxian.debug.DebugTracer;
import com.dj.qinxian.report.UserReporter;
import com.torbedor.iReader.adThird.AdSensorsTracker;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.OpenTFBookHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.UserManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;
import com.torbedor.sls.tech.HttpTrchTrace;
import com.torbedor.sls.util.NetUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 后台自动注册，获取 j 号
 */
public class K12RegisterHandler extends AccountHandler {

    /** 注册接口两次请求的最小间隔，20 秒内的重复调用直接忽略 */
    private static final int REQUEST_INTERVAL_MS = 20000;
    /**
     * Static, so the 20-second guard spans all instances, including the new ones created by
     * ensureAccountReady.
     */
    private static long lastRequestTime;

    class DeviceParamKeys {

        static final String IMEI = "imei";
        static final String CHANNEL_ID = "channelId";
        static final String VERSION_ID = "versionId";
        static final String DEVICE = "device";
    }

    class UserInfoKeys {

        static final String CODE = "code";
        static final String BODY = "body";
        static final String NAME = "name";
        static final String REG_TYPE = "regType";
        static final String PHONE = "phone";
        static final String NICK = "nick";
        static final String IS_NEW_TOURIST = "isNewTourist";
        static final String ZYE_ID = "zyeId";
    }

    class LoginResultKeys {

        static final String DATA = "Data";
        static final String STATUS = "Status";
        static final String USER_NAME = "UserName";
        static final String NICK_NAME = "NickName";
        static final String USER_TOKEN = "UserToken";
        static final String PHONE = "phone";
        static final String RGT = "Rgt";
        static final String USER_INFO = "userInfo";
        static final String ZYEID = "zyeid";
        static final String OK = "OK";
    }

    /**
     * With three retries, a request is sent up to four times before failure reaches the listener.
     */
    private static final int MAX_RETRY_COUNT = 3;
    private AccountResultListener listener;
    private HttpsChannel channel;
    /**
     * Only ever increases, so once it is above zero, later calls on this instance skip the
     * interval check and keep the first startTime.
     */
    private int retryCount;
    /**
     * Wall-clock start of the first attempt, so the reported register time covers every retry.
     */
    private long startTime;

    /**
     * Returns true only for code 0 with name and regType present and the change callback, if any,
     * allowing the switch. resultCode keeps the server code, or its earlier value when the reply
     * is not JSON.
     */
    private boolean parseRegisterResponse(String result, final String url, final Map<String, String> params) {
        try {
            if (PluginRely.isDebuggable()) {
                LOG.E("checkNeedCollectUserInfo", "注册j号： result: " + result);
            }
            JSONObject json = new JSONObject(result);
            resultCode = json.getInt(UserInfoKeys.CODE);
            if (resultCode == 0) {
                JSONObject userInfo = json.getJSONObject(UserInfoKeys.BODY);
                String userName = userInfo.getString(UserInfoKeys.NAME);
                String regType = userInfo.getString(UserInfoKeys.REG_TYPE);
                String zyeid = userInfo.optString(UserInfoKeys.ZYE_ID, "");
                // A missing isNewTourist counts as 1.
                int isNewTourist = userInfo.optInt(UserInfoKeys.IS_NEW_TOURIST, 1);
                if (PluginRely.isDebuggable()) {
                    LOG.E("Account", "注册j号： userName: " + userName + ", zyeid=" + zyeid);
                }
                // 丢失用户信息：接口返回了 userName 但未返回 zyeid
                if (!TextUtils.isEmpty(userName) && TextUtils.isEmpty(zyeid)) {
                    reportLostUserInfo(result, url, params, "zyeid缺失", null);
                }
                if (accountChangeCallback != null) {
                    if (!accountChangeCallback.onBeforeAccountChange(Account.getInstance().getUserName(), userName)) {
                        return false;
                    }
                }
                // Only userName, regType, zyeid and isNewTourist come from the reply; the other
                // arguments are fixed empty strings or null.
                Account.getInstance().saveRegisterInfo("", "", null, userName, regType, "", "", "", zyeid,
                        isNewTourist);
                return true;
            } else {
                // Any non-zero code is reported here, and the caller then treats it like a parse
                // failure and may retry.
                reportLostUserInfo(result, url, params, "接口响应信息", null);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure is reported unless NetUtils.isIntercept returns true for the body.
            if (!NetUtils.INSTANCE.isIntercept(result)) {
                reportLostUserInfo(result, url, params, "解析异常", e);
            }
            return false;
        }
    }

    /** 丢失用户信息上报 */
    private static void reportLostUserInfo(String response, String url, Map<String, String> params, String reason, Throwable e) {
        // The exception message follows the reason; with no exception, only the reason is sent.
        String exceptionStr = reason + (e != null ? e.getMessage() : "");
        HttpTrchTrace trace = new HttpTrchTrace(
                url,
                response,
                JSON.toJSONString(params),
                "user_info_lost",
                1,
                exceptionStr
        );
        trace.report(false);
    }

    /** 获取 j 号后的打点与后续处理 */
    private void onRegisterComplete() {
        // The flag is cleared before opening, so the book opens once even though this method runs
        // after every reply while a user name is stored.
        if (OpenTFBookHelper.needSchemeOpenBookAgain) {
            OpenTFBookHelper.needSchemeOpenBookAgain = false;
            OpenTFBookHelper.getInstance().openTFBookByBookId();
        }
        SensorsDataHelper.uploadCachedEvents();
        AdSensorsTracker.reportUserState(1);
        AdSensorsTracker.flushPendingEvents();
        new UserReporter().report("usr");
        DebugTracer.trace("获取j号成功");
    }

    private Map<String, String> buildRegisterParams() {
        Map<String, String> params = new ArrayMap<String, String>();
        // signWithHash signs these four device values and adds timestamp and sign. pusr is added
        // later in requestRegister, so it lies outside the signature.
        params.put(DeviceParamKeys.IMEI, DeviceInfor.getIMEI());
        params.put(DeviceParamKeys.CHANNEL_ID, Device.CUSTOMER_ID);
        params.put(DeviceParamKeys.VERSION_ID, Device.APP_UPDATE_VERSION);
        params.put(DeviceParamKeys.DEVICE, DeviceInfor.mModelNumber);
        signWithHash(params);
        return params;
    }

    public void requestRegister() {
        long now = System.currentTimeMillis();
        // Math.abs also treats a wall clock set back by under 20 s as recent. With the last call
        // at 100000 ms, a call at 115000 is ignored and one at 121000 goes through. Repeat calls
        // from the event handler below (retryCount above 0) skip this check.
        if (retryCount == 0 && Math.abs(now - lastRequestTime) < REQUEST_INTERVAL_MS) {
            return;
        }
        // Also updated on retries, so the interval restarts from the latest attempt.
        lastRequestTime = now;

        // Every attempt restamps freshness, including retries, so replies to any earlier attempt
        // of this or another handler are dropped.
        markRequestTime();
        if (retryCount == 0) {
            startTime = System.currentTimeMillis();
        }
        final Map<String, String> params = buildRegisterParams();
        String cachedUser = UserManager.tryLoadUser();
        if (!TextUtils.isEmpty(cachedUser)) {
            LOG.I("缓存帐号:", cachedUser);
            params.put("pusr", cachedUser);
        } else {
            LOG.I("缓存帐号:", "无缓存账号");
        }
        String url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_REGIST);
        // The channel field is replaced on each attempt. The listener captures url and params, so
        // the traces report what this attempt sent.
        channel = new HttpsChannel(new OnHttpsEventListener() {

            @Override
            public void onHttpEvent(int event, Object obj) {
                // 0：请求出错；5：收到响应
                switch (event) {
                    case AbsHttpChannel.EVENT_ON_ERROR:
                        // A stale error is dropped with no retry and no listener call.
                        if (!isRequestFresh()) {
                            return;
                        }
                        // After three retries the fourth failure goes to the trace, the timing
                        // report and the listener as ERROR_NETWORK.
                        if (retryCount < MAX_RETRY_COUNT) {
                            retryCount++;
                            requestRegister();
                        } else {
                            // 重试结束后仍失败
                            new com.torbedor.sls.tech.HttpTrchTrace(
                                    url,
                                    obj.toString(),
                                    com.alibaba.fastjson.JSON.toJSONString(params),
                                    "user_info_lost",
                                    0,
                                    "EVENT_ON_ERROR - 重试结束后失败"
                            ).report(false);
                            SensorsDataHelper.trackRegisterTime(System.currentTimeMillis() - startTime, retryCount,
                                    false, "", "网络异常");
                            if (listener != null) {
                                listener.onResult(false, ERROR_NETWORK);
                            }
                        }
                        break;
                    case AbsHttpChannel.EVENT_ON_FINISH_STRING:
                        if (!isRequestFresh()) {
                            return;
                        }
                        String result = (String) obj;
                        boolean parsed = parseRegisterResponse(result, url, params);
                        // Runs whenever Account has a user name after a reply, even if this parse
                        // failed but an earlier account exists.
                        if (!TextUtils.isEmpty(Account.getInstance().getUserName())) {
                            onRegisterComplete();
                        }
                        if (!parsed) {
                            // A failed parse or non-zero code is retried like a network error;
                            // after the last retry the listener gets the latest resultCode.
                            if (retryCount < MAX_RETRY_COUNT) {
                                retryCount++;
                                requestRegister();
                            } else {
                                SensorsDataHelper.trackRegisterTime(System.currentTimeMillis() - startTime, retryCount,
                                        false, "", "Json解析失败");
                                if (listener != null) {
                                    listener.onResult(false, resultCode);
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onResult(true, resultCode);
                            }
                            SensorsDataHelper.trackRegisterTime(System.currentTimeMillis() - startTime, retryCount,
                                    true, Account.getInstance().getUserName(), "");
                        }
                        break;
                }
            }
        });
        // onStart fires before every post, retries included.
        if (listener != null) {
            listener.onStart();
        }
        channel.onPost(url, params);
    }

    public void setListener(AccountResultListener listener) {
        this.listener = listener;
    }
}
