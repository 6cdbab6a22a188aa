/*
 * The presenter is created on attach only when none is set, and the view sends two requests to it:
 * a code for the trimmed phone, and a LoginType.Forget login with the phone and code. The public
 * show methods report the outcomes as toasts, or by clearing the code field so the user can type
 * it again.
 */
package com.torbedor.iReader.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dj.qinxian.R;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.LoginForgetpwdPresenter;

/**
 * The forgot-password page, opened over the login page by its "忘记密码": the phone gets an SMS
 * code, the phone and code are checked (LoginType.Forget), then LoginForgetpwdPresenter opens the
 * set-password page.
 */
public class LoginForgetpwdFragment extends BaseFragment<LoginForgetpwdPresenter> {
    private EditText phoneInput;
    private EditText codeInput;

    public static LoginForgetpwdFragment newInstance() {
        return new LoginForgetpwdFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a missing presenter is replaced, so attaching again keeps the presenter already set
        // and whatever it holds.
        if (mPresenter == null) {
            setPresenter(new LoginForgetpwdPresenter(this));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login_forgetpwd, container, false);
        phoneInput = root.findViewById(R.id.forgetpwd_phone);
        codeInput = root.findViewById(R.id.forgetpwd_code);
        // The extra arguments 0 and "" are the same ones LoginFragment.sendCode passes to its
        // model's sendVerifyCode.
        root.findViewById(R.id.forgetpwd_send_code).setOnClickListener(
                v -> mPresenter.requestVerifyCode(text(phoneInput), 0, ""));
        root.findViewById(R.id.forgetpwd_submit).setOnClickListener(
                v -> mPresenter.login(LoginType.Forget, text(phoneInput), text(codeInput)));
        return root;
    }

    /**
     * Trims the field's text, so " 138 " is sent as "138" and a field of spaces gives "".
     */
    private static String text(EditText input) {
        return input.getText().toString().trim();
    }

    public void showError(String message) {
        // A null or empty message shows no toast at all, rather than a blank one.
        if (!TextUtils.isEmpty(message)) {
            APP.showToast(message);
        }
    }

    /** The code was refused: it is asked again. */
    public void showLoginFailed() {
        // Only the code is cleared and focused; the phone stays as typed.
        codeInput.setText("");
        codeInput.requestFocus();
    }

    public void showResult(boolean isPwdFetchFromServer, boolean success, String rsp) {
        // On failure the server's text goes through showError, so an empty rsp shows nothing;
        // isPwdFetchFromServer is not read.
        if (success) {
            APP.showToast(R.string.login_password_changed);
        } else {
            showError(rsp);
        }
    }
}
