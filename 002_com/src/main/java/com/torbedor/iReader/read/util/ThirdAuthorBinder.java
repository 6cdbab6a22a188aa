/*
 * Binds a WeChat or Alipay account to the user. bindPlatform either asks the server for Alipay
 * authorization info first or goes straight to the WeChat client authorization.
 * startAccountAuthorization then runs the delegated AuthorBinder flow, and on success
 * requestBindAuthor sends the resulting code to the bind endpoint, whose reply UploadAuthListener
 * handles. Most failure paths record a tracking event, show a toast and run failCallback, while
 * success reaches successCallback or replyCallback through UploadSuccessRunnable. Alipay results
 * wait in a static queue until the static isResumed and isForeground flags are both true, and all
 * instances share that queue and those flags.
 */
package com.torbedor.iReader.read.util;

import android.text.TextUtils;

import com.dj.qinxian.R;
import com.torbedor.iReader.account.AuthorBinder;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ApplicationLifeManager;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.task.gold.GoldUtil;
import com.torbedor.iReader.thirdAuthor.AuthCallback;
import com.torbedor.iReader.thirdAuthor.AuthInfo;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ThirdAuthorBinder {
    /**
     * Filled by runWhenResumed when either flag is false and drained in insertion order by
     * flushPending.
     */
    private static List<Runnable> pendingTasks = new ArrayList<>();
    private static final String TAG = "AuthorAliPayOrWeiXinUtil";

    /**
     * Read directly by UploadAuthListener and UploadSuccessRunnable; the constructors set either
     * successCallback or replyCallback, never both, and any of these may be null.
     */
    Runnable successCallback;
    Runnable failCallback;
    Callback replyCallback;
    /**
     * Sent as the "position" of every tracking event from reportToast; it is empty when the
     * two-argument constructor is used.
     */
    private String authType;
    /**
     * Both flags start true and are not written anywhere in this class; runWhenResumed queues work
     * whenever either one is false.
     */
    public static boolean isResumed = true;
    public static boolean isForeground = true;
    public static String currentActivityName = "";

    /**
     * Only "alipay", compared case-insensitively, is gated on the resume state; any other
     * platform, including null, runs at once on the calling thread.
     */
    public static void dispatchForPlatform(String platform, Runnable runnable) {
        if (runnable == null) return;
        if ("alipay".equalsIgnoreCase(platform)) {
            runWhenResumed(runnable);
        } else {
            runnable.run();
        }
    }

    private static void runWhenResumed(Runnable runnable) {
        if (runnable == null)
            return;

        // Example: isResumed true but isForeground false queues the task, which runs only when a
        // later flushPendingIfReady call finds both true.
        if (isResumed && isForeground) {
            runnable.run();
        } else {
            // 暂存，待 flushPendingIfReady() 时执行
            pendingTasks.add(runnable);
        }
    }

    public ThirdAuthorBinder(Runnable success, Runnable fail) {
        this("", success, fail);
    }

    public ThirdAuthorBinder(String authType, Runnable success, Runnable fail) {
        this.authType = authType;
        successCallback = success;
        failCallback = fail;
    }

    /**
     * With this constructor successCallback stays null, and on success replyCallback receives the
     * userId and nick from the bind reply.
     */
    public ThirdAuthorBinder(String authType, Callback success, Runnable fail) {
        this.authType = authType;
        replyCallback = success;
        failCallback = fail;
    }

    /**
     * The first argument becomes the tracked platform type and authType the position; callers pass
     * a platform name such as "alipay" here.
     */
    final void reportToast(String userId, boolean result, int code, String message, boolean ignoreUserId) {
        trackBindToast(userId, authType, result, code, message, ignoreUserId);
    }

    final void showServerMessage(JSONObject rst) {
        // A missing or empty "msg" falls back to the net_error_tips string.
        String message = rst.optString("msg");
        APP.showToast(TextUtils.isEmpty(message) ? APP.getString(R.string.net_error_tips) : message);
    }

    /**
     * 向服务器上报授权信息
     */
    private void requestBindAuthor(String param, String userId) {
        APP.showProgressDialog("");
        HttpChannel httpChannel = new HttpChannel();
        // The listener hides this dialog on both finish and error events; the only caller passes
        // the platform name as userId, which the listener uses for tracking.
        httpChannel.setOnHttpEventListener(new UploadAuthListener(this, userId));
        // param is appended raw, so it must start with "&" and hold encoded values, e.g.
        // "&type=weixin&uid=...&code=...".
        httpChannel.getUrlString(URL.appendURLParam(URL.URL_BIND_AUTHOR_INFO) + param);
    }

    /**
     * When either flag is false, queued tasks stay until a later call.
     */
    public static void flushPendingIfReady(){
        if(isForeground && isResumed){
            flushPending();
        }
    }

    private static void flushPending() {
        // Cleared even when nothing is queued.
        currentActivityName = "";
        if(Util.isEmpty(pendingTasks))
            return;

        // Each task is removed only after it runs, so a task that throws stays queued together
        // with all later ones.
        for(Iterator<Runnable> iterator = pendingTasks.iterator(); iterator.hasNext();){
            Runnable task = iterator.next();
            if(task != null)
                task.run();
            iterator.remove();
        }
    }

    /**
     * 请求 服务器获取 支付宝授权信息
     */
    private void requestAlipayAuthInfo() {
        APP.showProgressDialog("");

        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event, Object data) {
                // Hidden before the event check, so the dialog shown before the request is closed
                // whatever the outcome.
                APP.hideProgressDialog();
                // 5: 请求成功, 0: 请求失败
                switch (event) {
                    case AbsHttpChannel.EVENT_ON_FINISH_STRING:

                        try {
                            JSONObject rst = new JSONObject((String) data);

                            int code = rst.optInt("code");
                            JSONObject body = rst.optJSONObject("body");
                            // A non-zero code, a missing body or an empty authorInfo all count as
                            // failure.
                            if (code != 0 || body == null || TextUtils.isEmpty(body.optString("authorInfo"))) {
                                reportToast("alipay", false, code, rst.optString("msg"), false);

                                showServerMessage(rst);
                                if (failCallback != null) {
                                    failCallback.run();
                                }

                                return;
                            }

                            // The server's authorInfo is passed on as the appId argument of
                            // startAccountAuthorization.
                            final String authInfo = body.optString("authorInfo");

                            IreaderApplication.getInstance().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    startAccountAuthorization("alipay", authInfo);
                                }
                            });

                        } catch (Exception e) {
                            reportToast("alipay", false, -1, "请求阿里授权信息，解析信息失败", false);

                            APP.showToast(APP.getString(R.string.net_error_tips));
                            if (failCallback != null) {
                                failCallback.run();
                            }
                        }

                        break;

                    case AbsHttpChannel.EVENT_ON_ERROR:
                        reportToast("alipay", false, -1, "请求阿里授权信息失败", false);

                        APP.showToast(APP.getString(R.string.net_error_tips));
                        if (failCallback != null) {
                            failCallback.run();
                        }

                        break;
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_GET_ALI_AUTHOR_INFO));
    }

    private void startAccountAuthorization(final String platform, String appId) {

        AuthorBinder auth = new AuthorBinder(null);

        auth.setMode(AuthorBinder.MODE_DELEGATE);
        // The platform parameter of onResult shadows the method's own platform, so the checks
        // below use the platform reported with the result.
        auth.setExternalCallback(new AuthCallback() {
            @Override
            public void onResult(String platform, int code, AuthInfo authinfo, String msg) {
                // 2、3: 授权失败
                if (code == 2 || code == 3 || authinfo == null) {
                    // ignoreUserId is true here, so the tracked err_msg gets a platform prefix.
                    reportToast(platform, false, code, msg, true);

                    // For Alipay, the toast and failCallback wait until the app is resumed and in
                    // the foreground.
                    dispatchForPlatform(platform, new Runnable() {

                        @Override
                        public void run() {
                            if (platform.equalsIgnoreCase("weixin")) {
                                APP.showToast("请授权微信客户端");
                            } else if (platform.equalsIgnoreCase("alipay")) {
                                APP.showToast("请授权支付宝客户端");
                            }

                            if (failCallback != null) {
                                failCallback.run();
                            }
                        }
                    });
                    return;
                }

                // 1: 授权成功
                if (code == 1) {
                    // Any code other than 1, 2 or 3 with non-null authinfo ends here without
                    // running any callback.
                    final StringBuilder builder = new StringBuilder();

                    // Example: weixin gives "&type=weixin&uid=<openId>&code=<accessToken>"; for
                    // alipay the accessToken is parsed as key-value pairs and only auth_code is
                    // sent.
                    builder.append("&type=").append(platform);

                    if (platform.equalsIgnoreCase("weixin")) {
                        builder.append("&uid=").append(Util.urlEncode(authinfo.openId));
                        builder.append("&code=").append(Util.urlEncode(authinfo.accessToken));
                    } else if (platform.equalsIgnoreCase("alipay")) {
                        Map<String, String> hashMap = GoldUtil.parseKeyValues(authinfo.accessToken);
                        builder.append("&code=").append(Util.urlEncode(hashMap.get("auth_code")));
                    }

                    dispatchForPlatform(platform, new Runnable() {

                        @Override
                        public void run() {
                            requestBindAuthor(builder.toString(), platform);
                        }
                    });
                }
            }
        });
        // For WeChat, bindPlatform passes a null appId.
        auth.startAuth(APP.getAppContext(), appId, platform);
    }

    /**
     * An empty or null platform runs failCallback with no toast or tracking; any other name except
     * alipay or weixin (case-insensitive) starts nothing and runs no callback.
     */
    public void bindPlatform(final String platform) {
        if (TextUtils.isEmpty(platform)) {
            if (failCallback != null) {
                failCallback.run();
            }
            return;
        }

        if (platform.equalsIgnoreCase("alipay")) {
            requestAlipayAuthInfo();
        } else if (platform.equalsIgnoreCase("weixin")) {
            startAccountAuthorization(platform, null);
        }
    }

    public static void recordResumeActivity() {
        // flushPending clears this value again.
        currentActivityName = ApplicationLifeManager.currentResumeActivityClassName;
    }

    /**
     * @param type           绑定平台
     * @param position       位置
     * @param result         是否成功
     * @param errcode        错误码
     * @param msg            错误信息
     * @param ignoreUserId   错误信息前是否加平台名
     */
    public static void trackBindToast(String type, String position, boolean result, int errcode, String msg, boolean ignoreUserId) {
        // JSON or tracking errors are only printed and never reach the caller.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "toast");
            jsonObject.put("position", position);
            boolean isAli = "alipay".equalsIgnoreCase(type);
            jsonObject.put("content", isAli ? "绑定支付宝红包" : "绑定微信");
            jsonObject.put("result", result ? "success" : "fail");
            if (!result)
                jsonObject.put("err_msg", (ignoreUserId ? isAli ? "支付宝:" : "微信:" : "") + "code:" + errcode + ",msg:" + msg);
            MineRely.sensorsTrack("popup_Toast", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
