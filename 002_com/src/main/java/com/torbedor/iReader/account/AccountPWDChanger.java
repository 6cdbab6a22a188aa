/*
 * Changes or resets the account password through one of three signed POST requests, each reported
 * to a PwdChangeListener. Each public method fills an ArrayMap, signs it with the inherited
 * signWithHash, and posts it on a fresh HttpsChannel. All three channels share httpListener, which
 * lets the inherited parseLoginResponse fill resultCode and message before calling the listener.
 * The two change methods check the new password's format first and stop with a toast if it fails;
 * the SID reset sends without that check.
 */
package com.torbedor.iReader.account;

import androidx.collection.ArrayMap;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountPWDChanger extends AccountHandler {
    private PwdChangeListener listener;
    private HttpsChannel channel;

    public static enum ChangeType {
        RestByPcodeSid,
        ChangeByOldPwd,
        ChangeByPcode,
    }

    class PwdChangerRequestKeys {
        static final String USER_NAME = "user_name";
        static final String OLD_PWD = "old_pwd";
        static final String NEW_PWD = "new_pwd";
        static final String PCODE_SID = "pcode_sid";
        static final String PHONE = "phone";
        static final String PCODE = "pcode";
        static final String PASSWORD = "password";
        static final String SESSION_ID = "session_id";
        static final String DEVICE = "device";
        static final String VERSION_ID = "version_id";
        static final String CHANNEL_ID = "channel_id";
    }

    class PwdChangerResponseKeys {
        static final String CODE = "code";
        static final String BODY = "body";
        static final String MSG = "msg";
    }

    /**
     * Shared by all three requests, so the listener's callback carries no sign of which method
     * started it; parseLoginResponse runs before resultCode and message are read.
     */
    private OnHttpsEventListener httpListener = new OnHttpsEventListener() {
        @Override
        public void onHttpEvent(int c, Object obj) {
            switch (c) {
                case AbsHttpChannel.EVENT_ON_FINISH_STRING:
                    String resp = (String) obj;
                    boolean ret = parseLoginResponse(resp);
                    if (listener != null) {
                        listener.onResponse(ret, resultCode, message);
                    }
                    break;
                case AbsHttpChannel.EVENT_ON_ERROR:
                    if (listener != null) {
                        // On a transport error the code is -1 and message is whatever the
                        // inherited field holds at that moment, since nothing here sets it.
                        listener.onResponse(false, -1, message);
                    }
                    break;
            }
        }
    };

    /**
     * 验证密码的格式.
     */
    private boolean isValidPassword(String pwd) {
        // The lookaheads require at least one digit and one ASCII letter, and the class allows
        // only those, 6 to 16 long. So "abc123" passes, "abcdef" fails for lack of a digit, and
        // "abc_123" fails on the underscore. The pattern is compiled on every call.
        Pattern p = Pattern.compile("^(?=.*\\d)(?=.*[A-Za-z])[\\dA-Za-z]{6,16}$");
        Matcher m = p.matcher(pwd);
        if (!m.matches()) {
            // The toast is the only feedback on a bad format; callers return before onStart, so
            // the listener hears nothing at all.
            APP.showToast(R.string.login_pwd_format_error);
            return false;
        } else {
            return true;
        }
    }

    public void setListener(PwdChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 通过验证码返回的SID来重置密码
     */
    public void resetPasswordByPcodeSid(String pcodeSid, String newPwd) {
        ArrayMap<String, String> parameters = new ArrayMap<String, String>();
        parameters.put(PwdChangerRequestKeys.PCODE_SID, pcodeSid);
        parameters.put(PwdChangerRequestKeys.PASSWORD, newPwd);
        signWithHash(parameters);
        channel = new HttpsChannel(httpListener);
        if (listener != null) {
            listener.onStart();
        }
        channel.onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_PASSWORD_REST), parameters);
    }

    /**
     * 通过旧密码修改
     */
    public void changePasswordByOldPwd(String oldPwd, String newPwd) {
        // A rejected password returns before any request or listener call.
        if (!isValidPassword(newPwd)) {
            return;
        }
        ArrayMap<String, String> parameters = new ArrayMap<String, String>();
        // User name and session are read from Account.getInstance() at call time, not cached here.
        parameters.put(PwdChangerRequestKeys.USER_NAME, Account.getInstance()
                                                               .getUserName());
        parameters.put(PwdChangerRequestKeys.OLD_PWD, oldPwd);
        parameters.put(PwdChangerRequestKeys.NEW_PWD, newPwd);

        parameters.put(PwdChangerRequestKeys.SESSION_ID, Account.getInstance()
                                                                .getSessionId());
        parameters.put(PwdChangerRequestKeys.DEVICE, DeviceInfor.mModelNumber);
        // getP3 goes under version_id and getP2 under channel_id, in both change methods.
        parameters.put(PwdChangerRequestKeys.VERSION_ID, Device.getP3());
        parameters.put(PwdChangerRequestKeys.CHANNEL_ID, Device.getP2());
        // Signing comes after every put, so all fields are in the map when the hash is computed.
        signWithHash(parameters);
        channel = new HttpsChannel(httpListener);
        if (listener != null) {
            listener.onStart();
        }
        channel.onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_PWD_CHANGE_PWD), parameters);
    }

    /**
     * Works like the old-password change but is authorised by a code. pcode is sent under the
     * pcode_sid key, together with the session and device fields, to the SID change URL.
     */
    public void changePasswordByPcode(String pcode, String pwd) {
        if (!isValidPassword(pwd)) {
            return;
        }
        ArrayMap<String, String> parameters = new ArrayMap<String, String>();
        parameters.put(PwdChangerRequestKeys.PCODE_SID, pcode);
        parameters.put(PwdChangerRequestKeys.PASSWORD, pwd);
        parameters.put(PwdChangerRequestKeys.SESSION_ID, Account.getInstance()
                                                                .getSessionId());
        parameters.put(PwdChangerRequestKeys.DEVICE, DeviceInfor.mModelNumber);
        parameters.put(PwdChangerRequestKeys.VERSION_ID, Device.getP3());
        parameters.put(PwdChangerRequestKeys.CHANNEL_ID, Device.getP2());
        signWithHash(parameters);
        channel = new HttpsChannel(httpListener);
        if (listener != null) {
            listener.onStart();
        }
        channel.onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_PWD_CHANGE_SID), parameters);
    }
}
