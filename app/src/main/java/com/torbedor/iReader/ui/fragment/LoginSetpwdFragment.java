/*
 * The account name is passed in the arguments and shown above the password field. Each view builds
 * its own LoginModel, and submit sends the trimmed password to resetPassword. A finished reset
 * sends the change-password broadcast and then closes the page; success and error texts appear as
 * toasts.
 */
package com.torbedor.iReader.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.account.Login.model.LoginModel;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The set-password page of the forgotten-password reset: the account's phone code was accepted,
 * the new password is sent with it. Once set, MSG_NOTIFIY_CHANGE_PWD_SUCCESSS closes the
 * forgot-password page below, and this page closes.
 */
public class LoginSetpwdFragment extends BaseFragment implements LoginModel.LoginModelListener, LoginModel.LoginErrorListener {
    /**
     * The argument key for the account name shown on the page; the name defaults to "" when
     * missing.
     */
    private static final String KEY_ACCOUNT = "account";

    public static LoginSetpwdFragment newInstance(String accountName, boolean isRetryAndSetPwd) {
        Bundle args = new Bundle();
        args.putString(KEY_ACCOUNT, accountName);
        LoginSetpwdFragment fragment = new LoginSetpwdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login_setpwd, container, false);
        ((TextView) root.findViewById(R.id.setpwd_account)).setText(
                getString(R.string.login_setpwd_account, requireArguments().getString(KEY_ACCOUNT, "")));
        EditText password = root.findViewById(R.id.setpwd_password);
        // The model lives as long as the submit listener that captures it; a new view builds a new
        // model.
        LoginModel model = new LoginModel(getActivity());
        model.setLoginModelListener(this);
        model.setLoginErrorListener(this);
        // The password is trimmed before it is sent, so spaces at either end are not part of it.
        root.findViewById(R.id.setpwd_submit).setOnClickListener(
                v -> model.resetPassword(password.getText().toString().trim()));
        return root;
    }

    @Override
    public void showResult(boolean isPwdFetchFromServer, boolean success, String rsp) {
        if (success) {
            APP.showToast(R.string.login_password_changed);
        }
    }

    @Override
    public void onPasswordReset(boolean isPwdFetchFromServer) {
        // The broadcast goes out before finish, so the forgot-password page below closes along
        // with this one.
        ActionManager.sendOrderedBroadcast(new Intent(LoginBroadReceiver.ACTION_CHANGE_PWD_SUCCESS));
        finish();
    }

    @Override
    public void onError(String errorType) {
        // A null or empty error shows no toast.
        if (errorType != null && !errorType.isEmpty()) {
            APP.showToast(errorType);
        }
    }

    @Override
    public void showProgress(String msg) {
        // msg is not used; the dialog always shows the fixed "dealing" text.
        showProgressDialog(APP.getString(R.string.dealing_tip));
    }

    @Override
    public void hideProgress() {
        hideProgressDialog();
    }
}
