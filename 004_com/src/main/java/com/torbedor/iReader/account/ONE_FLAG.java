/*
 * Registers an account by posting signed device parameters to the server and saving the returned
 * user name, registration type and ids through Account. requestRegister throttles fresh calls
 * across all instances, builds the parameters and posts them through a new HttpsChannel. Its
 * listener treats event 0 as a failed request and event 5 as a response body. Either kind of
 * failure retries through the retrying flag, up to MAX_RETRY_COUNT times. The final outcome
 * reports timing to SensorsDataHelper and calls the RegisterCallback, using responseCode, which
 * the superclass declares.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.dj.muxiang.report.TagReporter;
import com.torbedor.iReader.adThird.AdSensorsTracker;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.OpenTFBookHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.UserManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;
import com.torbedor.sls.tech.HttpTrchTrace;
import com.torbedor.sls.util.NetUtils;

import java.util.Map;

import org.json.JSONObject;

public class ONE_FLAG extends AccountParamSigner {
    /**
     * handleRegisterResponse reads code, body, name, regType, zyeId and isNewTourist from these
     * keys.
     */
    class AccountResponseKeys {
        static final String CODE = "code";
        static final String BODY = "body";
        static final String NAME = "name";
        static final String PHONE = "phone";
        static final String NICK = "nick";
        static final String REG_TYPE = "regType";
        static final String ZYE_ID = "zyeId";
        static final String IS_NEW_TOURIST = "isNewTourist";
    }

    class ServerKeys {
        static final String STATUS = "Status";
        static final String OK = "OK";
        static final String DATA = "Data";
        static final String RGT = "Rgt";
        static final String NICK_NAME = "NickName";
        static final String USER_INFO = "userInfo";
        static final String PHONE_NUMBER = "phone";
        static final String USER_TOKEN = "UserToken";
        static final String USER_NAME = "UserName";
        static final String ZYE_ID_LOWER = "zyeid";
    }
    /**
     * Device fields that buildRegisterParams puts into every register request.
     */
    class DeviceParamKeys {
        static final String IMEI = "imei";
        static final String CHANNEL_ID = "channelId";
        static final String VERSION_ID = "versionId";
        static final String DEVICE = "device";
    }
    private static final int REQUEST_INTERVAL_MS = 20000;
    /**
     * This counts retries after the first post, so one run makes at most four posts: retryCount
     * goes 0, 1, 2, 3 and the run stops at 3.
     */
    private static final int MAX_RETRY_COUNT = 3;

    private final static String TAG = "checkNeedCollectUserInfo";

    private RegisterCallback callback;
    private int retryCount;
    /**
     * Set just before a retry calls requestRegister, so that call skips the throttle and keeps
     * retryCount and startTime. Each call clears it on entry.
     */
    private boolean retrying;
    private HttpsChannel channel;
    /**
     * Start of the first attempt, so the durations sent to SensorsDataHelper cover all retries.
     */
    private long startTime;
    /**
     * Static, so the throttle applies across every instance. Starting at 0 lets the first call
     * through.
     */
    private static long lastRequestTime = 0;

    public void setCallback(RegisterCallback callback) {
        this.callback = callback;
    }

    public void requestRegister() {
        long currentTime = System.currentTimeMillis();
        // The flag is read and cleared first, so it applies to this one call only.
        boolean isRetry = retrying;
        retrying = false;
        // Example: a fresh call 5000 ms after the last post returns with no request and no
        // callback. Retries also update lastRequestTime, so a fresh call within 20 s of a retry is
        // dropped too. Math.abs also blocks calls after the clock steps back by less than 20 s.
        if (!isRetry && Math.abs(currentTime - lastRequestTime) < 20000) {
            return;
        }
        lastRequestTime = currentTime;

        onRequestStart();
        // 记录初始请求开始时间（仅初始请求系统时间）
        if (!isRetry) {
            retryCount = 0;
            startTime = System.currentTimeMillis();
        }

        Map<String, String> params = buildRegisterParams();
        String savedAccount = UserManager.tryLoadUser();
        if (!TextUtils.isEmpty(savedAccount)) {
            LOG.I("缓存帐号:", savedAccount);
            params.put("pusr", savedAccount);
        } else {
            LOG.I("缓存帐号:", "无缓存账号");
        }
        String url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_REGIST);
        // Each attempt replaces the channel field. The listener uses this attempt's url and
        // params.
        channel = new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int eventType, Object data) {
                switch (eventType) {
                    case 0:
                        // canHandleResponse comes from the superclass. When it is false, the event
                        // is dropped with no retry, report or callback.
                        if (!canHandleResponse()) {
                            return;
                        }
                        if (retryCount < MAX_RETRY_COUNT) {
                            retryCount++;
                            retrying = true;
                            requestRegister();
                        } else {
                            String errorMsg = data.toString();
                            new HttpTrchTrace(url, errorMsg, JSON.toJSONString(params),
                                    "user_info_lost", 0, "EVENT_ON_ERROR - 重试结束后失败")
                                    .report(false);

                            // 使用系统时间计算总耗时
                            long duration = System.currentTimeMillis() - startTime;
                            // The final failure reports the total time since the first attempt and
                            // the number of retries made.
                            SensorsDataHelper.trackRegisterTime(duration, retryCount, false, "", "网络异常");
                            if (callback != null) {
                                // -1 is passed because no response was parsed on this path.
                                callback.onRegisterResult(false, -1);
                            }
                        }
                        break;
                    case 5:
                        if (!canHandleResponse()) {
                            return;
                        }
                        String result = (String) data;
                        boolean success = handleRegisterResponse(result, url, params);
                        // 只要获取到用户名，就进行上报与通知，无论接口是否报错
                        boolean isRegOK = !TextUtils.isEmpty(Account.getInstance().getUserName());
                        if (isRegOK) {
                            onRegisterSuccess();
                        }
                        if (!success) {
                            if (retryCount < MAX_RETRY_COUNT) {
                                retryCount++;
                                retrying = true;
                                requestRegister();
                            } else {
                                long duration = System.currentTimeMillis() - startTime;
                                SensorsDataHelper.trackRegisterTime(duration, retryCount, false, "", "Json解析失败");
                                if (callback != null) {
                                    // responseCode holds the last value handleRegisterResponse
                                    // parsed. If parsing failed before the code was read, it keeps
                                    // an earlier value.
                                    callback.onRegisterResult(false, responseCode);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onRegisterResult(true, responseCode);
                            }
                            long duration = System.currentTimeMillis() - startTime;
                            String userName = Account.getInstance().getUserName();
                            SensorsDataHelper.trackRegisterTime(duration, retryCount, true, userName, "");
                        }
                        break;
                }
            }
        });

        // Runs before every post, retries included.
        if (callback != null) {
            callback.onRegisterStart();
        }
        channel.onPost(url, params);
    }

    /**
     * Returns true only when code is 0, body holds name and regType, and any accountChangeCallback
     * approves. Only then is the account saved. A missing required key throws, which lands in the
     * catch and returns false.
     */
    private boolean handleRegisterResponse(String result, String url, Map<String, String> params) {
        try {

            if (PluginRely.isDebuggable()) {
                LOG.E(TAG, "注册j号： result: " + result);
            }
            JSONObject json = new JSONObject(result);
            responseCode = json.getInt(AccountResponseKeys.CODE);
            if (responseCode != 0) {
                // j注册接口返回 code 不为 0
                reportFailure(result, url, params, "接口响应信息", null);
                return false;
            }
            JSONObject bodyJson = json.getJSONObject(AccountResponseKeys.BODY);
            String userName = bodyJson.getString(AccountResponseKeys.NAME);
            String regType = bodyJson.getString(AccountResponseKeys.REG_TYPE);

            String zyeId = bodyJson.optString(AccountResponseKeys.ZYE_ID, "");
            // When absent, zyeId becomes an empty string and isNewTourist becomes 1.
            int isNewTourist = bodyJson.optInt(AccountResponseKeys.IS_NEW_TOURIST, 1);
            if (PluginRely.isDebuggable()) {
                LOG.E("Account", "注册j号： userName: " + userName + ", zyeid=" + zyeId);
            }

            // A name without a zyeId is only reported, and registration goes on.
            if (!TextUtils.isEmpty(userName) && TextUtils.isEmpty(zyeId)) {
                reportFailure(result, url, params, "zyeid缺失", null);
            }

            // 检查账号是否变化
            if (accountChangeCallback != null && !accountChangeCallback.onBeforeAccountChange(Account.getInstance().getUserName(), userName)) {
                return false;
            }

            Account.getInstance().saveAccountInfo("", "", null, userName, regType, "", "", "", zyeId, isNewTourist);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Parse errors are not reported when NetUtils flags the result as intercepted.
            if (!NetUtils.INSTANCE.isIntercept(result)) {
                reportFailure(result, url, params, "解析异常", e);
            }
            return false;
        }
    }

    /**
     * The pending book open is cleared before it runs, so it happens once. Cached sensor and ad
     * events are then sent.
     */
    private void onRegisterSuccess() {
        if (OpenTFBookHelper.needSchemeOpenBookAgain) {
            OpenTFBookHelper.needSchemeOpenBookAgain = false;
            OpenTFBookHelper.getInstance().openTFBookByBookId();
        }
        SensorsDataHelper.uploadCachedEvents();
        AdSensorsTracker.reportUserState(1);
        AdSensorsTracker.flushPendingEvents();
        new TagReporter().report("usr");
        com.dj.muxiang.log.DebugLog.log("获取j号成功");
    }


    /**
     * The message is the error type followed by any exception message. With a null exception it is
     * the error type alone, for example "zyeid缺失". The trace is filed under "user_info_lost" with
     * level 1.
     */
    private static void reportFailure(String result, String url, Map<String, String> params, String errorType, Throwable e) {
        String message = errorType + (e != null ? e.getMessage() : "");
        HttpTrchTrace trace = new HttpTrchTrace(url, result, JSON.toJSONString(params),
                "user_info_lost", 1, message);
        trace.report(false);
    }

    /**
     * Builds a new ArrayMap on each call with four device values and passes it to signParams
     * before returning it.
     */
    private Map<String, String> buildRegisterParams() {
        Map<String, String> mParams = new ArrayMap<>();
        mParams.put(DeviceParamKeys.IMEI, DeviceInfor.getIMEI());
        mParams.put(DeviceParamKeys.CHANNEL_ID, Device.CUSTOMER_ID);
        mParams.put(DeviceParamKeys.VERSION_ID, Device.APP_UPDATE_VERSION);
        mParams.put(DeviceParamKeys.DEVICE, DeviceInfor.mModelNumber);
        AccountParamSigner.signParams(mParams);
        return mParams;
    }


}
