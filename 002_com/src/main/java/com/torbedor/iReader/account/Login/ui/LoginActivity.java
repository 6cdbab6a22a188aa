/*
 * Runs a login screen whose flow is chosen in onCreate from the launch extras. A plain login hands
 * off to OneKeyLoginManager, and any other purpose starts the LoginFragment directly. The screen
 * closes either through finishLogin, reached from the LoginListener callbacks, or through finish,
 * reached from the weak one-key listener. finishLogin picks the result code from launcherBy and
 * success, may start a bookshelf sync, tells the current share of the outcome and logs a result
 * event. onDestroy undoes the receiver registration and the manager callback set up in onCreate
 * and initLoginManager.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.collection.ArrayMap;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.dj.qinxian.R;
import com.dj.qinxian.fee.ClubFeeHelper;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.torbedor.iReader.Entrance.CloudEntrance;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Share.LoginAwareShare;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.LauncherForType;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.thirdAuthor.OneKeyLoginManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.LoginFragment;
import com.torbedor.iReader.ui.fragment.base.FragmentContainerLayout;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * Hosts the LoginFragment. It learns the outcome either from the login-finish broadcast or from
 * the OneKeyLoginManager listener. It reports back to the caller through setResult and an
 * "action_login" broadcast that carries isLogin and feeKey.
 */
public class LoginActivity extends ActivityBase implements LoginBroadReceiver.LoginListener {


    /**
     * These are keys of the launch and result extras. The whole launch bundle is also passed on to
     * LoginFragment, so it sees the same keys.
     */
    public static final String    tabKey                              = "tab";
    public static final String    channelKey                          = "channelKey";
    public static final String    dataKey                             = "data";
    public static final int       resultOrderCode                     = 2;            //code 2  表示返回订购页面
    public static final String    loginRewardMonthKey                 = "login_reward_month";
    public static final String    newUserRedEnvelopeMonthCoinKey      = "newUser_red_envelope_month_coin";
    public static final String    newUserRedEnvelopeCoinTypeKey       = "newUser_red_envelope_coin_type";
    public static final String    checkedAgreementKey                 = "isCheckedAgreement";
    public static final String    loginTriggerPositionKey             = "loginTriggerPosition";
    public static final String    loginFromSourceKey                  = "loginFromSource";
    public static final String    launcherExtraParamKey               = "launcherExtraParam";
    public static final String    loginUserNameKey                    = "LoginUserName";
    public static final String    loginPhoneNumKey                    = "LoginPhoneNum";
    public static final String    loginRewardKey                      = "login_reward";
    public static final String    newUserRedEnvelopeCoinKey           = "newUser_red_envelope_coin";
    public static final String    launcherByKey                       = "LauncherBy";//启动来源LauncherByType
    public static final String    launcherForKey                      = "LauncherFor";//启动目的地LauncherForType
    private static final String   TAG                                 = "LoginActivity";
    private LoginFragment         loginFragment;

    private LoginBroadReceiver    broadReceiver;
    private FrameLayout           container;
    private LauncherByType        launcherBy;
    private LauncherForType       launcherFor;
    private String                data;
    private String                feeKey;
    private String                tab;
    private String                channel;
    /**
     * Only finishLogin sets this. finish() reports whatever value it holds at that moment, which
     * is false until finishLogin has run.
     */
    private boolean               loginSucceeded;
    /**
     * Account name when the screen opened, compared in finishLogin to tell whether a different
     * account is now signed in.
     */
    private String                userName;
    /**
     * Guards showLoginFragment so the fragment is started at most once per activity.
     */
    private boolean               fragmentShown;
    /**
     * The OneKeyLoginManager singleton holds only this weak wrapper, so it never keeps the activity
     * alive. onDestroy also clears the listener.
     */
    private OneKeyLoginManager.LoginActionListener eventListener       = new WeakLoginListener(this);

    @Override
    protected boolean isEnableGuesture() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.account.Login.ui.LoginActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        setupImmersionBar();

        container = new FragmentContainerLayout(this);
        // -1 is MATCH_PARENT, so the fragment container fills the window.
        container.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        setContentView(container);
        // With no extras at all, launcherBy and launcherFor stay null. showInitialFragment treats
        // a null launcherFor as a plain login, and finishLogin then matches none of its launcherBy
        // cases.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            data = bundle.getString(dataKey);
            Serializable from = bundle.getSerializable(launcherByKey);
            Serializable launchFor = bundle.getSerializable(launcherForKey);

            // Missing values fall back to Unknow and LOGIN. A present value of another type would
            // fail the cast.
            launcherBy = from == null ? LauncherByType.Unknow : (LauncherByType) from;
            launcherFor = launchFor == null ? LauncherForType.LOGIN : (LauncherForType) launchFor;
            feeKey = bundle.getString("feeKey");

            // tab and channel come from a nested bundle and are only echoed back in the success
            // result.
            Bundle extra = bundle.getBundle(launcherExtraParamKey);
            if (extra != null) {
                tab = extra.getString(tabKey);
                channel = extra.getString(channelKey);
            }
        }
        userName = Account.getInstance().getUserName();
        broadReceiver = new LoginBroadReceiver(this);

        // The highest priority places this receiver first among the ordered receivers of the
        // login-finish action.
        IntentFilter intentFilter = new IntentFilter("MSG_NOTIFIY_LOGIN_FINISH");
        intentFilter.setPriority(Integer.MAX_VALUE);
        ActionManager.registerBroadcastReceiver(broadReceiver,intentFilter);
        // Must come after the extras are read, because the choice of flow depends on launcherFor.
        showInitialFragment();
        ActivityAgent.onTrace("com.torbedor.iReader.account.Login.ui.LoginActivity", "onCreate", false);
    }

    @Override
    public void finish() {
        // The weak listener and any other close land here. finishLogin calls super.finish()
        // instead, so on that path these steps do not run and only one broadcast goes out.
        super.finish();
        if (loginSucceeded) {
            ClubFeeHelper.getInstance().clearResumeBundle();
        }
        Intent intent = new Intent("action_login");
        intent.putExtra("isLogin", loginSucceeded);
        intent.putExtra("feeKey", feeKey);
        sendBroadcast(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes what onCreate and initLoginManager set up: the manager state, the receiver
        // registration and the callback.
        OneKeyLoginManager.getInstance().release();
        ActionManager.unregisterBroadcastReceiver(broadReceiver);
        OneKeyLoginManager.getInstance().setCallback(null);
        eventListener = null;
        tryDismissDialog();
    }

    @Override
    public void onNavigationClick(View view) {
        // The fragment gets the first chance to handle the tap. Only when it declines does the
        // screen close, and the login completes as failed.
        if (loginFragment != null && loginFragment.onBackPress()) {
            return;
        }
        super.onNavigationClick(view);
        AccountHelper.completeLogin(false);
    }

    @Override
    public void onLoginFinished(boolean success) {
        finishLogin(success, false);
    }

    @Override
    public void onLoginFinishedAnimated(boolean success) {
        finishLogin(success, true);
    }


    private void initLoginManager() {
        // Order matters: the launch parameters are parsed and the weak callback is installed
        // before login starts, so this attempt's outcome reaches the listener.
        OneKeyLoginManager.getInstance().parseLaunchParams(getIntent().getExtras());
        OneKeyLoginManager.getInstance().setCallback(eventListener);
        OneKeyLoginManager.getInstance().login(this);
    }

    /**
     * A plain login starts with the one-key login, which hands over to the login page when it is
     * not to be had; a phone login or a binding opens the page directly.
     */
    private void showInitialFragment() {
        if (launcherFor == null || launcherFor == LauncherForType.LOGIN) {
            initLoginManager();
        } else {
            showLoginFragment(false);
        }
    }

    private void finishLogin(boolean success, boolean noticed) {
        try {
            // Wrapped because the abort can throw. A failure is only logged, and the result is
            // still reported.
            broadReceiver.abortBroadcastImp();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (success) {
            // A Cloud launch opens the cloud entrance and sets no result here, so the caller gets
            // the default RESULT_CANCELED code.
            if (launcherBy == LauncherByType.Cloud) {
                CloudEntrance.launch(this);
            } else {
                if (launcherBy == LauncherByType.SwitchUser) {
                    APP.setSwitchUser(true);
                }
                Intent data = new Intent();
                data.putExtra(launcherByKey, launcherBy);
                data.putExtra(dataKey, this.data);
                // An empty or null tab or channel is left out of the result rather than sent as an
                // empty value.
                if(!TextUtils.isEmpty(tab)){
                    data.putExtra(tabKey, tab);
                }
                if(!TextUtils.isEmpty(channel)){
                    data.putExtra(channelKey, channel);
                }
                setResult(RESULT_OK, data);
            }

            // The sync runs when the account differs from the one at open, for example "a" before
            // and "b" after, or no name before. The same name on both sides skips it.
            if (userName == null || !userName.equals(Account.getInstance().getUserName())) {
                BookshelfSyncManager.getInstance().onLaunch(launcherBy);
            }
        } else if (launcherBy == LauncherByType.ORDER) {
            setResult(resultOrderCode);
        } else {
            setResult(RESULT_CANCELED);
        }

        // Only a share that implements LoginAwareShare is told that the login ended.
        if (Share.getInstance().getmBase() != null && Share.getInstance().getmBase() instanceof LoginAwareShare) {
            ((LoginAwareShare) Share.getInstance().getmBase()).onLoginFinish();
        }

        // Stored before the broadcast below reads it.
        loginSucceeded = success;
        AccountHelper.completeLogin(success);
        // This bypasses this class's finish(), so the broadcast below is the only one on this
        // path. The exit uses a right slide-out instead of no animation.
        super.finish();
        Util.overridePendingTransition(this, 0, R.anim.push_right_out);

        Intent data = new Intent("action_login");
        data.putExtra("isLogin", loginSucceeded);
        data.putExtra("feeKey", feeKey);
        sendBroadcast(data);
        ArrayMap<String, String> params = new ArrayMap<>();
        // The result event records "1" for success and "0" for failure.
        params.put("tg", success ? "1" : "0");
        BEvent.event("launchLogin.Result", params);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.account.Login.ui.LoginActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Repeated calls, such as a second onSwitchLogin, return at once. The launch extras, or an
     * empty bundle if there are none, go to the fragment with the agreement flag added.
     */
    private void showLoginFragment(boolean isCheckedAgreement) {
        if (fragmentShown) {
            return;
        }
        fragmentShown = true;
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean(checkedAgreementKey, isCheckedAgreement);
        loginFragment = LoginFragment.newInstance(bundle);
        getCoverFragmentManager().startFragment(loginFragment, container);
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

    /**
     * Hides the status bar with dark icons and a transparent navigation bar. Any exception is
     * ignored so the screen still opens unstyled.
     */
    private void setupImmersionBar() {
        try {
            ImmersionBar.with(this)
                    .fullScreen(false)
                    .statusBarDarkFont(true)
                    .navigationBarColorInt(Color.TRANSPARENT)
                    .navigationBarDarkIcon(true)
                    .hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
                    .init();
        } catch (Exception e) {
        }
    }

    /**
     * Both end callbacks hide the progress dialog and close through finish(), while a switch opens
     * the login page. Every call does nothing once the activity has been collected.
     */
    private static class WeakLoginListener implements OneKeyLoginManager.LoginActionListener {
        private WeakReference<LoginActivity> activityRef = null;

        public WeakLoginListener(LoginActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void onLoginFinished(LoginType loginType, boolean bindPhone) {
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().hideProgressDialog();
                activityRef.get().finish();
            }
        }

        @Override
        public void onLoginCanceled(LoginType loginType) {
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().hideProgressDialog();
                activityRef.get().finish();
            }
        }

        @Override
        public void onSwitchLogin(LoginType loginType, boolean isCheckedAgreement) {
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().hideProgressDialog();
                // The agreement state is read from OneKeyLoginManager, not from the callback
                // argument.
                activityRef.get().showLoginFragment(OneKeyLoginManager.getInstance().isAgreementChecked());
            }
        }
    }
}
