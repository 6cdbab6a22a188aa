/*
 * Runs a one-key phone-number login through the Umeng verify SDK and falls back to other login
 * pages when that path cannot go on. A caller sets a LoginActionListener, may pass launch params,
 * then calls login(context), which builds a LoginModel, registers an activity watcher, creates the
 * verify helper, fills the SDK auth page with custom views and asks for a token. SDK results go to
 * handleTokenResult; a token is passed through startLogin to LoginModel, whose callbacks end in
 * finishLogin or an error toast. The singleton keeps per-attempt state (context, token, loginType)
 * that release() clears, while agreementChecked and the launch-param fields survive between
 * attempts.
 */
package com.torbedor.iReader.thirdAuthor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dj.guaman.R;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMAuthUIControlClickListener;
import com.umeng.umverify.listener.UMPreLoginResultListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.model.UMTokenRet;
import com.umeng.umverify.view.UMAuthRegisterViewConfig;
import com.umeng.umverify.view.UMAuthUIConfig;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.Login.model.LastLoginHelper;
import com.torbedor.iReader.account.Login.model.LoginModel;
import com.torbedor.iReader.account.Login.ui.MultiPlatformLogin;
import com.torbedor.iReader.account.Login.ui.OnLoginTypeClickListener;
import com.torbedor.iReader.account.LoginCallback2;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.adThird.UmengHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;

/**
 * Process-wide singleton; every caller shares the fields below, so only one login attempt can be
 * tracked at a time.
 */
public class OneKeyLoginManager {
    public static final String UMENG_VERIFY_TAG = "umeng_verify";
    private static OneKeyLoginManager INSTANCE = new OneKeyLoginManager();
    /**
     * finishLogin posts its delayed finish broadcast through this handler, so the broadcast runs
     * on the thread that loaded this class.
     */
    private Handler mainHandler = new Handler(Looper.myLooper());//创建实例所在线程的handler
    /**
     * Set only by login() and cleared by release(); the view builders, getStatusBarColor and
     * reportOneKeyFailEvent read it, so the auth page must be built between those two calls.
     */
    private Context context;
    /**
     * Read from launch params, where a missing key gives -1; it stays 0 if none were parsed. Any
     * value above 0 selects the alternate status bar colour, title bar, content background and
     * white close icon; 0 or below keeps the default set.
     */
    private float newUserRedEnvelopeCoin;
    private String sourceDetail;
    /**
     * Filled only when the SDK reports the token code, consumed by startLogin for UMVerifyLogin,
     * and cleared by release().
     */
    private String token;
    /**
     * Gates startLogin, seeds the SDK checkbox through setPrivacyState and is passed on in
     * onSwitchLogin so the next page can keep the choice; release() does not reset it.
     */
    private boolean agreementChecked = false;//是否勾选隐私协议
    private UMVerifyHelper verifyHelper;
    /**
     * The same watcher object is registered in startVerify and unregistered in release(), so its
     * authPageShown flag carries over between attempts.
     */
    private LoginAuthPageWatcher authPageWatcher = new LoginAuthPageWatcher();
    private LoginModel loginModel;
    /**
     * The method that last passed the agreement gate in startLogin; it names the analytics content
     * and is saved as the last login type before release() nulls it.
     */
    private LoginType loginType;
    private String loginFromSource;
    /**
     * Caps accelerateLoginPage attempts for the whole process, because the counter below is static
     * and is never reset.
     */
    private static final int MAX_ACCELERATE_COUNT = 5;
    private static boolean accelerating;
    private static boolean accelerateSuccess;
    /**
     * Counts attempts started, not failures: five failed pre-fetches stop further calls, while one
     * success stops them at once through accelerateSuccess.
     */
    private static int accelerateCount;//加速登录最多调用5次

    //登录结果回调
    private LoginCallback2 loginCallback = new LoginCallback2() {
        @Override
        public void onStart() {

        }

        // A successful result goes to finishLogin, which does its own reporting; only a failure
        // reports here, with the failure message and success=false.
        @Override
        public void onComplete(boolean loginSuccess, int errorCode, String errorMassage) {
            if (loginSuccess) {
                finishLogin(loginSuccess);
            } else {
                APP.showToast(R.string.authorize_failure);
                reportToastEvent(errorMassage, false);
            }
        }

        // Cancellation is only reported; loading is not hidden and the listener is not told here.
        @Override
        public void onCancel() {
            reportToastEvent("绑定取消", false);
        }
    };
    //登录过程监听
    private LoginModel.LoginModelListener loginModelListener = new LoginModel.LoginModelListener() {
        // Hides the SDK loading state only; nothing is released and the listener is not notified.
        @Override
        public void onLoginCancel(boolean isUserCancel) {
            hideLoading();
        }

        // The error type, when non-empty, is shown to the user as a toast, while the error message
        // goes to analytics.
        @Override
        public void onLoginFailed(int errorCode, String errorType, String errorMassage) {
            hideLoading();
            reportToastEvent(errorMassage, false);
            if (!TextUtils.isEmpty(errorType)) {
                APP.showToast(errorType);
            }
        }

        // Both success and failure outcomes from the model go through finishLogin, which also
        // releases the attempt.
        @Override
        public void onLoginComplete(boolean loginSuccess) {
            finishLogin(loginSuccess);
        }
    };
    //登录错误监听
    private LoginModel.LoginErrorListener loginErrorListener = new LoginModel.LoginErrorListener() {
        @Override
        public void onError(String errorType) {
        }

        @Override
        public void onFinish() {
        }
    };
    /**
     * Every call on this listener is null-checked, so without setCallback the flows still run but
     * no page is told to switch, cancel or finish.
     */
    private LoginActionListener callback;
    /**
     * Replaced on each startVerify so the helper created there reports into handleTokenResult.
     */
    private UMTokenResultListener tokenListener;


    private OneKeyLoginManager() {
    }

    /**
     * Shared by startVerify, with the login context and the real token listener, and by
     * accelerateLoginPage, with the application context and a listener that ignores results. The
     * auth key comes from ThirdAuthManager under UMENG_VERIFY_TAG, the environment check runs at
     * once and SDK logging is turned off.
     */
    private static UMVerifyHelper createVerifyHelper(Context context, UMTokenResultListener listener) {
        UMVerifyHelper verifyHelper = UMVerifyHelper.getInstance(context, listener);
        verifyHelper.setAuthSDKInfo(ThirdAuthManager.getUmengVerifyKey(context, UMENG_VERIFY_TAG));
        //检测环境是否支持一键登录
        verifyHelper.checkEnvAvailable(2);
        verifyHelper.setLoggerEnable(false);
        return verifyHelper;
    }

    /**
     * Both SDK token callbacks land here, so success and failure are told apart only by the result
     * code. Only the token code moves the login forward; the user-cancel code reports a back click
     * and tells the listener; the switch code only logs because the click listener in startVerify
     * handles it. Any other code, and any exception thrown inside the try, including from
     * startLogin or the listener, is treated as failure: report, onLoginFallback, then switch to
     * phone login.
     */
    private void handleTokenResult(String result) {
        try {
            UMTokenRet tokenRet = UMTokenRet.fromJson(result);
            if ("600024".equals(tokenRet.getCode())) {
                LOG.I(UMENG_VERIFY_TAG, "终端支持认证：" + result);
            } else if ("600001".equals(tokenRet.getCode())) {
                LOG.I(UMENG_VERIFY_TAG, "唤起授权页成功：" + result);
            } else if ("600000".equals(tokenRet.getCode())) {
                LOG.I(UMENG_VERIFY_TAG, "获取token成功：" + result);
                // Stored before startLogin because startLogin reads the field rather than taking
                // the token as an argument.
                token = tokenRet.getToken();
                startLogin(LoginType.UMVerifyLogin);
            } else if ("700000".equals(tokenRet.getCode())) {
                LOG.I(UMENG_VERIFY_TAG, "用户取消登录：" + result);
                reportPhoneLoginClick("返回");
                if (callback != null) {
                    callback.onLoginCanceled(LoginType.UMVerifyLogin);
                }
            } else if ("700001".equals(tokenRet.getCode())) {
                LOG.I(UMENG_VERIFY_TAG, "用户切换其他登录方式：" + result);
                //后续流程通过onClick返回事件统一处理
            } else {
                LOG.I(UMENG_VERIFY_TAG, "一键登录失败：" + result);
                // With no network the method returns after the toast, before the failure report,
                // the release and the switch, so the listener is not moved to phone login in this
                // case.
                if (NetUtil.isNetInvalid()) {
                    APP.showToast(R.string.no_net_tip);
                    hideLoading();
                    return;
                }
                // Reported before onLoginFallback because reportOneKeyFailEvent returns early once
                // release() has nulled context.
                reportOneKeyFailEvent("一键登录失败：" + result);
                onLoginFallback();
                if (callback != null) {
                    callback.onSwitchLogin(LoginType.Phone, agreementChecked);
                }
            }
        } catch (Exception e) {
            // Example: a result that is not valid JSON makes fromJson throw, so the event carries
            // the parse-failure prefix and the user is still sent to phone login.
            e.printStackTrace();
            LOG.I(UMENG_VERIFY_TAG, "一键登录失败：" + result);
            reportOneKeyFailEvent("解析异常：" + result);
            onLoginFallback();
            if (callback != null) {
                callback.onSwitchLogin(LoginType.Phone, agreementChecked);
            }
        }
    }

    /**
     * Every path needs agreementChecked; without it nothing is reported and loginType is not
     * recorded. Phone and PlatformPhone pass the gate and are reported and stored, but no branch
     * below starts a model call for them.
     */
    private void startLogin(LoginType loginType) {
        if (!agreementChecked) {
            //一键登录授权页面本身已经处理，不需要toast提示
            if (LoginType.UMVerifyLogin != loginType) {
                // The one-key path skips the toast here; the 700002 branch in startVerify shows
                // the same tip when the SDK login button is pressed unchecked.
                APP.showToast(R.string.user_login_disallow_agreement_tips);
            }
            return;
        }
        // Reported before loginType is overwritten, so the click carries the new method's name.
        reportPhoneLoginClick(getLoginTypeName(loginType));
        this.loginType = loginType;
        if (LoginType.ThirdPlatformQQ == loginType) {
            loginModel.loginByThirdPlatform("qq", loginFromSource, sourceDetail);
        } else if (LoginType.ThirdPlatformWeixin == loginType) {
            loginModel.loginByThirdPlatform("weixin", loginFromSource, sourceDetail);
        } else if (LoginType.TikTok == loginType) {
            loginModel.loginByThirdPlatform("tiktok", loginFromSource, sourceDetail);
        } else if (LoginType.UMVerifyLogin == loginType) {
            // The token from handleTokenResult is exchanged together with the app package name; an
            // empty string fills the fourth argument.
            loginModel.loginByToken(LoginType.UMVerifyLogin, token, APP.getPackageName(), "", loginFromSource);
        }
    }

    /**
     * Removing earlier registrations first keeps repeated login calls from stacking duplicate
     * custom views. The three views are built from the current context and newUserRedEnvelopeCoin,
     * so this must run after login() sets context and after parseLaunchParams.
     */
    private void configAuthPage() {
        verifyHelper.removeAuthRegisterXmlConfig();
        verifyHelper.removeAuthRegisterViewConfig();
        //rootViewId: 1为标题栏，0为内容区
        verifyHelper.addAuthRegistViewConfig("title_bar", new UMAuthRegisterViewConfig.Builder()
                .setView(createTitleBarView())
                .setRootViewId(1)
                .build());

        // Both content-area views use root 0; the multi-platform overlay is added after this one.
        verifyHelper.addAuthRegistViewConfig("content_view", new UMAuthRegisterViewConfig.Builder()
                .setView(createContentView())
                .setRootViewId(0)
                .build());
        verifyHelper.addAuthRegistViewConfig("multi_platform_login", new UMAuthRegisterViewConfig.Builder()
                .setView(createMultiPlatformView())
                .setRootViewId(0)
                .build());
        // The number at offset 142, the login button at 205 with height 44 and the privacy text at
        // 329 share the page with the custom button placed at a top margin of 267 in
        // createMultiPlatformView, so change these values together. The close icon and status bar
        // colour follow newUserRedEnvelopeCoin like the custom views do.
        UMAuthUIConfig uiConfig = new UMAuthUIConfig.Builder()
                //状态栏
                .setStatusBarHidden(false)//不隐藏状态栏
                .setLightColor(true)
                .setStatusBarUIFlag(0)
                .setStatusBarColor(getStatusBarColor())

                //导航栏
                .setNavReturnImgPath(getCloseIconPath())//导航返回图片
                .setNavReturnImgWidth(28)
                .setNavReturnImgHeight(28)
                .setNavText("")//导航文字
                .setBottomNavColor(Color.WHITE)//导航栏底部分割线颜色

                //logo
                .setLogoHidden(true)//隐藏logo图片
                .setSloganHidden(true)

                //号码栏
                .setNumberColor(0xFF333333)
                .setNumberSize(24)
                .setNumFieldOffsetY(142)

                //登录按钮
                .setLogBtnText("本机号码一键登录")//登录按钮文字
                .setLogBtnTextColor(APP.getResources().getColor(R.color.verify_login_btn_font_color))//登录按钮文字颜色
                .setLogBtnTextSize(15)//登录按钮字体大小
                .setLogBtnHeight(44)//登录按钮高度
                .setLogBtnMarginLeftAndRight(20)//登录按钮左右边距
                .setLogBtnOffsetY(205)//登录按钮离顶边高度
                .setLogBtnBackgroundPath("bg_login_btn")//登录按钮背景

                //切换按钮
                .setSwitchAccHidden(true)
                .setPrivacyState(agreementChecked)//条款预选状态

                //网页导航栏
                .setWebNavTextColor(0xFF333333)
                .setWebNavReturnImgPath("ic_nav_back_black")
                .setWebNavColor(Color.WHITE)

                //协议富文本
                .setPrivacyBefore("我已阅读并同意")
                .setPrivacyTextSize(11)
                .setProtocolGravity(Gravity.LEFT)
                .setProtocolLayoutGravity(Gravity.CENTER_VERTICAL)

                //运营商协议
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")

                //应用协议
                .setAppPrivacyOne("《用户协议》", "https://docs.example/agreement/user.html")
                .setAppPrivacyTwo("《隐私政策》", "https://docs.example/agreement/privacy.html")

                //协议字体颜色
                .setAppPrivacyColor(0x4D333333, 0x4D333333)
                .setUncheckedImgPath("ic_unallow_agreement2")
                .setCheckedImgPath("ic_allow_agreement2")
                .setPrivacyOffsetY(329)
                .setPrivacyMargin(20)
                //其它
                .setLogBtnToastHidden(true)//关闭提示文字
                .create();
        // The UI config must be set before getLoginToken opens the page, which startVerify does in
        // that order.
        verifyHelper.setAuthUIConfig(uiConfig);
    }

    /**
     * Order matters: the watcher is registered before the page opens so its first resume is seen,
     * the helper is created with the fresh listener, and configAuthPage needs that helper before
     * getLoginToken shows the page.
     */
    private void startVerify() {
        //注册Activity生命周期监听
        IreaderApplication.getInstance().registerActivityLifecycleCallbacks(authPageWatcher);
        // Success and failure share one handler because the code inside the result, not the
        // callback, decides the outcome.
        tokenListener = new UMTokenResultListener() {
            @Override
            public void onTokenSuccess(String result) {
                handleTokenResult(result);
            }

            @Override
            public void onTokenFailed(String result) {
                handleTokenResult(result);
            }
        };

        verifyHelper = createVerifyHelper(context, tokenListener);
        //配置授权页
        configAuthPage();

        //唤起授权登录页，5s内获取token
        verifyHelper.getLoginToken(context, 5000);
        // Click codes carry a JSON string with an isChecked flag for the button and checkbox
        // events, read with fastjson.
        verifyHelper.setUIClickListener(new UMAuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonObjectStr) {
                LOG.I(UMENG_VERIFY_TAG, "onClick：,code:" + code + ",jsonObjectStr:" + jsonObjectStr);
                // The config hides the SDK's own login-button toast, so this branch shows the
                // app's agreement tip when the box is unchecked.
                if ("700002".equals(code)) {//登录按钮点击回调
                    JSONObject jsonObject = JSON.parseObject(jsonObjectStr);
                    boolean isChecked = jsonObject.getBooleanValue("isChecked");
                    if (!isChecked) {
                        APP.showToast(R.string.user_login_disallow_agreement_tips);
                    }
                } else if ("700001".equals(code)) {//切换登录方式
                    // Unlike the custom other-number button, this branch does not call
                    // onLoginFallback, so the helper's page is not quit from here.
                    if (callback != null) {
                        callback.onSwitchLogin(LoginType.Phone, agreementChecked);
                    }
                    reportPhoneLoginClick("其他手机号登陆");
                } else if ("700003".equals(code)) {//协议选择按钮
                    JSONObject jsonObject = JSON.parseObject(jsonObjectStr);
                    // Keeps the manager in step with the SDK checkbox so startLogin's gate and
                    // later onSwitchLogin calls see the page's state.
                    agreementChecked = jsonObject.getBooleanValue("isChecked");
                    reportAgreementClick("勾选隐私协议", agreementChecked);
                }
            }
        });
    }

    /**
     * Builds a full-size overlay for the content area holding the other-number button, the row of
     * other login methods and, when the last login was one-key, a tag near the login button.
     */
    private View createMultiPlatformView() {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        TextView mOtherLoginBtn = new TextView(context);
        mOtherLoginBtn.setText("其他手机号登录");
        mOtherLoginBtn.setTextColor(0xFF333333);
        mOtherLoginBtn.setTextSize(15);
        mOtherLoginBtn.setGravity(Gravity.CENTER);
        mOtherLoginBtn.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(22), 0xFFF5F5F5));
        mOtherLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A 200 ms quick-click guard keeps a double tap from releasing and switching
                // twice.
                if (Util.inQuickClick(200)) {
                    return;
                }
                // Released before the listener is told, so the SDK page is quit before the phone
                // page takes over.
                onLoginFallback();
                reportPhoneLoginClick("其他手机号登陆");
                if (callback != null) {
                    callback.onSwitchLogin(LoginType.Phone, agreementChecked);
                }
            }
        });
        RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel2(44));
        rp1.topMargin = Util.dipToPixel2(267);
        rp1.leftMargin = rp1.rightMargin = Util.dipToPixel2(20);
        relativeLayout.addView(mOtherLoginBtn, rp1);

        MultiPlatformLogin multiPlatformLogin = new MultiPlatformLogin(context);
        // Marked as the phone method so the row offers the other methods; each click still goes
        // through startLogin and its agreement gate.
        multiPlatformLogin.setCurrentLoginType(LoginType.Phone);
        multiPlatformLogin.setOnLoginTypeClickListener(new OnLoginTypeClickListener() {
            @Override
            public void onLoginTypeClick(LoginType loginType) {
                LOG.I(UMENG_VERIFY_TAG, "登录方式：" + loginType);
                if (Util.inQuickClick(200)) {
                    return;
                }
                startLogin(loginType);
            }
        });
        RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rp2.bottomMargin = Util.dipToPixel2(40);
        multiPlatformLogin.setLayoutParams(rp2);
        relativeLayout.addView(multiPlatformLogin, rp2);

        // The tag is shown only when the saved last login type is the one-key method, which
        // finishLogin stores.
        if (LastLoginHelper.getLastLoginType() == LoginType.UMVerifyLogin) {
            View tagView = createLastLoginTag(context, R.drawable.bg_last_login_down);
            RelativeLayout.LayoutParams rp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rp3.topMargin = Util.dipToPixel2(184);
            rp3.rightMargin = Util.dipToPixel2(67);
            relativeLayout.addView(tagView, rp3);
        }
        return relativeLayout;
    }

    /**
     * Above 0 reward coins selects the alternate colour; this and the three helpers below switch
     * on the same field so the page stays one style.
     */
    private int getStatusBarColor() {
        if (newUserRedEnvelopeCoin > 0) {
            return context.getResources().getColor(R.color.verify_login_statusbar_bg2);
        } else {
            return context.getResources().getColor(R.color.verify_login_statusbar_bg);
        }
    }

    /**
     * A new model is built on each login call with this manager's three listeners, so results of
     * older models are not reused.
     */
    private void initLoginModel() {
        loginModel = new LoginModel(context);
        loginModel.setLoginCallback(loginCallback);
        loginModel.setLoginModelListener(loginModelListener);
        loginModel.setLoginErrorListener(loginErrorListener);
    }

    private int getTitleBarBg() {
        if (newUserRedEnvelopeCoin > 0) {
            return R.drawable.bg_title_bar_login2;
        } else {
            return R.drawable.bg_title_bar_login;
        }
    }

    /**
     * Uses the current loginType name, so finishLogin calls it before release() nulls loginType;
     * any JSON or tracking exception is dropped.
     */
    private void reportToastEvent(String errorMassage, boolean loginSuccess) {
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            jsonObject.put("source_detail", sourceDetail);
            jsonObject.put("block", "toast");
            jsonObject.put("content", getLoginTypeName(loginType));
            jsonObject.put("result", loginSuccess ? "success" : "fail");
            jsonObject.put("err_msg", errorMassage);
            SensorsDataHelper.trackEvent2("popup_Toast", jsonObject);
            if (PluginRely.isDebuggable()) {
                LOG.D("login_event", "登录结果:  " + jsonObject.toString());
            }
        } catch (Exception ignored) {
        }
    }

    private int getContentTopBg() {
        if (newUserRedEnvelopeCoin > 0) {
            return R.drawable.bg_content_top_login2;
        } else {
            return R.drawable.bg_content_top_login;
        }
    }


    /**
     * Returns the eagerly created instance; there is no lazy creation or locking.
     */
    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    private String getCloseIconPath() {
        if (newUserRedEnvelopeCoin > 0) {
            return "login_close_white";
        } else {
            return "login_close";
        }
    }

    /**
     * Text is placed below the background image by its id, at a 38.33 dp top margin.
     */
    private View createContentView() {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        ImageView bgImage = new ImageView(context);
        bgImage.setId(R.id.image);
        bgImage.setImageResource(getContentTopBg());
        bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
        bgImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        relativeLayout.addView(bgImage);
        TextView mContentView = new TextView(context);
        mContentView.setText("登录账号解锁更多功能");
        mContentView.setTextColor(0xFF333333);
        mContentView.setTextSize(15);
        mContentView.setId(R.id.content_view);
        RelativeLayout.LayoutParams mContentViewLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mContentViewLP.addRule(RelativeLayout.BELOW, R.id.image);
        mContentViewLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mContentViewLP.topMargin = Util.dipToPixel2(38.33f);
        mContentView.setLayoutParams(mContentViewLP);
        relativeLayout.addView(mContentView);

        return relativeLayout;
    }

    /**
     * An empty layout whose only role is the background chosen by getTitleBarBg.
     */
    private View createTitleBarView() {
        //创建标题
        RelativeLayout title = new RelativeLayout(context);
        title.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        title.setBackgroundResource(getTitleBarBg());
        return title;
    }


    /**
     * Public and static so other pages can show the same tag; the caller chooses the background,
     * such as the down-pointing one used here.
     */
    public static View createLastLoginTag(Context context, int bgRes) {
        TextView mLastLoginType = new TextView(context);
        mLastLoginType.setText("上次使用");
        mLastLoginType.setGravity(Gravity.CENTER);
        mLastLoginType.setTextColor(0xffffffff);
        mLastLoginType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9.33f);
        mLastLoginType.setBackgroundResource(bgRes);
        return mLastLoginType;
    }

    /**
     * Pre-fetches for the one-key page with the application context and a throwaway helper,
     * returning at once before SDK init, after one success, while a call is in flight or after
     * five attempts.
     */
    public static void accelerateLoginPage() {
        if (!UmengHelper.isInitialized()) {
            if (PluginRely.isDebuggable()) {
                LOG.I(UMENG_VERIFY_TAG, "accelerateSuccess:调用正式初始化函数UMConfigure.init()之前，不调用UMVerifyHelper接口类的任何 API方法");
            }
            return;
        }
        if (accelerateSuccess || accelerating || accelerateCount >= MAX_ACCELERATE_COUNT) {
            return;
        }
        UMTokenResultListener tokenListener = new UMTokenResultListener() {
            @Override
            public void onTokenSuccess(String result) {

            }

            @Override
            public void onTokenFailed(String result) {
            }
        };
        UMVerifyHelper verifyHelper = createVerifyHelper(APP.getAppContext(), tokenListener);
        // Both flags are set before the async call so a second call made before its result sees
        // accelerating and returns.
        accelerating = true;
        accelerateCount++;
        verifyHelper.accelerateLoginPage(3000, new UMPreLoginResultListener() {
            @Override
            public void onTokenSuccess(String vendor) {
                // Success stops all later calls; a failure only clears accelerating, so retries go
                // on until the count reaches five.
                accelerateSuccess = true;
                accelerating = false;
            }

            @Override
            public void onTokenFailed(String vendor, String result) {
                accelerateSuccess = false;
                accelerating = false;
            }
        });
    }

    /**
     * Returns without reporting while context is null, before login() sets it or after release().
     */
    public void reportOneKeyFailEvent(String errorMassage) {
        if (context == null) {
            return;
        }
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            jsonObject.put("source_detail", sourceDetail);
            jsonObject.put("block", "Item");
            jsonObject.put("position", "登录页");
            jsonObject.put("content", "一键登录失败跳至手机号登录");
            jsonObject.put("err_msg", errorMassage);
            SensorsDataHelper.trackEvent2("get_Item", jsonObject);
            if (PluginRely.isDebuggable()) {
                LOG.D("login_event", "一键登录失败跳至手机号登录:  " + jsonObject.toString());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Steps run in a set order: the last login type is saved and reported while loginType is still
     * set, loading is hidden before release() quits the page, and the type is copied before
     * release() nulls it.
     */
    public void finishLogin(boolean loginSuccess) {
        if (loginType != null) {
            LastLoginHelper.saveLastLoginType(loginType.getValue());
        }
        reportToastEvent("", loginSuccess);
        hideLoading();
        LoginType finishedLoginType = loginType;
        release();
        if (callback != null) {
            callback.onLoginFinished(finishedLoginType, loginSuccess);
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The delay comes from AccountHelper for the given result; needFinishAnimation is
                // true only when it is 0, for example a 0 delay posts the broadcast at once with
                // the flag set.
                int loginFinishDelayTime = AccountHelper.getLoginFinishDelay(loginSuccess);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("MSG_NOTIFIY_LOGIN_FINISH");
                        intent.putExtra("loginSuccess", loginSuccess);
                        intent.putExtra("needFinishAnimation", loginFinishDelayTime == 0);
                        // Sent as an ordered broadcast through ActionManager, after the listener's
                        // onLoginFinished has already run.
                        ActionManager.sendOrderedBroadcast(intent);
                    }
                }, loginFinishDelayTime);
            }
        });
    }

    public void setAgreementChecked(boolean agreementChecked) {
        this.agreementChecked = agreementChecked;
    }

    public void setCallback(LoginActionListener callback) {
        this.callback = callback;
    }

    /**
     * Reads the nested launcher bundle; missing keys give null strings and -1 coins. When either
     * bundle is null the fields keep values from an earlier call, so call this before login() for
     * the page style and analytics to match.
     */
    public void parseLaunchParams(Bundle bundle) {
        if (null != bundle) {
            Bundle loginParams = bundle.getBundle("launcherExtraParam");
            if (null != loginParams) {
                loginFromSource = loginParams.getString("loginFromSource");
                sourceDetail = loginParams.getString("loginTriggerPosition");
                newUserRedEnvelopeCoin = loginParams.getFloat("newUser_red_envelope_month_coin", -1);
                if (PluginRely.isDebuggable()) {
                    LOG.D("login_event", "一键登录传递的 source_detail: " + sourceDetail + "--提现金额是：" + newUserRedEnvelopeCoin);
                }
            }
        }
    }

    /**
     * When the SDK is initialised, the context is stored, a fresh model is built and the page is
     * started; otherwise the listener is sent to phone login at once.
     */
    public void login(Context context) {
        //如果初始化失败，则跳转到其他登录页面
        if (UmengHelper.isInitialized()) {
            this.context = context;
            initLoginModel();
            startVerify();
        } else {
            //如果没有初始化成功，打印提示方便排查问题
            if (PluginRely.isDebuggable()) {
                LOG.I(UMENG_VERIFY_TAG, "login:调用正式初始化函数UMConfigure.init()之前，不调用UMVerifyHelper接口类的任何 API方法");
            }
            // Context is not assigned on this branch, so this event is only sent if an earlier
            // attempt left one set.
            reportOneKeyFailEvent("未初始化友盟");
            onLoginFallback();
            if (callback != null) {
                callback.onSwitchLogin(LoginType.Phone, agreementChecked);
            }
        }
    }

    public boolean isAgreementChecked() {
        return agreementChecked;
    }

    /**
     * Does nothing before the first startVerify; after release() the helper reference is kept, so
     * this still reaches the last helper.
     */
    public void hideLoading() {
        if (verifyHelper != null) {
            verifyHelper.hideLoginLoading();
        }
    }

    /**
     * Hides loading before release() quits the page, matching the order used in finishLogin.
     */
    public void onLoginFallback() {
        hideLoading();
        release();
    }

    public void reportPhoneLoginClick(String clickName) {
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            jsonObject.put("block", "Item");
            jsonObject.put("position", "本机号码一键登录");
            jsonObject.put("button", clickName);
            jsonObject.put("source_detail", sourceDetail);
            SensorsDataHelper.trackEvent2("click_Item", jsonObject);
            if (PluginRely.isDebuggable()) {
                LOG.D("login_event", "点击布点: " + jsonObject.toString());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears per-attempt state but keeps verifyHelper, agreementChecked and the launch-param
     * fields; calling it twice unregisters and quits again.
     */
    public void release() {
        IreaderApplication.getInstance().unregisterActivityLifecycleCallbacks(authPageWatcher);
        context = null;
        token = null;
        loginType = null;
        if (verifyHelper != null) {
            verifyHelper.quitLoginPage();
        }
    }

    /**
     * 页面曝光埋点
     */
    public void reportPageExpose() {
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            jsonObject.put("block", "page");
            jsonObject.put("position", "访问登录页");
            jsonObject.put("content", "本机号码一键登录");
            jsonObject.put("source_detail", sourceDetail);
            SensorsDataHelper.trackEvent2("enter_Page", jsonObject);
            if (PluginRely.isDebuggable()) {
                LOG.D("login_event", "登录页曝光布点: " + jsonObject.toString());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns null for null and for types not listed, and the value goes straight into the
     * analytics content and button fields.
     */
    public String getLoginTypeName(LoginType loginType) {
        if (loginType == null) {
            return null;
        }
        switch (loginType) {
            case ThirdPlatformQQ:
                return "QQ登录";
            case ThirdPlatformWeixin:
                return "微信登录";
            case Phone:
            case PlatformPhone:
                return "手机号登录";
            case TikTok:
                return "抖音登录";
            case UMVerifyLogin:
                return "本机号码一键登录";
            default:
                return null;
        }
    }

    public void reportAgreementClick(String clickName, boolean agreementChecked) {
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            jsonObject.put("block", "Item");
            jsonObject.put("position", "本机号码一键登录");
            jsonObject.put("button", clickName);
            // The checkbox state is sent as 1 or 0 rather than as a boolean.
            jsonObject.put("content_number", agreementChecked ? 1 : 0);
            jsonObject.put("source_detail", sourceDetail);
            SensorsDataHelper.trackEvent2("click_Item", jsonObject);
            if (PluginRely.isDebuggable()) {
                LOG.D("login_event", "点击是否同意隐私协议布点: " + jsonObject.toString());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Detects the SDK auth activity by its class name and reports one page exposure per showing.
     */
    private class LoginAuthPageWatcher implements Application.ActivityLifecycleCallbacks {

        /**
         * Set on the first resume of the auth activity and cleared on its pause, so repeated
         * resumes without a pause report once.
         */
        private boolean authPageShown;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity != null && activity.getClass() != null && activity.getClass().getName() != null
                    && activity.getClass().getName().equals("com.mobile.auth.gatewayauth.LoginAuthActivity")) {
                if (!authPageShown) {
                    authPageShown = true;
                    if (PluginRely.isDebuggable()) {
                        LOG.D("login_event", "一键登录页触发曝光");
                    }
                    reportPageExpose();
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity != null && activity.getClass() != null && activity.getClass().getName() != null
                    && activity.getClass().getName().equals("com.mobile.auth.gatewayauth.LoginAuthActivity")) {
                // After a pause, the next resume of the auth page counts as a new exposure.
                authPageShown = false;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    /**
     * Implemented by the hosting page to react to the three ways a one-key attempt ends.
     */
    public interface LoginActionListener {

        /**
         * Carries the current agreement state so the phone login page can keep the checkbox.
         */
        void onSwitchLogin(LoginType loginType, boolean agreementChecked);

        /**
         * Called only when the SDK reports that the user cancelled the auth page.
         */
        void onLoginCanceled(LoginType loginType);

        /**
         * Receives the login type copied before release(), which can be null if no method passed
         * startLogin.
         */
        void onLoginFinished(LoginType loginType, boolean loginResult);
    }
}
