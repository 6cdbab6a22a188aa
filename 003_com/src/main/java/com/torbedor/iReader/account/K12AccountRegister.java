/*
 * Builds a device parameter map, posts it to the K12 register endpoint, and saves the returned
 * user into Account. The static lastAttemptTime blocks a new register call within 20 seconds of
 * the last one, across all instances. Each retry path clears it so that the nested register call
 * passes that check. retryCount and startTime carry over between attempts, so the reported
 * duration counts from the first attempt. parseRegisterResponse decides success or failure and
 * sets the inherited code, which register hands to the callback.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.dj.guaman.stat.UserStatReporter;
import com.dj.guaman.util.StepLog;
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

/**
 * Registers a device account through the K12 register endpoint. A network error or a failed parse
 * is retried up to MAX_RETRY_COUNT times. The outcome goes to the callback and to SensorsDataHelper.
 */
public class K12AccountRegister extends BaseAccountHandler {
    /**
     * If retryCount starts at 0, the count climbs 0→1→2→3 before it gives up, which makes four
     * requests in all.
     */
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * 20000 ms, which is 20 seconds.
     */
    private static final int REQUEST_INTERVAL_MS = 20000;
    /**
     * Static, so the throttle applies to every instance together.
     */
    private static long lastAttemptTime = 0L;
    private HttpsChannel channel;
    /**
     * startTime is reset only while this is 0, so a retry keeps the first attempt's start time.
     */
    private int retryCount;
    private long startTime;
    /**
     * Optional; every use checks it for null.
     */
    private SyncListener callback;

    /**
     * Field names of the register request body.
     */
    class ReportParamKeys {
        static final String deviceKey = "device";
        static final String versionIdKey = "versionId";
        static final String channelIdKey = "channelId";
        static final String imeiKey = "imei";
    }

    /**
     * 接口响应JSON结构中的字段
     */
    class ResponseKeys {
        static final String body = "body";
        static final String code = "code";

        //响应中的业务信息
        static final String regType = "regType";
        static final String nick = "nick";
        static final String phone = "phone";
        static final String name = "name";
        static final String zyeId = "zyeId";
        static final String isNewTourist = "isNewTourist";
    }

    class ResultKeys {
        static final String ok = "OK";
        static final String data = "Data";
        static final String rgt = "Rgt";
        static final String userInfo = "userInfo";
        static final String userNameKey = "UserName";
        static final String nickName = "NickName";
        static final String userToken = "UserToken";
        static final String phone = "phone";
        static final String status = "Status";
        static final String zyeid="zyeid";
    }

    /**
     * signWithLocalTime runs after the four device fields are put, so they are present when it
     * runs; register adds pusr to the map only after this returns.
     */
    private Map<String, String> buildRegisterParams() {
        Map<String, String> params = new ArrayMap<String, String>();
        params.put(ReportParamKeys.imeiKey, DeviceInfor.getIMEI());
        params.put(ReportParamKeys.channelIdKey, Device.CUSTOMER_ID);
        params.put(ReportParamKeys.versionIdKey, Device.APP_UPDATE_VERSION);
        params.put(ReportParamKeys.deviceKey, DeviceInfor.mModelNumber);

        signWithLocalTime(params);

        return params;
    }

    /**
     * Clears needSchemeOpenBookAgain before reopening the book, so one pending open is done only
     * once; then it flushes cached analytics, reports user state 1 and sends a "usr" stat.
     */
    private void onRegisterSuccess() {
        if (OpenTFBookHelper.needSchemeOpenBookAgain) {
            OpenTFBookHelper.needSchemeOpenBookAgain = false;
            OpenTFBookHelper.getInstance().openTFBookByBookId();
        }

        SensorsDataHelper.uploadCachedEvents();
        AdSensorsTracker.reportUserState(1);
        AdSensorsTracker.flushPendingEvents();

        new UserStatReporter().report("usr");

        StepLog.log("获取j号成功");
    }

    /**
     * Returns true only when code is 0, the body holds both name and regType, and
     * accountChangeCallback (if set) approves. getString throws when either field is missing, so
     * that case lands in the catch and returns false. A missing zyeId falls back to "" and
     * isNewTourist falls back to 1.
     */
    private boolean parseRegisterResponse(String response, String url, Map<String, String> sentParams) {
        try {
            if (PluginRely.isDebuggable()) {
                LOG.E("checkNeedCollectUserInfo", "注册j号： result: " + response);
            }

            JSONObject json = new JSONObject(response);
            code = json.getInt(ResponseKeys.code);

            // Returning false here makes register retry, just as a parse failure does.
            if (code != 0) {
                reportRegisterError(response, url, sentParams, "接口响应信息", null);
                return false;
            }

            JSONObject body = json.getJSONObject(ResponseKeys.body);

            String name = body.getString(ResponseKeys.name);
            String regType = body.getString(ResponseKeys.regType);
            String zyeId = body.optString(ResponseKeys.zyeId, "");
            int isNewTourist = body.optInt(ResponseKeys.isNewTourist, 1);

            if (PluginRely.isDebuggable()) {
                LOG.E("Account", "注册j号： userName: " + name + ", zyeid=" + zyeId);
            }

            // A missing zyeId with a non-empty name is only reported; the account is still saved
            // with an empty zyeId.
            if (!TextUtils.isEmpty(name)) {
                if (TextUtils.isEmpty(zyeId)) {
                    reportRegisterError(response, url, sentParams, "zyeid缺失", null);
                }
            }

            if (accountChangeCallback != null) {
                // A false result vetoes the switch: nothing is saved, and register treats it as a
                // failure and retries.
                boolean userFlag = accountChangeCallback.onBeforeAccountChange(Account.getInstance().getUserName(), name);
                if (!userFlag) {
                    return false;
                }
            }

            Account.getInstance().saveAccount("", "", null, name, regType, "", "", "", zyeId, isNewTourist);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A response that NetUtils marks as intercepted is not reported.
            if (!NetUtils.INSTANCE.isIntercept(response)) {
                reportRegisterError(response, url, sentParams, "解析异常", e);
            }
        }
        return false;
    }

    private static void reportRegisterError(String response,
                                            String url,
                                            Map<String, String> params,
                                            String msg,
                                            Throwable throwable) {
        // The trace message is msg followed by the throwable's message when there is one, filed as
        // "user_info_lost" with level 1.
        HttpTrchTrace trace = new HttpTrchTrace(url, response, JSON.toJSONString(params), "user_info_lost", 1, msg + (throwable != null ? throwable.getMessage() : ""));
        trace.report(false);
    }

    public void register() {
        long nowTimeStamp = System.currentTimeMillis();

        //请求间隔内不重复请求
        if (Math.abs(nowTimeStamp - lastAttemptTime) < REQUEST_INTERVAL_MS) {
            return;
        }

        lastAttemptTime = nowTimeStamp;

        prepareRequest();

        if (retryCount == 0) {
            startTime = System.currentTimeMillis();
        }

        final Map<String, String> params = buildRegisterParams();

        // A cached user name is sent as pusr when present; otherwise the request goes without it.
        String pusr = UserManager.tryLoadUser();
        if (!TextUtils.isEmpty(pusr)) {
            LOG.I("缓存帐号:", pusr);
            params.put("pusr", pusr);
        } else {
            LOG.I("缓存帐号:", "无缓存账号");
        }

        final String url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_REGIST);

        channel = new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int msgType, Object obj) {
                switch (msgType) {
                    case 0: // error
                        // When the base class reports the account is not ready, the event is
                        // dropped: no retry and no callback.
                        if (!ensureAccountReady()) return;

                        if (retryCount < MAX_RETRY_COUNT) {
                            retryCount++;
                            // Without this reset the nested register call would fall inside the 20
                            // s window and return at once.
                            lastAttemptTime = 0L;
                            register();
                        } else {
                            // Runs after the retries are used up: it reports a level-0 trace,
                            // records the time as a network failure, and reports error code -1.
                            new HttpTrchTrace(url,
                                    obj.toString(), JSON.toJSONString(params),
                                    "user_info_lost", 0, "EVENT_ON_ERROR - 重试结束后失败").report(false);
                            SensorsDataHelper.trackRegisterTime(System.currentTimeMillis() - startTime, retryCount, false, "", "网络异常");
                            if (callback != null) {
                                callback.onResult(false, -1);
                            }
                        }
                        break;
                    case 5: // finished
                        if (!ensureAccountReady()) return;

                        // Parsing first lets a user name saved by this response count in the check
                        // below.
                        boolean parseSuccess = parseRegisterResponse((String) obj, url, params);

                        String userName = Account.getInstance().getUserName();
                        // Success tasks run whenever Account holds a user name, which is checked
                        // on its own, apart from parseSuccess.
                        if (!TextUtils.isEmpty(userName)) {
                            onRegisterSuccess();
                        }

                        if (!parseSuccess) {//解析异常重试处理
                            if (retryCount < MAX_RETRY_COUNT) {
                                retryCount++;
                                lastAttemptTime = 0L;
                                register();
                            } else {
                                SensorsDataHelper.trackRegisterTime(System.currentTimeMillis() - startTime, retryCount, false, "", "Json解析失败");
                                if (callback != null) {
                                    // Passes the inherited code, which holds the last parsed
                                    // response code, or its earlier value if parsing failed before
                                    // reading it.
                                    callback.onResult(false, code);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(true, code);
                            }
                            SensorsDataHelper.trackRegisterTime(System.currentTimeMillis() - startTime, retryCount, true, Account.getInstance().getUserName(), "");
                        }
                        break;
                }
            }
        });

        // onStart fires on every attempt, retries included.
        if (callback != null) {
            callback.onStart();
        }
        channel.onPost(url, params);
    }

    public void setCallback(SyncListener callback) {
        this.callback = callback;
    }
}
