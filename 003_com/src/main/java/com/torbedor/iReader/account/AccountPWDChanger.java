/*
 * Changes or resets the account password over HTTPS. Each of the three request methods fills a
 * parameter map, signs it with BaseAccountHandler.signWithLocalTime, makes a new HttpsChannel with
 * the one shared listener and posts to its own URL. The listener parses the reply with the
 * inherited parseResponse and passes success, the inherited code and message to the
 * PasswordChangeCallback. changePasswordBySid and changePasswordByOldPwd check the new password
 * first and stop with a toast when it fails, while resetPassword sends it unchecked.
 */
package com.torbedor.iReader.account;

import androidx.collection.ArrayMap;

import com.dj.guaman.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.regex.Pattern;

/**
 * 密码变更器。需要调用者实现密码变更回调接口。
 */
public class AccountPWDChanger extends BaseAccountHandler {

    public enum ChangeType {
        /**
         * 通过SID重置密码。
         */
        RestByPcodeSid,
        /**
         * 通过原密码修改密码。
         */
        ChangeByOldPwd,
        /**
         * 通过验证码修改密码。
         */
        ChangeByPcode, 
    }

    // key, 请求json
    class RequestKeys {
        // 用户手机号码
        static final String PHONE = "phone";
        // 用户密码
        static final String PASSWORD = "password";
        // 验证码
        static final String PCODE = "pcode";
        // 验证码的SID
        static final String PCODE_SID = "pcode_sid";
        // 用户名
        static final String USER_NAME = "user_name";
        // 原登录密码
        static final String OLD_PWD = "old_pwd";
        // 新密码
        static final String NEW_PWD = "new_pwd";
        /**
         * The session, device, version and channel keys are sent by the two change methods but not
         * by resetPassword.
         */
        static final String SESSION_ID = "session_id";
        static final String DEVICE = "device";
        static final String VERSION_ID = "version_id";
        static final String CHANNEL_ID = "channel_id";
    }

    class ResponseKeys {
        // 编码
        static final String CODE = "code";
        // 错误描述
        static final String MSG = "msg";
        // 数据实体区
        static final String BODY = "body";
    }

    private HttpsChannel channel;
    private PasswordChangeCallback callback;

    /**
     * Accepts 6 to 16 ASCII letters and digits with at least one of each, matched against the
     * whole string; "abc123" passes, "abcdef" fails for lack of a digit and "abc12!" fails on the
     * symbol.
     */
    private boolean validatePassword(String password) {
        Pattern p_pwd = Pattern.compile("^(?=.*\\d)(?=.*[A-Za-z])[\\dA-Za-z]{6,16}$");
        boolean b_ = p_pwd.matcher(password).matches();
        // The toast is shown here, so callers only need to return on false.
        if (!b_) {
            APP.showToast(R.string.login_pwd_format_error);
        }
        return b_;
    }

    /**
     * One listener instance serves every channel this object creates, so all three requests report
     * through the same callback field.
     */
    private OnHttpsEventListener listener = new OnHttpsEventListener() {

        @Override
        public void onHttpEvent(int method, Object returnObj) {
            switch (method) {
                // Event 5 carries the reply body as a String.
                case 5:
                    boolean b = parseResponse((String) returnObj);
                    if (callback != null) {
                        callback.onResult(b, code, message);
                    }
                    break;
                default:
                 // Only event 0 reports a failure, with code -1 and the message left by the last
                 // parse; any other event id is ignored.
                 if(method==0)   if (callback != null) {
                     callback.onResult(false, -1, message);
                 }
                    break;
            }
        }
    };

    public void setCallback(PasswordChangeCallback callback) {
        this.callback = callback;
    }

    /**
     * 通过验证码sid修改密码。
     * 
     * @param pcodeSid 验证码sid
     * @param new_pwd  新密码，登入密码同规则
     */
    public void changePasswordBySid(String pcodeSid, String new_pwd) {
        // 设置密码参数有效性验证方法
        if (!validatePassword(new_pwd)) {
            // Returns before onStart, so an invalid password produces no callback at all, only the
            // toast.
            return;
        }
        String p1 = pcodeSid;
        String p2 = new_pwd;
     ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put(RequestKeys.PCODE_SID, p1);
        params.put(RequestKeys.PASSWORD, p2);
        // The current account's session id is sent with the request.
        params.put(RequestKeys.SESSION_ID, Account.getInstance().getSessionId());
        params.put(RequestKeys.DEVICE, DeviceInfor.mModelNumber);
        params.put(RequestKeys.VERSION_ID, Device.getP3());
        params.put(RequestKeys.CHANNEL_ID, Device.getP2());
        BaseAccountHandler.signWithLocalTime(params);
        // A new channel replaces the field on every call.
        channel = new HttpsChannel(listener);
        if (callback != null)
            callback.onStart();
        channel.onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_PWD_CHANGE_SID), params);
    }

    /**
     * 通过原密码修改密码。
     * 
     * @param old_pwd 原密码，登入密码同规则
     * @param new_pwd 新密码，登入密码同规则
     */
    public void changePasswordByOldPwd(String old_pwd, String new_pwd) {
        // 设置密码参数有效性验证方法
        if (!validatePassword(new_pwd)) {
            return;
        }
        // The user name comes from the current Account, not from the caller.
        String p1 = Account.getInstance().getUserName();
        String p2 = old_pwd;
        String p3 = new_pwd;
     ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put(RequestKeys.USER_NAME, p1);
        params.put(RequestKeys.OLD_PWD, p2);
        params.put(RequestKeys.NEW_PWD, p3);
        params.put(RequestKeys.SESSION_ID, Account.getInstance().getSessionId());
        params.put(RequestKeys.DEVICE, DeviceInfor.mModelNumber);
        params.put(RequestKeys.VERSION_ID, Device.getP3());
        params.put(RequestKeys.CHANNEL_ID, Device.getP2());
        BaseAccountHandler.signWithLocalTime(params);
        channel = new HttpsChannel(listener);
        if (callback != null)
            callback.onStart();
        channel.onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_PWD_CHANGE_PWD), params);
    }

    /**
     * 通过验证码重置密码。
     * 
     * @param pcodeSid 验证码sid
     * @param new_pwd  新密码
     */
    public void resetPassword(String pcodeSid, String new_pwd) {
        // Unlike the change methods this skips validatePassword and sends only the sid and
        // password besides what signing adds.
        String p1 = pcodeSid;
        String p2 = new_pwd;
     ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put(RequestKeys.PCODE_SID, p1);
        params.put(RequestKeys.PASSWORD, p2);
        BaseAccountHandler.signWithLocalTime(params);
        channel = new HttpsChannel(listener);
        if (callback != null)
            callback.onStart();
        channel.onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_PASSWORD_REST), params);
    }
}
