/*
 * Relays LoginModel events for the forgot-password screen to its fragment. The constructor
 * registers this presenter as the model's callback, error listener and model listener. It also
 * registers a LoginBroadReceiver for login-finished and password-changed broadcasts, which
 * onDestroy unregisters. Code requests and logins record the number or user name. A 30023 login
 * failure adds it to a list, so later logins with that name switch to phone login, and an alert
 * then offers to send a code. On a successful reset or registration, the model's phone goes back
 * to the caller with result code 1.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;

import com.dj.guaman.R;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.account.Login.model.LoginModel;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.ui.fragment.LoginForgetpwdFragment;
import com.torbedor.iReader.ui.fragment.LoginFragment;
import com.torbedor.iReader.ui.fragment.LoginSetpwdFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.ArrayList;

public class LoginForgetpwdPresenter extends FragmentPresenter<LoginForgetpwdFragment>
        implements LoginModel.LoginCallback, LoginModel.LoginErrorListener, LoginModel.LoginModelListener,
        LoginBroadReceiver.LoginEventListener {

    /**
     * Built in the constructor from view.getActivity(), so the fragment must already have its
     * activity when the presenter is created.
     */
    private final LoginModel loginModel;
    private LoginBroadReceiver loginReceiver;
    private String phone;
    /**
     * 未注册的手机号列表
     */
    private ArrayList<String> notRegisteredPhones;

    public LoginForgetpwdPresenter(LoginForgetpwdFragment view) {
        super(view);
        loginModel = new LoginModel(view.getActivity());
        loginModel.setLoginCallback(this);
        loginModel.setLoginErrorListener(this);
        loginModel.setLoginModelListener(this);
        loginReceiver = new LoginBroadReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("MSG_NOTIFIY_LOGIN_FINISH");
        filter.addAction("MSG_NOTIFIY_CHANGE_PWD_SUCCESSS");
        filter.setPriority(2);
        ActionManager.registerBroadcastReceiver(loginReceiver, filter);
    }

    @Override
    public void onLoginError(String errMessage) {
        if (isViewAttached()) {
            getView().showError(errMessage);
        }
    }

    public void requestVerifyCode(String phoneNumber, int countryCode, String countryIsoCode) {
        loginModel.setState(1);
        loginModel.sendVerifyCode(phoneNumber, countryCode, countryIsoCode);
        // The number is stored after the code request. A later login replaces it with the login
        // user name, which the 30023 handling below uses.
        phone = phoneNumber;
    }

    public void login(LoginType loginType, String userName, String password) {
        loginModel.setState(1);
        // 用户名在未注册的手机号列表中时,改用手机号登录
        if (notRegisteredPhones != null && notRegisteredPhones.contains(userName)) {
            // For example, a number that earlier failed with 30023 is logged in as
            // LoginType.Phone, even if the screen passed a different type.
            loginType = LoginType.Phone;
        }
        phone = userName;
        loginModel.login(loginType, userName, password, "", "");
    }

    @Override
    public void onLoginFailed(int returnCode) {
        if (!isViewAttached()) {
            return;
        }
        if (returnCode == 30023) {
            // 未注册手机号，直接点击登录按钮，后台返回30023时则弹出对话框
            if (notRegisteredPhones == null) {
                notRegisteredPhones = new ArrayList<String>();
            }
            // The check keeps each number in the list only once, however often the same login
            // fails.
            if (!notRegisteredPhones.contains(phone)) {
                notRegisteredPhones.add(phone);
            }
            // The alert is only shown for an ActivityBase host, which supplies the listener slot
            // and the handler; any other host still records the number.
            if (getView().getActivity() instanceof ActivityBase) {
                ((ActivityBase) getView().getActivity()).setDialogEventListener(new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int event, Object reserve) {
                        boolean remind;
                        // Only event 11 from the dialog footer sends a new code to the stored
                        // number, with country code 0 and "1"; any other event does nothing here.
                        remind = event == 11;
                        if (remind) {
                            loginModel.sendVerifyCode(phone, 0, "1");
                        }
                    }
                }, null);
                Message msg = new Message();
                String strRemind[] = new String[2];
                strRemind[0] = APP.getString(R.string.phone_number_not_register);
                strRemind[1] = APP.getString(R.string.phone_number_not_register_tip);
                // The alert message goes to the host's handler with the title and tip in obj and the
                // button set in arg1.
                msg.what = ActivityBase.MSG_SHOW_ALERT;
                msg.arg1 = R.array.alert_btn_d;
                msg.arg2 = 0;
                msg.obj = strRemind;
                ((ActivityBase) getView().getActivity()).getHandler().sendMessage(msg);
            }
        } else if (isViewAttached()) {
            getView().showLoginFailed();
        }
    }

    public void goBack() {
        // Going back is left to the hosting activity's back-press handling, which decides whether
        // this fragment or the activity closes.
        getView().getActivity().onBackPressed();
    }

    @Override
    public void onSetPasswordRequired(boolean isRetryAndSetPwd) {
        // The set-password screen opens only when isRetryAndSetPwd is true, with the model's
        // account name.
        if (isRetryAndSetPwd && isViewAttached()) {
            getView().getCoverFragmentManager()
                    .startFragment(LoginSetpwdFragment.newInstance(loginModel.getAccountName(), true));
        }
    }

    @Override
    public void onPasswordReset(boolean isPwdFetchFromServer) {
        if (isViewAttached()) {
            Intent intent = new Intent();
            intent.putExtra("phone", loginModel.getPhone());
            getView().setResult(1, intent);
            getView().finishWithoutAnimation();
        }
    }

    @Override
    public void showResult(boolean isPwdFetchFromServer, boolean success, String rsp) {
        if (isViewAttached()) {
            getView().showResult(isPwdFetchFromServer, success, rsp);
        }
    }

    @Override
    public void showProgress(String msg) {
        if (isViewAttached()) {
            getView().showProgressDialog(msg);
        }
    }

    @Override
    public void hideProgress() {
        if (isViewAttached()) {
            getView().hideProgressDialog();
        }
    }

    @Override
    public void onIdle() {

    }

    @Override
    public void onRedirectToLogin(int errCode, String errMessage, String loginId) {
        // Only error code 30055 opens the login screen, which is built from the hosting activity's
        // intent extras; other codes are ignored.
        if (errCode == 30055) {
            LoginFragment loginFragment = LoginFragment.newInstance(
                    getView().getActivity().getIntent().getExtras());
            getView().getCoverFragmentManager().startFragment(loginFragment);
        }
    }

    @Override
    public void closeFragment(boolean isLoginFinished) {
        if (isViewAttached()) {
            // The fragment is closed the same way whatever isLoginFinished says.
            getView().getCoverFragmentManager().finishFragment((BaseFragment)getView());
        }
    }

    @Override
    public void onRegisterSuccess(boolean isNewRegister) {
        if (isViewAttached()) {
            Intent intent = new Intent();
            intent.putExtra("phone", loginModel.getPhone());
            getView().setResult(1, intent);
            getView().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActionManager.unregisterBroadcastReceiver(loginReceiver);
    }
}
