/*
 * Runs a third-party OAuth flow and turns its result into either an account login or an account
 * binding request to the server. startAuth hands the shared authCallback to ThirdAuthManager, and
 * that callback either forwards the raw result to an external callback (delegate mode) or passes
 * it to handleCallback. On success, handleCallback posts the OAuth credentials to the login or the
 * bind endpoint, depending on mode. Mode, login source, source detail and listeners are plain
 * mutable fields read when the result arrives, so the setters must run before the auth completes.
 * Login outcomes go to the K12PlatformLogin and bind outcomes go to the AccountListener, while
 * login failures in default mode are also sent as analytics events.
 */
package com.torbedor.iReader.account;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dj.qinxian.SmBoxHolder.PrivacyInitializer;
import com.ta.utdid2.device.UTDevice;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.util.ThirdAuthorBinder;
import com.torbedor.iReader.thirdAuthor.AuthCallback;
import com.torbedor.iReader.thirdAuthor.AuthInfo;
import com.torbedor.iReader.thirdAuthor.ThirdAuthManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import org.json.JSONObject;

public class AuthorBinder {
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ALT = 1; // bind the third-party account instead of logging in.
    public static final int MODE_DELEGATE = 2; // delegate callback to external listener.
    
    /**
     * Read when the callback fires rather than at startAuth, so changing it while an auth is
     * pending changes how that result is handled.
     */
    private int mode = MODE_DEFAULT;
    private AuthCallback authCallback = new AuthCallback() {

        @Override
        public void onResult(String authType, int authResult, AuthInfo authInfo, String errorMsg) {
            // Delegate mode forwards only when an external callback is set. With none set, it
            // falls back to handleCallback, which in delegate mode neither logs in nor binds nor
            // reports, and only recycles Share on cancel.
            if (mode == MODE_DELEGATE && externalCallback != null) {
                externalCallback.onResult(authType, authResult, authInfo, errorMsg);
            } else {
                handleCallback(authType, authResult, authInfo, errorMsg);
            }
        }
    };
    private AuthCallback externalCallback;
    private K12PlatformLogin k12Login;
    private AccountListener accountListener;
    private String loginSource;
    private String sourceDetail;

    /**
     * The login handler may be null. A null handler disables the weibo shortcut, and a successful
     * login response is then parsed but delivered nowhere.
     */
    public AuthorBinder(K12PlatformLogin login) {
        k12Login = login;
    }

    /**
     * Gives the fixed display label used as the analytics content field. Null, empty or unlisted
     * types, including weibo, yield null.
     */
    private String getAuthLabel(String authType) {
        if (TextUtils.isEmpty(authType)) return null;
        switch (authType) {
            case "weixin":
                return "微信登录";
            case "qq":
                return "QQ登录";
            case "tiktok":
                return "抖音登录";
            default:
                break;
        }
        return null;
    }
    /**
     * Builds the POST form shared by login and bind. Fields put before signWithHash are present
     * when it runs and the later ones are not, so where a new field is added decides whether that
     * call sees it.
     */
    private ArrayMap<String, String> buildAuthParams(boolean isLogin, String authorType, String authId, String aToken) {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("pkgName", APP.getPackageName());
        params.put("platform", authorType);
        params.put("uid", authId);
        params.put("authToken", aToken);
        params.put("channelId", Device.CUSTOMER_ID);
        params.put("versionId", Device.APP_UPDATE_VERSION);
        params.put("device", DeviceInfor.urlEncode(DeviceInfor.mModelNumber));
        params.put("imei", DeviceInfor.getIMEI());
        AccountHandler.signWithHash(params);
        params.put("userName", Account.getInstance().getUserName());
        params.put("authMode", "token");
        // The key is left out entirely when no login source was set, rather than sent empty.
        if (!TextUtils.isEmpty(loginSource)) {
            params.put("loginSource", loginSource);
        }
        params.put("utdId", UTDevice.getUtdid(APP.getAppContext()));

        // The smbox id is URL-encoded and sent only when the privacy initializer returns a
        // non-empty value.
        String smboxid = PrivacyInitializer.getSmBoxId();
        if (!TextUtils.isEmpty(smboxid)) {
            params.put("smboxid", DeviceInfor.urlEncode(smboxid));
        }
        return params;
    }
    /**
     * Sends a popup_Toast analytics event with the source detail, the auth label, the outcome and
     * the message, and every caller here passes false. Exceptions thrown while building or
     * tracking the event are swallowed, so analytics problems do not reach the login flow.
     */
    private void reportLoginToast(String authType, String errorMsg, boolean loginSuccess) {
    	try {
            JSONObject obj = new JSONObject();
            obj.put("source_detail", sourceDetail);
            obj.put("block", "toast");
            obj.put("content", getAuthLabel(authType));
            obj.put("result", loginSuccess ? "success" : "fail");
            obj.put("err_msg", errorMsg);
            SensorsDataHelper.trackEvent2("popup_Toast", obj);
            if (PluginRely.isDebuggable()) {
                LOG.D("login_event", "loginAuthorFailEvent: " + obj.toString());
            }
		} catch (Exception e) {}
    }
    /**
     * Any result code other than 1, 2 or 3 falls through with no action. On success, authInfo is
     * read without a null check. Its credentials go to login in default mode and to binding in alt
     * mode; in any other mode they are only logged.
     */
    private void handleCallback(final String authType, int authResult, AuthInfo authInfo, String errorMsg) {
        switch (authResult) {
            case 1: // success
                String authId = authInfo.openId;
                String aToken = authInfo.accessToken;
                String expired = String.valueOf(authInfo.expireTime);
                if (mode == MODE_DEFAULT) {
                    loginByOAuth(authType, authId, aToken);
                } else if (mode == MODE_ALT) {
                    bindByOAuth(authType, authId, aToken);
                }
                LOG.I("Author", "AuthorCallbackBundler authorType:" + authType + " uid:" + authId + " expires:" + expired);
                break;
            case 2: // cancelled
                // Share is recycled on cancel in every mode, and the cancellation is reported only
                // in default mode.
                Share.getInstance().recycle();
                if (mode == MODE_DEFAULT) {
                    reportLoginToast(authType, "取消授权", false);
                }
                break;
            case 3: // failed
                if (mode == MODE_DEFAULT) {
                    reportLoginToast(authType, errorMsg, false);
                }
                break;
        }
    }
    
    /**
     * Weibo with a login handler skips the server entirely: it reports success to k12Login at once
     * and posts no token. Any other type returns false, so loginByOAuth goes on to the request.
     */
    private boolean tryWeiboLogin(String authType) {
        if("weibo".equals(authType) && k12Login != null){
            k12Login.notifySuccess();
            return true;
        }
        return false;
    }
    /**
     * Reports through accountListener: onStart before posting, then onResult(true) only when the
     * response code is 0. A missing code defaults to -1, which counts as failure. Unparseable JSON
     * gives false with an empty message, and a transport error passes the error object's text.
     */
    public void bindByOAuth(final String authorType, final String authId, final String aToken) {
        if (accountListener != null) {
            accountListener.onStart();
        }
        new HttpsChannel(new OnHttpsEventListener() {

            @Override
            public void onHttpEvent(int msgType, Object objResp) {
                switch (msgType) {
                    case HttpsChannel.EVENT_ON_FINISH_STRING:
                        LOG.E("AuthorCallbackBundler ", "bindByOAuth AuthorCallbackBundler EVENT_ON_FINISH_STRING data:" + objResp.toString());
                        try {
                            JSONObject json = new JSONObject((String) objResp);
                            int code = json.optInt("code", -1);
                            String msg = json.optString("msg", "");
                            if (accountListener != null) {
                                accountListener.onResult(code == 0, msg);
                            }
                        } catch (Exception e) {
                            if (accountListener != null) {
                                accountListener.onResult(false, "");
                            }
                            LOG.e(e);
                        }
                        break;
                    case HttpsChannel.EVENT_ON_ERROR:
                        LOG.E("AuthorCallbackBundler ", "bindByOAuth AuthorCallbackBundler EVENT_ON_ERROR data:" + objResp.toString());
                        if (accountListener != null) {
                            accountListener.onResult(false, objResp.toString());
                        }
                        break;
                }
            }
        }).onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_BINDBYOAUTH), buildAuthParams(false, authorType, authId, aToken));
    }

    /**
     * The alipay check ignores case and records the resume activity before auth starts. Every type
     * then uses the shared authCallback, so the result is routed by the mode current at callback
     * time.
     */
    public void startAuth(Context context, String third, String authorType) {
        if ("alipay".equalsIgnoreCase(authorType)) {
            ThirdAuthorBinder.recordResumeActivity();
        }
        ThirdAuthManager.startAuth(context, third, authorType, authCallback);
    }

    public void setSourceDetail(String sourceDetail) {
        this.sourceDetail = sourceDetail;
    }

    /**
     * Delegates with an empty third value.
     */
    public void startAuth(Context context, String authorType) {
        startAuth(context, "", authorType);
    }

    public void setExternalCallback(AuthCallback externalCallback) {
        this.externalCallback = externalCallback;
    }

    /**
     * On code 0 the response body object is handed to k12Login. Any other code shows the server
     * message as a toast and, in default mode, reports it. A missing body on code 0, or an
     * exception from handleResponse, lands in the catch and is reported with the fixed parse-error
     * message. Transport errors show no toast.
     */
    public void loginByOAuth(final String authorType, final String authId, final String aToken) {
        if(tryWeiboLogin(authorType)){
            return;
        }
        new HttpsChannel(new OnHttpsEventListener() {

            @Override
            public void onHttpEvent(int msgType, Object objResp) {
                switch (msgType) {
                    case HttpsChannel.EVENT_ON_FINISH_STRING:
                        LOG.E("AuthorCallbackBundler ", "get AuthorCallbackBundler EVENT_ON_FINISH_STRING data:" + objResp.toString());
                        try {
                            JSONObject json = new JSONObject((String) objResp);
                            int code = json.optInt("code", -1);
                            // With no default given, a missing msg becomes an empty string, so the
                            // failure toast can be blank.
                            String msg =json.optString("msg");
                            if (code == 0) {
                                JSONObject body = json.getJSONObject("body");
                                if (k12Login != null) {
                                    k12Login.handleResponse(body);
                                }
                            } else {
                                APP.showToast(msg);
                                if (mode == MODE_DEFAULT) {
                                    reportLoginToast(authorType, msg, false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (mode == MODE_DEFAULT) {
                                reportLoginToast(authorType, "解析异常", false);
                            }
                        }
                        break;
                    case HttpsChannel.EVENT_ON_ERROR:
                        if (mode == MODE_DEFAULT) {
                            reportLoginToast(authorType, "EVENT_ON_ERROR", false);
                        }
                        LOG.E("AuthorCallbackBundler ", "get AuthorCallbackBundler EVENT_ON_ERROR data:" + objResp.toString());
                        break;
                }
            }
        }).onPost(URL.appendURLParamAndBoxID(URL.URL_ACCOUNT_LOGINBYOAUTH), buildAuthParams(true, authorType, authId, aToken));
    }

    /**
     * Any int is accepted. A value outside the three constants makes a successful auth only logged
     * and suppresses all failure reports.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLoginSource(String loginSource) {
        this.loginSource = loginSource;
    }

    public void setAccountListener(AccountListener accountListener) {
        this.accountListener = accountListener;
    }
}
