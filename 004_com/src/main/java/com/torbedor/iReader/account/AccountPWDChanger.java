/*
 * Sends password reset and change requests to the account server. Each of the three request
 * methods builds a map of form fields, signs it with the inherited sign, creates a fresh
 * HttpsChannel bound to the shared eventListener, calls the listener's onStart and posts. The two
 * change methods first check the new password locally and return after a toast when it fails; the
 * reset method sends its password without that check. Results reach the PwdChangeListener through
 * eventListener.
 */
package com.torbedor.iReader.account;

import androidx.collection.ArrayMap;

import com.dj.muxiang.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountPWDChanger extends AccountParamSigner {


    private PwdChangeListener listener;
    private HttpsChannel channel;

    class PwdResponseKeys {
        static final String MSG = "msg"; //错误信息
        static final String CODE = "code"; //错误码
        static final String BODY = "body";
    }

    /**
     * 改密方式:
     * 旧密码 , 验证码，sid
     */
    public enum ChangeType {
        RestByPcodeSid, ChangeByOldPwd, ChangeByPcode
    }

    class PwdRequestKeys {
        static final String USER_NAME = "user_name";
        static final String OLD_PWD = "old_pwd";
        static final String NEW_PWD = "new_pwd";
        static final String SESSION_ID = "session_id";
        static final String DEVICE = "device";
        static final String VERSION_ID = "version_id";
        static final String CHANNEL_ID = "channel_id";
        static final String PCODE = "pcode";
        static final String PCODE_SID = "pcode_sid";
        static final String PHONE = "phone";
        static final String PASSWORD = "password";

    }

//6-16 a-z,A-Z,0-9，字符数字都需要

    private boolean isValidPassword(String s) {
        // The lookaheads require at least one digit and one ASCII letter, and the character class
        // allows only those, 6 to 16 long. "abc123" passes; "abcdef" fails for lack of a digit,
        // "ab1" on length, and "abc_123" on the underscore.
        String regex = "^(?=.*\\d)(?=.*[A-Za-z])[\\dA-Za-z]{6,16}$";

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(s);
        // A failing password shows the format toast here, so callers only need to return.
        if (!matcher.matches()) {
            APP.showToast(R.string.login_pwd_format_error);
            return false;
        }
        return true;

    }

    /**
     * One listener serves all three request methods. Event 5 reads code and message after
     * parseResponse has run on the response text. Event 0 reports -1 with whatever message
     * currently holds.
     */
    private OnHttpsEventListener eventListener = new OnHttpsEventListener() {
        @Override
        public void onHttpEvent(int event, Object obj) {

            switch (event) {
                case 0:
                    if (listener != null) {
                        listener.onResult(false, -1, message);
                    }
                    break;
                case 5:
                    boolean success = parseResponse((String) obj);
                    if (listener != null) {
                        listener.onResult(success, code, message);
                    }
                    break;

            }

        }
    };

    /**
     * Sends only the code session id and the new password, with no local format check and no
     * session, device or channel fields.
     */
    public void resetPassword(String pcode_sid, String password) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put(PwdRequestKeys.PCODE_SID, pcode_sid);
        map.put(PwdRequestKeys.PASSWORD, password);
        sign(map);

        // Each request replaces the channel field with a new HttpsChannel.
        channel = new HttpsChannel(eventListener);
        if (listener != null) {
            listener.onStart();
        }
        String url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_PASSWORD_REST);
        channel.onPost(url, map);
    }

    /**
     * 通过验证吗修改密码
     */
    public void changePasswordBySid(String pcode_sid, String password) {
        // The check runs before any map is built, so an invalid password sends nothing and onStart
        // is never called.
        if (!isValidPassword(password))
            return;

        ArrayMap<String, String> map = new ArrayMap<>();
        map.put(PwdRequestKeys.PCODE_SID, pcode_sid);
        map.put(PwdRequestKeys.PASSWORD, password);
        // Unlike resetPassword, this request also carries the logged-in session id and the device,
        // version and channel values.
        map.put(PwdRequestKeys.SESSION_ID, Account.getInstance().getSessionId());
        map.put(PwdRequestKeys.DEVICE, DeviceInfor.mModelNumber);
        map.put(PwdRequestKeys.VERSION_ID, Device.getP3());
        map.put(PwdRequestKeys.CHANNEL_ID, Device.getP2());
        sign(map);

        channel = new HttpsChannel(eventListener);
        if (listener != null) {
            listener.onStart();
        }
        String url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_PWD_CHANGE_SID);
        channel.onPost(url, map);
    }

    public void setListener(PwdChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 旧密码改密
     */
    public void changePassword(String oldPassword, String newPassword) {
        if (!isValidPassword(newPassword))
            return;

        ArrayMap<String, String> map = new ArrayMap<String, String>();
        // Identifies the account by the current user name and proves it with the old password.
        // Only the new password is format-checked.
        map.put(PwdRequestKeys.USER_NAME, Account.getInstance().getUserName());
        map.put(PwdRequestKeys.OLD_PWD, oldPassword);
        map.put(PwdRequestKeys.NEW_PWD, newPassword);
        map.put(PwdRequestKeys.SESSION_ID, Account.getInstance().getSessionId());
        map.put(PwdRequestKeys.DEVICE, DeviceInfor.mModelNumber);
        map.put(PwdRequestKeys.VERSION_ID, Device.getP3());
        map.put(PwdRequestKeys.CHANNEL_ID, Device.getP2());
        sign(map);

        channel = new HttpsChannel(eventListener);
        if (listener != null) {
            listener.onStart();
        }
        String url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_PWD_CHANGE_PWD);
        channel.onPost(url, map);
    }

}
