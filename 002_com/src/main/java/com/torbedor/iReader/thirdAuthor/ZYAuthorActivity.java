/*
 * Runs one third-party login. onCreate reads the "AuthorType" and "AuthorInfo" extras, and
 * authorize dispatches to the QQ, Weixin, Alipay or Douyin ("tiktok") path; an empty or unknown
 * type is reported as a parameter error. Outcomes go back through ThirdAuthManager's
 * notifySuccess, notifyError or notifyCancel, keyed by authType, and each is preceded by finish.
 * QQ results return through onActivityResult into qqListener and are also saved in
 * ThirdAuthorStore. Alipay results arrive in an AliPayAuthTask callback, while the Weixin and
 * Douyin paths finish as soon as the request is sent and report nothing further from here.
 * onResume and onDestroy toggle ThirdAuthorBinder.isResumed.
 */
package com.torbedor.iReader.thirdAuthor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.dj.qinxian.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.torbedor.iReader.adThird.DouYinEntryActivity;
import com.torbedor.iReader.adThird.DouyinSdkHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.util.ThirdAuthorBinder;
import com.torbedor.iReader.tools.LOG;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZYAuthorActivity extends Activity {

    public static final String TAG = "ZYAuthorActivity";
    /**
     * Taken from the "AuthorType" extra; passed to every ThirdAuthManager notification and used as
     * the ThirdAuthorStore key prefix.
     */
    private String authType;
    /**
     * Taken from the "AuthorInfo" extra; only the Alipay path uses it, as the argument to
     * AliPayAuthTask.auth.
     */
    private String authorInfo;
    /**
     * Set in onPause and never cleared, so it means the activity has been paused at least once.
     */
    private boolean paused;
    /**
     * Set when the Alipay flow starts and cleared at the start of authorize; onTouchEvent reads
     * it.
     */
    private boolean alipayPending;
    /**
     * Receives the QQ login outcome that onActivityResult hands to Tencent.onActivityResultData.
     */
    private IUiListener qqListener = new DefaultUiListener() {
        @Override
        public void onCancel() {
            onAuthCancel();
        }

        @Override
        public void onComplete(Object object) {
            try {
                JSONObject json = (JSONObject) object;
                // "ret" must be the string "0"; anything else is rethrown as a JSONException
                // carrying "msg", so the catch below reports it. A missing key also throws from
                // getString and ends as a failure.
                if (!"0".equals(json.getString("ret"))) {
                    throw new JSONException(json.optString("msg", ""));
                }
                String openId = json.getString("openid");
                String accessToken = json.getString("access_token");
                String expires = json.getString("expires_in");
                // The token and open id are pushed into a Tencent instance and read back from it,
                // so the saved AuthInfo holds the SDK's values.
                Tencent tencent = Tencent.createInstance(ThirdAuthManager.getAppId(getApplicationContext(), "qq"), getApplicationContext());
                tencent.setAccessToken(accessToken, String.valueOf(expires));
                tencent.setOpenId(openId);
                AuthInfo authInfo = new AuthInfo("qq");
                authInfo.openId = tencent.getOpenId();
                authInfo.accessToken = tencent.getQQToken().getAccessToken();
                authInfo.expireTime = tencent.getExpiresIn();
                ThirdAuthorStore.saveAuthInfo(getApplicationContext(), authType, authInfo);
                onAuthSuccess(authInfo);
            } catch (JSONException e) {
                onAuthFail(e.getMessage());
            }
        }

        @Override
        public void onError(UiError uiError) {
            // A null UiError is reported with a null message.
            String msg = uiError == null ? null : uiError.errorMessage;
            onAuthFail(msg);
        }
    };

    /**
     * Checks authType again even though onCreate already did, so an empty or unrecognised type
     * always ends in onParamsError.
     */
    private void authorize() {
        LOG.I(TAG, "onAuthor:" + authType);
        alipayPending = false;
        if (TextUtils.isEmpty(authType)) {
            onParamsError();
            return;
        }
        if (authType.equals("qq")) {
            authorByQq();
        } else if (authType.equals("weixin")) {
            authorByWeixin();
        } else if (authType.equals("alipay")) {
            authorByAlipay();
        } else if (authType.equals("tiktok")) {
            authorByTiktok();
        } else {
            onParamsError();
        }
    }

    private void authorByAlipay() {
        // Set before the task starts so that a touch after returning from Alipay can be treated as
        // a failure.
        alipayPending = true;
        com.torbedor.iReader.online.ui.AliPayAuthTask.Callback listener = new com.torbedor.iReader.online.ui.AliPayAuthTask.Callback() {

            @Override
            public void onResult(Map<String, String> resultMap) {
                // Success needs both resultStatus "9000" and a non-empty "result", which becomes
                // accessToken. No openId is set, and nothing is saved to ThirdAuthorStore.
                if (resultMap != null && TextUtils.equals(resultMap.get("resultStatus"), "9000")) {
                    String code = resultMap.get("result");
                    if (!TextUtils.isEmpty(code)) {
                        AuthInfo authInfo = new AuthInfo("alipay");
                        authInfo.accessToken = code;
                        onAuthSuccess(authInfo);
                        return;
                    }
                }
                try {
                    if (resultMap != null) {
                        // The failure message is the whole map as JSON; for example,
                        // {resultStatus: "9000", result: ""} fails with that map's JSON text.
                        String msg = new JSONObject(resultMap).toString();
                        onAuthFail(msg);
                    } else {
                        onAuthFail("ALiPay Author fail");
                    }
                } catch (Exception e) {
                    onAuthFail(e.getMessage());
                    e.printStackTrace();
                }
            }
        };
        com.torbedor.iReader.online.ui.AliPayAuthTask alipay = new com.torbedor.iReader.online.ui.AliPayAuthTask(listener);
        alipay.auth(this, authorInfo);
    }

    private void onAuthSuccess(AuthInfo authInfo) {
        // finish only schedules the close, so the notification below still runs in the same call.
        finish();
        ThirdAuthManager.notifySuccess(authType, authInfo);
    }

    private void onAuthFail(String msg) {
        LOG.I(TAG, msg);
        finish();
        ThirdAuthManager.notifyError(authType, msg);
    }

    private void onAuthCancel() {
        finish();
        ThirdAuthManager.notifyCancel(authType);
    }

    private void authorByTiktok() {
        // Nothing else starts the open SDK; it is started once, before its first use.
        DouyinSdkHelper.init();
        // If the request is dispatched, the activity closes without notifying anyone. If dispatch
        // fails, an empty-message failure is reported and a toast is shown.
        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(this);
        Authorization.Request request = new Authorization.Request();
        // 用户授权时必选的权限
        request.scope = "user_info";
        // Names DouYinEntryActivity as the local entry that the SDK returns to.
        request.callerLocalEntry = DouYinEntryActivity.class.getName();
        if (douYinOpenApi.authorize(request)) {
            finish();
        } else {
            onAuthFail("");
            APP.showToast("抖音登录失败！");
        }
    }

    private void authorByWeixin() {
        IWXAPI wxApi = WeixinHelper.registerWxApi(getApplicationContext());
        ThirdAuthManager.getAppId(getApplicationContext(), "weixin");
        // Weixin must be installed and report at least the favorite-API level; otherwise there is
        // an empty-message failure plus a toast, and no request is sent.
        if (!WeixinHelper.isWeixinInstalled(this, wxApi) || !WeixinHelper.supportsFavoriteApi(this, wxApi)) {
            onAuthFail("");
            APP.showToast(R.string.weixin_not_install_or_support);
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_message,snsapi_userinfo," + "snsapi_friend";
        // This fixed state string is sent along with the login request.
        req.state = "ZY_iReader";
        wxApi.sendReq(req);
        // Closes right after sending, so the activity reports nothing about the Weixin outcome.
        finish();
    }

    private void onParamsError() {
        finish();
        ThirdAuthManager.notifyError(authType, "Params is Error!");
    }

    /**
     * Starts the QQ login UI with the listed scopes; the result comes back through
     * onActivityResult.
     */
    private void authorByQq() {
        Tencent tencent = Tencent.createInstance(ThirdAuthManager.getAppId(getApplicationContext(), "qq"), getApplicationContext());
        if (tencent != null) {
            tencent.login(this,
                    "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo",
                    qqListener);
        }
    }

    /**
     * Passing 0, 0 removes the closing animation, so the activity disappears without a transition.
     */
    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(0, 0);
    }

    @Override
    public Object getSystemService(@NonNull String name) {
        // Only the connectivity service is fetched from the application context; every other
        // service comes from the activity as usual.
        if (Context.CONNECTIVITY_SERVICE.equals(name)) {
            return APP.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return super.getSystemService(name);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request code of the QQ login page
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.thirdAuthor.ZYAuthorActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        // A null intent leaves authType null, which leads to onParamsError.
        Intent intent = getIntent();
        if (intent != null) {
            authType = intent.getStringExtra("AuthorType");
            authorInfo = intent.getStringExtra("AuthorInfo");
        }
        if (TextUtils.isEmpty(authType)) {
            onParamsError();
        } else {
            authorize();
        }
        ActivityAgent.onTrace("com.torbedor.iReader.thirdAuthor.ZYAuthorActivity", "onCreate", false);
    }

    @Override
    protected void onDestroy() {
        // The flag is set to true before flushPendingIfReady is called, so the flush sees the
        // activity as gone.
        super.onDestroy();
        ThirdAuthorBinder.isResumed = true;
        ThirdAuthorBinder.flushPendingIfReady();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.thirdAuthor.ZYAuthorActivity", "onResume", true);
        // Cleared while this activity is in the foreground; onDestroy restores it.
        ThirdAuthorBinder.isResumed = false;
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.thirdAuthor.ZYAuthorActivity", "onResume", false);
    }

    @Override
    protected void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.thirdAuthor.ZYAuthorActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.thirdAuthor.ZYAuthorActivity", "onStart", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // a touch after returning from a pending Alipay authorization counts as a failure
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only the end of a gesture (up or cancel) counts, and only when the Alipay flow is
        // pending and the activity has been paused at least once.
        final int actionMasked = MotionEventCompat.getActionMasked(ev);
        if (actionMasked == MotionEvent.ACTION_CANCEL || actionMasked == MotionEvent.ACTION_UP) {
            if (alipayPending && paused) {
                onAuthFail("ALiPay Author fail..");
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.thirdAuthor.ZYAuthorActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.thirdAuthor.ZYAuthorActivity", "onRestart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.thirdAuthor.ZYAuthorActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

}
