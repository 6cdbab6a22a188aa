/*
 * One page serves several flows, picked by mode: the arguments' KEY_LOGIN_TYPE, replaced by
 * BundPhone when launched for LauncherForType.BIND_PHONE, and otherwise Phone. setMode shows and
 * hides the inputs for the current mode. Clicks go to a LoginModel built in onCreateView, and that
 * model's listener callbacks (code sent, login complete, set-password required, password reset,
 * errors, progress) drive the page. The password input's tag marks the second step of a
 * forgotten-password reset: onSetPasswordRequired sets it, and onPasswordReset and onBackPress
 * clear it. The resend countdown is a Runnable posted on the code button.
 */
package com.torbedor.iReader.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.account.LauncherForType;
import com.torbedor.iReader.account.Login.model.LastLoginHelper;
import com.torbedor.iReader.account.Login.model.LoginModel;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.account.Login.ui.LoginViewChangePwdByPwd;
import com.torbedor.iReader.account.Login.ui.MultiPlatformLogin;
import com.torbedor.iReader.account.Login.ui.OnChangePwdListener;
import com.torbedor.iReader.account.Login.ui.OnLoginTypeClickListener;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.io.Serializable;

/**
 * The login page that LoginActivity hosts: phone and SMS code (or password) login, the other ways
 * of login, and by its launch the forgotten-password reset, binding a phone or changing the
 * password. A finished login goes out as the ordered broadcast MSG_NOTIFIY_LOGIN_FINISH.
 */
public class LoginFragment extends BaseFragment implements LoginModel.LoginModelListener, LoginModel.LoginErrorListener {
    /** The extra that picks a flow other than login: LoginType.Forget, ChangePwd or BundPhone. */
    public static final String KEY_LOGIN_TYPE = "LoginType";

    /**
     * Made in onCreateView with this page as both listeners; every request below goes through it.
     */
    private LoginModel model;
    /**
     * Phone and TorbedorId are the two ways of login that switchModeView toggles; Forget,
     * BundPhone and ChangePwd are the sub-flows.
     */
    private LoginType mode = LoginType.Phone;
    /**
     * Read from the launcher extras; passed to the model with each login, and with each platform
     * login together with sourceDetail.
     */
    private String loginSource;
    private String sourceDetail;
    private EditText phoneInput;
    private EditText codeInput;
    private EditText passwordInput;
    private Button sendCodeButton;
    private TextView codeTip;
    private TextView titleView;
    private TextView switchModeView;
    private CheckBox agreementBox;
    private Button submitButton;
    /**
     * Seconds left before the code can be asked for again; countdownTick counts it down to 0.
     */
    private int countdown;
    /**
     * Each run shows the count and posts itself one second later. With countdown 3, the button
     * shows 3, 2, 1, and on the fourth run it reads "get code" again and is enabled.
     */
    private final Runnable countdownTick = new Runnable() {
        @Override
        public void run() {
            if (countdown > 0) {
                // The post-decrement shows the value before the decrement, so the last number
                // shown is 1, not 0.
                sendCodeButton.setText(getString(R.string.login_code_resend_after, countdown--));
                sendCodeButton.setEnabled(false);
                sendCodeButton.postDelayed(this, 1000);
            } else {
                sendCodeButton.setText(R.string.login_get_code);
                sendCodeButton.setEnabled(true);
            }
        }
    };

    public static LoginFragment newInstance(Bundle bundle) {
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login, container, false);
        titleView = root.findViewById(R.id.login_title);
        phoneInput = root.findViewById(R.id.login_phone);
        codeInput = root.findViewById(R.id.login_code);
        passwordInput = root.findViewById(R.id.login_password);
        sendCodeButton = root.findViewById(R.id.login_send_code);
        codeTip = root.findViewById(R.id.login_code_tip);
        agreementBox = root.findViewById(R.id.login_agreement);
        submitButton = root.findViewById(R.id.login_submit);
        switchModeView = root.findViewById(R.id.login_switch_mode);
        View forgetView = root.findViewById(R.id.login_forget);
        MultiPlatformLogin platforms = root.findViewById(R.id.login_platforms);
        LoginViewChangePwdByPwd changePwdView = root.findViewById(R.id.login_change_pwd);

        model = new LoginModel(getActivity());
        model.setLoginModelListener(this);
        model.setLoginErrorListener(this);

        // A missing argument bundle is read as empty, so every read below falls back to its
        // default: agreement unchecked, no source, mode Phone.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        agreementBox.setChecked(args.getBoolean(LoginActivity.checkedAgreementKey, false));
        Bundle extra = args.getBundle(LoginActivity.launcherExtraParamKey);
        if (extra != null) {
            loginSource = extra.getString(LoginActivity.loginFromSourceKey);
            sourceDetail = extra.getString(LoginActivity.loginTriggerPositionKey);
        }
        // A launch for BIND_PHONE wins over KEY_LOGIN_TYPE; a null value or anything that is not a
        // LoginType leaves mode at Phone.
        Serializable type = args.getSerializable(KEY_LOGIN_TYPE);
        if (args.getSerializable(LoginActivity.launcherForKey) == LauncherForType.BIND_PHONE) {
            type = LoginType.BundPhone;
        }
        if (type instanceof LoginType) {
            mode = (LoginType) type;
        }

        sendCodeButton.setOnClickListener(v -> sendCode());
        submitButton.setOnClickListener(v -> submit());
        // switchModeView is visible only in Phone or TorbedorId mode, so this toggle only ever
        // moves between those two.
        switchModeView.setOnClickListener(v -> setMode(mode == LoginType.TorbedorId ? LoginType.Phone : LoginType.TorbedorId));
        forgetView.setOnClickListener(v -> getCoverFragmentManager().startFragment(LoginForgetpwdFragment.newInstance()));
        platforms.setCurrentLoginType(LoginType.Phone);
        platforms.setOnLoginTypeClickListener(new OnLoginTypeClickListener() {
            @Override
            public void onLoginTypeClick(LoginType loginType) {
                loginByPlatform(loginType);
            }
        });
        changePwdView.setOnSubmitListener(new OnChangePwdListener() {
            @Override
            public void onSubmit(String oldPwd, String newPwd) {
                model.changePassword(oldPwd, newPwd);
            }
        });
        // Visibility of these three views is set once here, because setMode never touches them.
        // ChangePwd shows only the change-password view, and the platforms row appears only when
        // the page opens in Phone mode.
        root.findViewById(R.id.login_form).setVisibility(mode == LoginType.ChangePwd ? View.GONE : View.VISIBLE);
        changePwdView.setVisibility(mode == LoginType.ChangePwd ? View.VISIBLE : View.GONE);
        platforms.setVisibility(mode == LoginType.Phone ? View.VISIBLE : View.GONE);
        // setMode runs last, so the title, hints and buttons match the mode taken from the
        // arguments.
        setMode(mode);
        return root;
    }

    /** Shows the inputs of a flow. */
    private void setMode(LoginType newMode) {
        mode = newMode;
        // Every mode except TorbedorId logs in by phone and code.
        boolean byCode = mode != LoginType.TorbedorId;
        // setPassword is true only in Forget mode with the tag set. In that case the code input
        // and send button hide, and the password input shows with the new-password hint.
        boolean setPassword = mode == LoginType.Forget && passwordInput.getTag() != null;
        codeInput.setVisibility(byCode && !setPassword ? View.VISIBLE : View.GONE);
        sendCodeButton.setVisibility(byCode && !setPassword ? View.VISIBLE : View.GONE);
        passwordInput.setVisibility(!byCode || setPassword ? View.VISIBLE : View.GONE);
        phoneInput.setHint(byCode ? R.string.login_phone_hint : R.string.login_account_hint);
        passwordInput.setHint(setPassword ? R.string.login_new_password_hint : R.string.login_password_hint);
        switchModeView.setVisibility(mode == LoginType.Phone || mode == LoginType.TorbedorId ? View.VISIBLE : View.GONE);
        switchModeView.setText(byCode ? R.string.login_by_password : R.string.login_by_code);
        agreementBox.setVisibility(mode == LoginType.Phone || mode == LoginType.TorbedorId ? View.VISIBLE : View.GONE);
        int title = mode == LoginType.Forget ? R.string.login_forget_password
                : mode == LoginType.BundPhone ? R.string.login_bind_phone
                : mode == LoginType.ChangePwd ? R.string.login_change_password : R.string.login_title;
        titleView.setText(title);
        submitButton.setText(mode == LoginType.Phone || mode == LoginType.TorbedorId ? R.string.login : R.string.login_confirm);
    }

    private String text(EditText input) {
        return input.getText().toString().trim();
    }

    private boolean agreed() {
        // Only the two ways of login need the agreement box checked; the sub-flows always pass.
        boolean needed = mode == LoginType.Phone || mode == LoginType.TorbedorId;
        if (needed && !agreementBox.isChecked()) {
            APP.showToast(R.string.user_login_disallow_agreement_tips);
            return false;
        }
        return true;
    }

    private void sendCode() {
        if (TextUtils.isEmpty(text(phoneInput))) {
            APP.showToast(R.string.login_phone_hint);
            return;
        }
        // The model is put into its busy state before the request is sent.
        model.setState(LoginModel.STATE_BUSY);
        model.sendVerifyCode(text(phoneInput), 0, "");
    }

    private void submit() {
        if (!agreed()) {
            return;
        }
        // In the reset's second step only the new password is sent, since phone and code were
        // already accepted in the first step.
        if (mode == LoginType.Forget && passwordInput.getTag() != null) {
            model.resetPassword(text(passwordInput));
            return;
        }
        // TorbedorId takes the password and every other mode takes the code; the phone and that
        // value must both be non-empty, or a hint toast shows and nothing is sent.
        String secret = mode == LoginType.TorbedorId ? text(passwordInput) : text(codeInput);
        if (TextUtils.isEmpty(text(phoneInput)) || TextUtils.isEmpty(secret)) {
            APP.showToast(mode == LoginType.TorbedorId ? R.string.login_password_hint : R.string.login_code_hint);
            return;
        }
        model.login(mode, text(phoneInput), secret, "", loginSource);
    }

    private void loginByPlatform(LoginType loginType) {
        // Choosing phone only switches back to code login, so no agreement check is needed.
        if (loginType == LoginType.Phone) {
            setMode(LoginType.Phone);
            return;
        }
        if (!agreed()) {
            return;
        }
        // Any type other than QQ or Weixin is sent as "tiktok".
        String platform = loginType == LoginType.ThirdPlatformQQ ? "qq"
                : loginType == LoginType.ThirdPlatformWeixin ? "weixin" : "tiktok";
        model.loginByThirdPlatform(platform, loginSource, sourceDetail);
    }

    @Override
    public void onVerifyCodeSent(boolean success, int remains, int interval, String msg) {
        if (success) {
            codeTip.setText(getString(R.string.login_code_sent, remains));
        } else {
            APP.showToast(TextUtils.isEmpty(msg) ? APP.getString(R.string.tip_net_error) : msg);
        }
        // The countdown starts on success, or on a failure whose remains is 0 or more; with
        // interval 60 the button stays disabled for 60 seconds. Removing the pending tick first
        // stops two ticks from running at once.
        if (interval > 0 && (success || remains >= 0)) {
            sendCodeButton.removeCallbacks(countdownTick);
            countdown = interval;
            countdownTick.run();
        }
    }

    @Override
    public void onLoginComplete(boolean loginSuccess) {
        // The way of login is remembered for next time unless the flow only bound a phone, and
        // only when the model has a login type.
        if (model.getLoginType() != null && mode != LoginType.BundPhone) {
            LastLoginHelper.saveLastLoginType(model.getLoginType().getValue());
        }
        // Always sent as an ordered broadcast with needFinishAnimation true, whether the login
        // succeeded or not.
        Intent intent = new Intent("MSG_NOTIFIY_LOGIN_FINISH");
        intent.putExtra("loginSuccess", loginSuccess);
        intent.putExtra("needFinishAnimation", true);
        ActionManager.sendOrderedBroadcast(intent);
    }

    @Override
    public void onSetPasswordRequired(boolean isRetryAndSetPwd) {
        // The tag marks the reset's second step for setMode and submit; the field is cleared so
        // the new password starts empty.
        passwordInput.setTag(Boolean.TRUE);
        passwordInput.setText("");
        setMode(LoginType.Forget);
    }

    @Override
    public void showResult(boolean isPwdFetchFromServer, boolean success, String rsp) {
        if (success) {
            APP.showToast(R.string.login_password_changed);
            // Only in ChangePwd mode does a success also finish the flow, as a successful login.
            if (mode == LoginType.ChangePwd) {
                onLoginComplete(true);
            }
        }
    }

    @Override
    public void onPasswordReset(boolean isPwdFetchFromServer) {
        // After a reset the step marker is dropped, and the page moves to password login so the
        // new password can be used right away.
        passwordInput.setTag(null);
        passwordInput.setText("");
        setMode(LoginType.TorbedorId);
    }

    @Override
    public void onError(String errorType) {
        if (!TextUtils.isEmpty(errorType)) {
            APP.showToast(errorType);
        }
    }

    @Override
    public void showProgress(String msg) {
        // msg is ignored; the dialog always shows the same "dealing" text.
        showProgressDialog(APP.getString(R.string.dealing_tip));
    }

    @Override
    public void hideProgress() {
        hideProgressDialog();
    }

    /** Back in a sub-flow returns to the login; on the login itself the page closes. */
    @Override
    public boolean onBackPress() {
        // BundPhone, ChangePwd and plain Phone return false, leaving the back key to the host.
        if (mode == LoginType.Forget || mode == LoginType.TorbedorId) {
            passwordInput.setTag(null);
            setMode(LoginType.Phone);
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // The pending tick is removed so it cannot update the button after the view is gone.
        sendCodeButton.removeCallbacks(countdownTick);
        super.onDestroyView();
    }
}
