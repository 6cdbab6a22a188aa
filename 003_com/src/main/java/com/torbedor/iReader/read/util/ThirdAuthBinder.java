/*
 * Drives binding a WeChat ("weixin") or Alipay account. startBind either starts WeChat
 * authorisation directly or, for Alipay, first fetches an authorInfo string from the server;
 * bindWithAccount then authorises through AuthLoginHelper, and on success reportAuthInfo sends the
 * result to the server, where AuthReportListener and AuthReportTask finish the flow. Each outcome
 * is tracked through showBindToast, tagged with the instance's platform field as position. Alipay
 * steps pass through runAfterAuth, which runs them at once only when the static authReady and
 * activityResumed are both true and otherwise queues them in a static list drained by
 * onAppResumed. Failures end in onFinish, success in onSuccess or replyCallback.
 */
package com.torbedor.iReader.read.util;

import android.text.TextUtils;

import com.dj.guaman.R;
import com.torbedor.iReader.account.AuthLoginHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ApplicationLifeManager;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.task.gold.GoldUtil;
import com.torbedor.iReader.thirdAuthor.AuthCallback;
import com.torbedor.iReader.thirdAuthor.AuthResult;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ThirdAuthBinder {

    private static final String TAG = "AuthorAliPayOrWeiXinUtil";

    /**
     * Shared by all instances; flushPendingTasks runs the queued tasks in insertion order and
     * removes each one.
     */
    private static List<Runnable> pendingTasks = new ArrayList<>();

    /**
     * Public and set outside this class; runOrQueue and onAppResumed both need it true together
     * with activityResumed.
     */
    public static boolean authReady = true; // 是否授权完成

    public static boolean activityResumed = true; // 当前activity是否启动

    /**
     * Filled by recordResumeActivity and cleared on each flush; no other code here reads it.
     */
    public static String resumeActivityName = ""; // 当前Activity

    Runnable onSuccess;

    Runnable onFinish;

    /**
     * Distinct from the platform arguments of the methods, which name weixin or alipay.
     */
    private String platform; // 上报埋点时使用的 position

    /**
     * Set only by the third constructor; the first two leave it null and the third leaves
     * onSuccess null, so a success runs at most one of them.
     */
    Callback replyCallback; //绑定成功后数据回调

    public ThirdAuthBinder(Runnable onSuccess, Runnable onFinish) {
        // Delegates with an empty position for tracking.
        this("", onSuccess, onFinish);
    }

    public ThirdAuthBinder(String platform, Runnable onSuccess, Runnable onFinish) {
        this.platform = platform;
        this.onSuccess = onSuccess;
        this.onFinish = onFinish;
    }

    public ThirdAuthBinder(String platform, Callback replyCallback, Runnable onFinish) {
        this.platform = platform;
        this.replyCallback = replyCallback;
        this.onFinish = onFinish;
    }

    private static void runOrQueue(Runnable runnable) {
        // A null task is dropped rather than queued.
        if (runnable == null) return;
        if (authReady && activityResumed) {
            runnable.run();
        } else {
            pendingTasks.add(runnable);
        }
    }

    /**
     * 绑定通知tips - toast
     *
     * @param platform    : weixin 或者 alipay
     * @param position    : 上报位置
     * @param isSuccess   绑定成功 or 失败
     * @param err_code    错误码
     * @param err_msg     错误内容
     * @param isAlipayErr 错误信息是否加平台前缀
     */
    public static void showBindToast(String platform, String position, boolean isSuccess, int err_code, String err_msg, boolean isAlipayErr) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "toast");
            jsonObject.put("position", position);
            // Compared case-insensitively; any other value, null included, is tracked as the
            // WeChat content.
            boolean alipay = "alipay".equalsIgnoreCase(platform);
            String content = alipay ? "绑定支付宝红包" : "绑定微信";
            jsonObject.put("content", content);

            jsonObject.put("result", isSuccess ? "success" : "fail");
            if (!isSuccess) {
                String real_msg = "code:" + err_code + ",msg:" + err_msg;
                // The platform prefix is added only when isAlipayErr is true; e.g. err_code 2 and
                // err_msg "x" give "code:2,msg:x", with the Alipay or WeChat label in front.
                jsonObject.put("err_msg", isAlipayErr ? alipay ? "支付宝:" + real_msg : "微信:" + real_msg : real_msg);
            }
            MineRely.sensorsTrack("popup_Toast", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在要支持支付宝授权的场景，将要支持支付宝授权的代码包装后，在此处调用
     *
     * @param platform platform
     * @param runable 执行回调
     */
    public static void runAfterAuth(String platform, Runnable runable) {
        if (runable == null) return;
        // Any platform other than alipay, null included, runs at once on the caller's thread.
        if (!"alipay".equalsIgnoreCase(platform)) {
            runable.run();
        } else {
            runOrQueue(runable);
        }
    }

    /**
     * 执行 Pending 数据
     */
    private static void flushPendingTasks() {
        // Cleared even when the queue is empty.
        resumeActivityName = "";
        if (Util.isEmpty(pendingTasks)) return;
        Iterator<Runnable> it = pendingTasks.iterator();
        while (it.hasNext()) {
            Runnable r = it.next();
            if (r != null) {
                r.run();
            }
            it.remove();
        }
    }

    public static void onAppResumed() {
        // A no-op unless both flags are true, so queued tasks wait for the next call.
        if (activityResumed && authReady) {
            flushPendingTasks();
        }
    }

    /**
     * 绑定微信或支付宝账号
     */
    private void bindWithAccount(String platform, String source) {

        AuthLoginHelper mAuthHelper = new AuthLoginHelper(null);
        mAuthHelper.setMode(2);

        mAuthHelper.setAuthCallback(new AuthCallback() {
            @Override
            public void onAuthResult(String platform, int authCode, AuthResult result, String errMsg) {
                // Codes 2 and 3 or a null result count as failure; tracking happens at once, while
                // the toast and onFinish go through runAfterAuth and may be deferred for Alipay.
                if (authCode == 2 || authCode == 3 || result == null) {
                    showBindResult(platform, false, authCode, errMsg, true);
                    runAfterAuth(platform, new Runnable() {
                        @Override
                        public void run() {
                            if (platform.equalsIgnoreCase("weixin")) {
                                APP.showToast("请授权微信客户端");
                            } else if (platform.equalsIgnoreCase("alipay")) {
                                APP.showToast("请授权支付宝客户端");
                            }

                            if (onFinish != null) {
                                onFinish.run();
                            }
                        }
                    });
                    return;
                }

                // Only code 1 goes on to report; any other code with a non-null result ends the
                // callback without running onFinish.
                if (authCode == 1) {
                    // Parameters begin with '&' because they are appended after the URL's common
                    // parameters; for WeChat they read "&type=weixin&uid=...&code=...".
                    final StringBuilder sbParams = new StringBuilder()
                            .append("&type=")
                            .append(platform);

                    if (platform.equalsIgnoreCase("weixin")) {
                        sbParams.append("&uid=")
                                .append(Util.urlEncode(result.uid))
                                .append("&code=")
                                .append(Util.urlEncode(result.authCode));
                    } else if (platform.equalsIgnoreCase("alipay")) {
                        // The Alipay result string is parsed into a map, and only its "auth_code"
                        // value is sent.
                        Map<String, String> map = GoldUtil.parseAuthResult(result.authCode);
                        sbParams.append("&code=").append(Util.urlEncode(map.get("auth_code")));
                    }

                    runAfterAuth(platform, new Runnable() {
                        @Override
                        public void run() {
                            reportAuthInfo(sbParams.toString(), platform);
                        }
                    });
                }
            }
        });

        // source is null for WeChat and the server-supplied authorInfo string for Alipay.
        mAuthHelper.authorize(APP.getAppContext(), source, platform);
    }

    public static void recordResumeActivity(){
        // Takes a snapshot of the currently resumed activity's class name; flushPendingTasks
        // clears it.
        resumeActivityName = ApplicationLifeManager.currentResumeActivityClassName;
    }

    final void showResponseError(JSONObject json) {
        String msg = json.optString("msg");
        // Falls back to the generic network-error text when the reply has no "msg".
        APP.showToast(TextUtils.isEmpty(msg) ? APP.getString(R.string.net_error_tips) : msg);
    }

    /**
     * 上报授权帐号信息
     */
    private void reportAuthInfo(String params, String platform) {
        // AuthReportListener hides this dialog when the response arrives.
        APP.showProgressDialog("");
        HttpChannel c = new HttpChannel();
        c.setOnHttpEventListener(new AuthReportListener(this, platform));
        // Bind parameters are appended after the common parameters, matching the leading '&' built
        // in bindWithAccount.
        c.getUrlString(URL.appendURLParam(URL.URL_BIND_AUTHOR_INFO) + params);
    }

    /**
     * 请求支付宝授权信息
     */
    private void fetchAliAuthInfo() {
        APP.showProgressDialog("");
        HttpChannel c = new HttpChannel();
        c.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int cmdId, Object jsonStr) {
                APP.hideProgressDialog();
                switch (cmdId) {
                    case 0: {
                        showBindResult("alipay", false, -1, "请求阿里授权信息失败", false);
                        APP.showToast(APP.getString(R.string.net_error_tips));
                        if (onFinish != null) {
                            onFinish.run();
                        }
                        break;
                    }

                    case 5: {
                        try {
                            JSONObject json = new JSONObject((String) jsonStr);
                            int code = json.optInt("code");

                            JSONObject body = json.optJSONObject("body");
                            // An empty body object passes this check, but then yields an empty
                            // authorInfo and fails below.
                            if (code != 0 || body == null) {
                                showBindResult("alipay", false, code, json.optString("msg"), false);
                                showResponseError(json);
                                if (onFinish != null) {
                                    onFinish.run();
                                }
                                break;
                            }

                            final String source = body.optString("authorInfo");
                            if (TextUtils.isEmpty(source)) {
                                showBindResult("alipay", false, code, json.optString("msg"), false);
                                showResponseError(json);
                                if (onFinish != null) {
                                    onFinish.run();
                                }
                                break;
                            }

                            // bindWithAccount is posted to the UI thread rather than called
                            // directly inside this response callback.
                            IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 拉起支付宝授权
                                    bindWithAccount("alipay", source);
                                }
                            });

                        } catch (Exception e) {
                            showBindResult("alipay", false, -1, "请求阿里授权信息，解析信息失败", false);
                            APP.showToast(APP.getString(R.string.net_error_tips));
                            if (onFinish != null) {
                                onFinish.run();
                            }
                        }
                        break;
                    }
                }
            }
        });
        // 请求阿里授权信息authInfo
        c.getUrlString(URL.appendURLParam(URL.URL_GET_ALI_AUTHOR_INFO));
    }

    final void showBindResult(String platform, boolean isSuccess, int err_code, String err_msg, boolean isAlipayErr) {
        // The instance's platform field becomes the tracking position, while the argument decides
        // the Alipay or WeChat content.
        showBindToast(platform, this.platform, isSuccess, err_code, err_msg, isAlipayErr);
    }

    /**
     * 外部，调用
     *
     * @param platform : "weixin" "alipay"
     */
    public void startBind(String platform) {
        // A null or empty platform ends at once with onFinish; any value other than alipay or
        // weixin does nothing and never calls onFinish.
        if (TextUtils.isEmpty(platform)) {
            if (onFinish != null) {
                onFinish.run();
            }
            return;
        }

        if (platform.equalsIgnoreCase("alipay")) {
            fetchAliAuthInfo();
        } else if (platform.equalsIgnoreCase("weixin")) {
            bindWithAccount(platform, null);
        }
    }
}
