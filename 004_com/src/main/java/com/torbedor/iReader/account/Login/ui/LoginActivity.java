/*
 * Runs the login screen: a full-screen container hosts a LoginFragment, configured from the launch
 * Intent's extras, and the activity waits for the login outcome. That outcome arrives either
 * through a high-priority receiver for "MSG_NOTIFIY_LOGIN_FINISH", whose LoginListener callbacks
 * go to finishLogin, or through the third-party auth listener, which shows the fragment on success
 * and closes the screen on failure or cancel. finishLogin builds the activity result from the
 * launcher type, tells the book cover manager when the account changed, and closes the screen. It
 * then broadcasts "action_login" with the outcome and feeKey, and records a "launchLogin.Result"
 * event.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.collection.ArrayMap;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.dj.muxiang.R;
import com.dj.muxiang.fee.ClubFeeHelper;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.torbedor.iReader.Entrance.CloudEntrance;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareCallback;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.LauncherForType;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.BookCoverManager;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.thirdAuthor.ThirdAuthManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.LoginFragment;
import com.torbedor.iReader.ui.fragment.base.FragmentContainerView;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class LoginActivity extends ActivityBase implements LoginBroadReceiver.LoginListener {
    public static final String DATA_KEY = "data";
    public static final String TAB_KEY = "tab";
    public static final String CHANNEL_KEY = "channelKey";
    public static final String LOGIN_TRIGGER_POSITION = "loginTriggerPosition";
    /**
     * Result code used when a launch of type ORDER ends without login; 2 differs from RESULT_OK
     * (-1) and RESULT_CANCELED (0), so callers can tell the two kinds of exit apart.
     */
    public static final int RESULT_ORDER = 2;
    public static final String LOG_RET_KEY = "log_ret";
    public static final String IS_CHECKED_AGREEMENT = "isCheckedAgreement";
    public static final String LOGIN_FROM_SOURCE = "loginFromSource";
    public static final String LOGIN_REWARD = "login_reward";
    public static final String LOGIN_USER_NAME = "LoginUserName";
    public static final String NEW_USER_ENVELOPE_COIN = "newUser_red_envelope_coin";
    public static final String LOGIN_REWARD_MONTH = "login_reward_month";
    public static final String NEW_USER_ENVELOPE_MONTH_COIN = "newUser_red_envelope_month_coin";
    public static final String NEW_USER_ENVELOPE_COIN_TYPE = "newUser_red_envelope_coin_type";
    public static final String WELFARE_LOGIN_PARAMS = "welfare_login_params";
    private static final String TAG = LoginActivity.class.getSimpleName();
    /** 启动登录需要的类型 */
    public static final String LAUNCHER_FOR = "LauncherFor";
    /** 启动登录需要的参数类型 */
    public static final String LAUNCHER_EXTRA_PARAM = "launcherExtraParam";
    public static final String LOGIN_PHONE_NUM = "LoginPhoneNum";

    public static final String LAUNCHER_BY = "LauncherBy";
    private FrameLayout fragmentContainer;
    private LoginBroadReceiver loginReceiver;
    /**
     * Created with the activity; it keeps only a weak reference, so the auth manager singleton
     * holding it does not keep a closed activity alive.
     */
    private ThirdAuthManager.ThirdAuthListener loginListener = new LoginStateListener(this);
    private LoginFragment loginFragment;
    private LauncherByType launcherBy;
    private String launchData;
    /**
     * Account name captured in onCreate, before any login, so finishLogin can detect that a
     * different account signed in.
     */
    private String userName;
    private LauncherForType launcherFor;
    private String feeKey;
    private String tab;
    private String channelKey;
    /**
     * One-shot guard that keeps the login fragment from being started twice.
     */
    private boolean loginStarted;
    /**
     * Outcome stored by finishLogin; the finish() override reads it, and it stays false when
     * finish() is reached by any other path.
     */
    private boolean isLogin;

    /**
     * Styles the system bars with the status bar hidden; any exception from the bar library is
     * swallowed, so the screen still opens unstyled.
     */
    private void initImmersionBar() {
        try {
            ImmersionBar.with(this)
                    .fullScreen(false)
                    .statusBarDarkFont(true)
                    .navigationBarColorInt(0x00000000)
                    .navigationBarDarkIcon(true)
                    .hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
                    .init();
        } catch (Exception e) {
        }
    }

    private void showLoginFragment() {
        startLoginFragment(false);
    }

    /**
     * Passes the launch extras to the auth manager and attaches this screen's listener before
     * startLogin, so the success, failure and cancel callbacks come back to LoginStateListener.
     */
    private void initLoginManager() {
        ThirdAuthManager.getInstance().init(getIntent().getExtras());
        ThirdAuthManager.getInstance().setListener(loginListener);
        ThirdAuthManager.getInstance().startLogin(APP.getAppContext());
    }

    /**
     * Builds the fragment from the launch extras plus the agreement flag; when there are no
     * extras, a fresh Bundle is used so the flag can still be passed.
     */
    private void startLoginFragment(boolean agreementChecked) {
        if (loginStarted) {
            return;
        }
        // Set before any work, so a second call, such as an auth success after onCreate has
        // already shown the fragment, returns at the check above.
        loginStarted = true;
        Bundle data = getIntent().getExtras();
        if (data == null) {
            data = new Bundle();
        }
        data.putBoolean(IS_CHECKED_AGREEMENT, agreementChecked);
        loginFragment = LoginFragment.newInstance(data);
        getCoverFragmentManager().startFragment(loginFragment, fragmentContainer);
    }

    /**
     * Closes the login flow with the given outcome; the animated flag from the two listener
     * callbacks takes no part in the steps below.
     */
    private void finishLogin(boolean isLogin, boolean animated) {
        try {
            // Asks the receiver to stop the current broadcast; a failure is only printed, so the
            // screen still finishes.
            loginReceiver.abortBroadcastImp();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isLogin) {
            // A Cloud launch opens the cloud screen and sets no result; every other successful
            // launch returns RESULT_OK with the launcher type, the data string, and tab and
            // channelKey only when they are non-empty.
            if (launcherBy == LauncherByType.Cloud) {
                CloudEntrance.openCloud(this);
            } else {
                if (launcherBy == LauncherByType.SwitchUser) {
                    APP.setSwitchUser(true);
                }
                Intent aData = new Intent();
                aData.putExtra(LAUNCHER_BY, launcherBy);
                aData.putExtra(DATA_KEY, launchData);
                if (!TextUtils.isEmpty(tab)) {
                    aData.putExtra(TAB_KEY, tab);
                }
                if (!TextUtils.isEmpty(channelKey)) {
                    aData.putExtra(CHANNEL_KEY, channelKey);
                }
                setResult(RESULT_OK, aData);
            }
            // A null starting name counts as a change, so signing in from a logged-out state also
            // calls onUserChanged.
            if (userName == null || !userName.equals(Account.getInstance().getUserName())) {//用户切换了账号
                BookCoverManager.getInstance().onUserChanged(launcherBy);
            }
        } else {
            // A failed login returns RESULT_ORDER for ORDER launches and RESULT_CANCELED for all
            // others.
            if (launcherBy == LauncherByType.ORDER) {
                setResult(RESULT_ORDER);
            } else {
                setResult(RESULT_CANCELED);
            }
        }
        if (Share.getInstance().getmBase() != null && Share.getInstance().getmBase() instanceof ShareCallback) {
            ((ShareCallback) Share.getInstance().getmBase()).onRelease();
        }
        this.isLogin = isLogin;
        // Calls the parent's finish directly, so the override below does not run; the transition
        // and the "action_login" broadcast are therefore sent here.
        super.finish();
        Util.overridePendingTransition(LoginActivity.this, 0, R.anim.push_right_out);
        Intent inn = new Intent("action_login");
        inn.putExtra("isLogin", isLogin);
        inn.putExtra("feeKey", feeKey);
        sendBroadcast(inn);
        ArrayMap<String, String> map = new ArrayMap<>();
        // "tg" is "1" for a successful login and "0" otherwise.
        map.put("tg", isLogin ? "1" : "0");
        BEvent.event("launchLogin.Result", map);
    }

    @Override
    public void finish() {
        // Reached when the screen closes by any path other than finishLogin, such as the auth
        // listener or the back button; the pending fee bundle is cleared only when isLogin is
        // true, and the broadcast again carries isLogin and feeKey.
        super.finish();
        if (isLogin) {
            ClubFeeHelper.getInstance().clearPendingBundle();
        }
        Intent inn = new Intent("action_login");
        inn.putExtra("isLogin", isLogin);
        inn.putExtra("feeKey", feeKey);
        sendBroadcast(inn);
        overridePendingTransition(0, 0); //注销系统动画
    }

    @Override
    public void onLoginFinishedAnimated(boolean isLogin) {
        finishLogin(isLogin, true);
    }

    @Override
    public void onLoginFinished(boolean isLogin) {
        finishLogin(isLogin, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.account.Login.ui.LoginActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        initImmersionBar();
        fragmentContainer = new FragmentContainerView(this);
        fragmentContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(fragmentContainer);
        // Without any extras, launchData, launcherBy, feeKey, tab and channelKey all stay null;
        // when extras exist, a missing launcher type defaults to Unknow and a missing target type
        // to LOGIN.
        final Bundle aData = getIntent().getExtras();
        if (aData != null) {
            launchData = aData.getString(DATA_KEY);
            Serializable launcher = aData.getSerializable(LAUNCHER_BY);
            Serializable launcherForType = aData.getSerializable(LAUNCHER_FOR);
            launcherBy = launcher == null ? LauncherByType.Unknow : (LauncherByType) launcher;
            launcherFor = launcherForType == null ? LauncherForType.LOGIN : (LauncherForType) launcherForType;
            feeKey = aData.getString("feeKey");
            // tab and channelKey come from the nested extra Bundle, not from the top-level extras.
            final Bundle param = aData.getBundle(LAUNCHER_EXTRA_PARAM);
            if (param != null) {
                tab = param.getString(TAB_KEY);
                channelKey = param.getString(CHANNEL_KEY);
            }
        }
        // Read before the fragment is shown, so it holds the account that was active before this
        // login.
        userName = Account.getInstance().getUserName();
        loginReceiver = new LoginBroadReceiver(this);
        IntentFilter filter = new IntentFilter("MSG_NOTIFIY_LOGIN_FINISH");
        // Maximum priority lets this receiver take the finish notice ahead of other receivers
        // registered for the same action.
        filter.setPriority(Integer.MAX_VALUE);
        ActionManager.registerBroadcastReceiver(loginReceiver, filter);
        // Shows the fragment at once, without agreement checked, so later auth success callbacks
        // hit the loginStarted guard.
        showLoginFragment();
        ActivityAgent.onTrace("com.torbedor.iReader.account.Login.ui.LoginActivity", "onCreate", false);
    }

    @Override
    protected void onDestroy() {
        // Releases the auth manager and unlinks the listener from both sides, so no auth callback
        // reaches this destroyed screen.
        super.onDestroy();
        ThirdAuthManager.getInstance().release();
        ActionManager.unregisterBroadcastReceiver(loginReceiver);
        ThirdAuthManager.getInstance().setListener(null);
        loginListener = null;
        tryDismissDialog();
    }

    @Override
    public void onNavigationClick(View v) {
        // The fragment handles back first; only when it does not consume the event does the
        // default navigation run and the cancelled flag get reset to false.
        if (loginFragment == null || !loginFragment.onBackPress()) {
            super.onNavigationClick(v);
            AccountHelper.setLoginCancelled(false);
        }
    }

    @Override
    protected boolean isEnableGuesture() {
        return false;
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.account.Login.ui.LoginActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.account.Login.ui.LoginActivity", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.account.Login.ui.LoginActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.account.Login.ui.LoginActivity", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.account.Login.ui.LoginActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.account.Login.ui.LoginActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.account.Login.ui.LoginActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

    private static class LoginStateListener implements ThirdAuthManager.ThirdAuthListener {

        private WeakReference<LoginActivity> activityRef = null;

        public LoginStateListener(LoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onLoginFailed(LoginType loginType, boolean isFailed) {
            // Each callback returns early once the activity has been collected or the reference is
            // cleared.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            activityRef.get().hideProgressDialog();
            activityRef.get().finish();
        }

        @Override
        public void onLoginSucceeded(LoginType loginType, boolean isSuccess) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            activityRef.get().hideProgressDialog();
            // Passes the auth manager's agreement state to the fragment; it has no effect if the
            // fragment was already started.
            activityRef.get().startLoginFragment(ThirdAuthManager.getInstance().isAgreementChecked());
        }

        @Override
        public void onLoginCancelled(LoginType loginType) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            activityRef.get().hideProgressDialog();
            activityRef.get().finish();
        }
    }
}
