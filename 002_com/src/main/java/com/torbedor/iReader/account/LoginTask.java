/*
 * Sends the account requests for phone, auth-code, password, phone-binding, phone-change and
 * one-tap verification flows over HTTPS and reports the outcomes to a LoginResultListener. login
 * records the account name and type, picks the endpoint, asks buildParams for the form fields and
 * posts them on a new HttpsChannel. Replies reach mListener, which drops those that isRequestFresh
 * rejects and passes the rest to parseLoginResponse. That method either stores the returned user
 * info itself for bind and change-phone requests, or hands the body to a K12PlatformLogin whose
 * callback relays the final result. The setters must be called before login to affect the request.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dj.qinxian.SmBoxHolder;
import com.ta.utdid2.device.UTDevice;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.DES;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.RSA;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.security.SecureRandom;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录任务
 */
public class LoginTask extends AccountHandler {

    /**
     * Receives start and result events; it may be null, and every use checks it first.
     */
    private LoginResultListener listener;
    private Map<String, String> accountInfo;
    private Map<String, String> extraParams;
    private boolean forceRefresh;
    private boolean forgetFlow;
    /**
     * Sent as loginSource only when it is non-empty.
     */
    private String loginSource;


    /**
     * Assembles the posted fields in a fixed order. Phone-family types first get an encrypted
     * pInfo block and an encrypted account name. Type-specific fields and extraParams are then put
     * into params and passed to signWithHash. The box id, login source, utdId and the extra map
     * are added after that call.
     */
    private Map<String, String> buildParams(LoginType type, String account_name, String password, String phone){
        ArrayMap<String, String> params = new ArrayMap<>();
        Map<String, String> extra = new ArrayMap<>();
        JSONObject pInfo = null;
        // These seven types carry a phone number in account_name and a code in password;
        // UMVerifyLogin is not among them, so its account_name is sent as given.
        if (type == LoginType.Phone || type == LoginType.Forget || type == LoginType.ChangePwd
                || type == LoginType.NeedBindPhone || type == LoginType.NeedVerify || type == LoginType.ChangePhoneNew
                || type == LoginType.BundPhone) {
            String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFxo8kt6ftwFZ5QSXuVUOrQvYp4fLVQb3uK/sgYwuR0A+rYdp97UsrjVWGjUQBUhKvjhDcJ8MIY22FJ4y1m/qmbHAeNytfuP1pSnb34MEFV5tGUNvozAX/teuVARBLrlk9lql3ipJFKj0LWuZa7eHhX26OdyXDjuA+Xw0hkEuW2QIDAQAB";
            try {
                // Eight-digit random string used as the DES key: nextInt(89999999) yields 0 to
                // 89999998, so adding 10000000 gives 10000000 to 99999998.
                String random = "" + (new SecureRandom().nextInt(89999999) + 10000000);

                // The DES key is sent RSA-encrypted with the embedded public key, so the receiver
                // needs the matching private key to recover it and then decrypt pInfo.
                String key1 = RSA.encrypt(random, publicKey);

                JSONObject pInfoJson = new JSONObject();
                pInfoJson.put("phone", account_name);
                pInfoJson.put("pCode", password);

                // The phone-and-code JSON is encrypted as UTF-8 bytes with DES.encryptIPS, keyed
                // by the random string, then Base64-encoded for the Data field.
                byte[] pInfoStr = pInfoJson.toString().getBytes("UTF-8");
                byte[] data1 = DES.encryptIPS(pInfoStr, random);

                String encodedInfo = BASE64.encode(data1);

                JSONObject encodejson = new JSONObject();
                try {
                    encodejson.put(PhoneParamKeys.DES_KEY, key1);
                    encodejson.put(PhoneParamKeys.DATA, encodedInfo);
                } catch (Exception e) {
                }
                pInfo = encodejson;
            } catch (Exception e) {
                // 加密失败时不传 pInfo
            }

            // Replaces account_name with its RSA ciphertext, which is the value the switch below
            // sends as phone; this call sits outside the try, so an exception here propagates out
            // of buildParams and login.
            account_name = RSA.encrypt(account_name, publicKey);
        }

        // pInfo goes into extra rather than params, so it is added only after signing and is not
        // passed to signWithHash.
        if (pInfo != null) {
            extra.put(PhoneParamKeys.P_INFO, pInfo.toString());
        }

        switch (type) {
            case Phone:
                params.put(PhoneParamKeys.PHONE, account_name);
                params.put(PhoneParamKeys.CHANNEL_ID, Device.CUSTOMER_ID);
                params.put(PhoneParamKeys.VERSION_ID, Device.APP_UPDATE_VERSION);
                params.put(PhoneParamKeys.DEVICE, DeviceInfor.urlEncode(DeviceInfor.mModelNumber));
                params.put(PhoneParamKeys.IMEI, DeviceInfor.getIMEI());
                // The current user name goes into extra, so unlike the other Phone fields it is
                // not passed to signWithHash.
                extra.put(PhoneParamKeys.USER_NAME, Account.getInstance().getUserName());

                break;

            // AuthCode and TorbedorId use snake_case keys and send the password argument as given
            // in params.
            case AuthCode:
                params.put(AuthCodeParamKeys.USER_NAME, account_name);
                params.put(AuthCodeParamKeys.AUTH_CODE, password);
                params.put(AuthCodeParamKeys.IMEI, DeviceInfor.getIMEI());
                params.put(AuthCodeParamKeys.CHANNEL_ID, Device.CUSTOMER_ID);
                params.put(AuthCodeParamKeys.VERSION_ID, Device.APP_UPDATE_VERSION);
                params.put(AuthCodeParamKeys.REFRESH_MY_TOKEN, "0");
                params.put(AuthCodeParamKeys.P1, Account.getInstance().getP1());

                break;

            case TorbedorId:
                params.put(PasswordParamKeys.USER_NAME, account_name);
                params.put(PasswordParamKeys.PASSWORD, password);
                params.put(PasswordParamKeys.IMEI, DeviceInfor.getIMEI());
                params.put(PasswordParamKeys.CHANNEL_ID, Device.CUSTOMER_ID);
                params.put(PasswordParamKeys.VERSION_ID, Device.APP_UPDATE_VERSION);
                params.put(PasswordParamKeys.DEVICE, DeviceInfor.mModelNumber);
                break;
            case Forget:
            case ChangePwd:
            case BundPhone:
            case NeedBindPhone:
            case NeedVerify:
            case ChangePhoneNew:
                params.put(PhoneParamKeys.PHONE, account_name);
                params.put(LoginParamKeys.CHANNEL_ID, Device.CUSTOMER_ID);
                params.put(LoginParamKeys.VERSION_ID, Device.APP_UPDATE_VERSION);
                params.put(LoginParamKeys.IMEI, DeviceInfor.getIMEI());
                params.put(LoginParamKeys.DEVICE, DeviceInfor.urlEncode(DeviceInfor.mModelNumber));
                // Binding or changing a phone acts on the signed-in account, so that account's
                // login user name and token are sent as well.
                if (type == LoginType.BundPhone || type == LoginType.ChangePhoneNew) {
                    params.put(LoginParamKeys.USER_NAME, Account.getInstance().getLoginUserName());
                    params.put(PhoneParamKeys.TOKEN, Account.getInstance().getUserToken());
                }

                break;

            // Here account_name is an access token, sent under accessToken in extra together with
            // the user name, p1 and a fixed newP4 value; only the device fields go through
            // signing.
            case UMVerifyLogin:
                params.put(LoginParamKeys.CHANNEL_ID, Device.CUSTOMER_ID);
                params.put(LoginParamKeys.VERSION_ID, Device.APP_UPDATE_VERSION);
                params.put(LoginParamKeys.DEVICE, DeviceInfor.urlEncode(DeviceInfor.mModelNumber));
                params.put(LoginParamKeys.IMEI, DeviceInfor.getIMEI());
                extra.put(LoginParamKeys.USER_NAME, Account.getInstance().getUserName());
                extra.put(LoginParamKeys.ACCESS_TOKEN, account_name);
                extra.put(LoginParamKeys.NEW_P4, "501656");
                extra.put(LoginParamKeys.P1, Account.getInstance().getP1());
                break;
        }

        // Caller-supplied fields are merged before signing and replace any same-named keys put
        // above.
        if (extraParams != null && !extraParams.isEmpty()) {
            params.putAll(extraParams);
        }

        //对参数签名
        signWithHash(params);

        // The smbox id is sent for these six types only; BundPhone, ChangePhoneNew, AuthCode and
        // TorbedorId omit it.
        if (type == LoginType.Phone || type == LoginType.Forget || type == LoginType.ChangePwd
                || type == LoginType.NeedBindPhone || type == LoginType.NeedVerify || type == LoginType.UMVerifyLogin) {
            String boxId = SmBoxHolder.PrivacyInitializer.getSmBoxId();
            if (!TextUtils.isEmpty(boxId)) {
                extra.put("smboxid", DeviceInfor.urlEncode(boxId));
            }
        }

        if (!TextUtils.isEmpty(loginSource)) {
            extra.put("loginSource", loginSource);
        }

        // 新增utdid
        params.put("utdId", UTDevice.getUtdid(APP.getAppContext()));

        //请求体参数
        if (!extra.isEmpty()) {
            // Extra entries go in last and overwrite any same-named keys already in params,
            // including signed ones that came from extraParams.
            params.putAll(extra);
        }
        return params;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * 新增参数，加入到公参中，并签名
     *
     * @param extraParams
     */
    public void setExtraParams(Map<String, String> extraParams) {
        // The map is kept by reference and merged on every later login; null or empty means
        // nothing is added.
        this.extraParams = extraParams;
    }

    /**
     * 登录来源
     *
     * @param loginSource
     */
    public void setLoginSource(String loginSource) {
        this.loginSource = loginSource;
    }

    public void setListener(LoginResultListener listener) {
        this.listener = listener;
    }

    /**
     * Returns silently, without any listener call, if account_name or password is empty; otherwise
     * the outcome arrives later through listener.
     */
    public void login(LoginType type, String account_name, String password, String extra) {

        if (TextUtils.isEmpty(account_name) || TextUtils.isEmpty(password)) {
            return;
        }
        // Called before each request; the reply is handled only when isRequestFresh returns true.
        markRequestTime();

        String requestUrl = null;

        // AuthCode leaves accountName unchanged, NeedBindPhone also keeps extra as phone, Forget
        // sets forgetFlow, and any unlisted type leaves requestUrl null.
        switch (type) {
            case Phone:
                this.accountName = account_name;
                this.loginType = LoginType.Phone;
                // Phone, Forget, ChangePwd, NeedBindPhone and NeedVerify share this endpoint;
                // among them only Phone adds the userName field in buildParams.
                requestUrl = URL.appendURLParamAndBoxID(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
                break;
            case AuthCode:
                this.loginType = LoginType.AuthCode;
                // AuthCode, TorbedorId, BundPhone and ChangePhoneNew build their URLs with
                // appendURLParamNoSign, and the other types use appendURLParamAndBoxID.
                requestUrl = URL.appendURLParamNoSign(URL.URL_ACCOUNT_AUTHCODE_LOGIN);
                break;
            case TorbedorId:
                this.accountName = account_name;
                this.loginType = LoginType.TorbedorId;
                requestUrl = URL.appendURLParamNoSign(URL.URL_ACCOUNT_PWD_LOGIN);
                break;
            case Forget:
                this.accountName = account_name;
                this.forgetFlow = true;
                this.loginType = LoginType.Forget;
                requestUrl = URL.appendURLParamAndBoxID(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
                break;
            case ChangePwd:
                this.accountName = account_name;
                this.loginType = LoginType.ChangePwd;
                requestUrl = URL.appendURLParamAndBoxID(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
                break;
            case BundPhone:
                this.accountName = account_name;
                this.loginType = LoginType.BundPhone;
                requestUrl = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_BINDPHONE);
                break;
            case NeedBindPhone:
                this.accountName = account_name;
                this.phone = extra;
                this.loginType = LoginType.NeedBindPhone;
                requestUrl = URL.appendURLParamAndBoxID(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
                break;
            case NeedVerify:
                this.accountName = account_name;
                this.loginType = LoginType.NeedVerify;
                requestUrl = URL.appendURLParamAndBoxID(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
                break;
            case ChangePhoneNew:
                this.accountName = account_name;
                this.loginType = LoginType.ChangePhoneNew;
                requestUrl = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_CHANGE_PHONE_NEW);
                break;
            case UMVerifyLogin:
                this.accountName = account_name;
                this.loginType = LoginType.UMVerifyLogin;
                requestUrl = URL.appendURLParamAndBoxID(URL.URL_ACCOUNT_LOGIN_UM_VERIFY);
                break;
            default:
                break;
        }
        Map<String, String> params = buildParams(type, account_name, password, extra);
        // A new channel is made for each call, and all of them report to the same mListener.
        mChannel = new HttpsChannel(mListener);
        if (listener != null) {
            // onLoginStart fires before the post is issued.
            listener.onLoginStart();
        }
        mChannel.onPost(requestUrl, params);

    }


    public Map<String, String> getAccountInfo() {
        return accountInfo;
    }

    private HttpsChannel mChannel;
    /**
     * Handles only finished-string and error events; any other event type is ignored.
     */
    private OnHttpsEventListener mListener = new OnHttpsEventListener() {

        @Override
        public void onHttpEvent(int msgType, Object msgObj) {
            switch (msgType) {
                case AbsHttpChannel.EVENT_ON_FINISH_STRING:
                    if (!isRequestFresh()) {
                        return;
                    }
                    String responseJson = (String) msgObj;
                    parseLoginResponse(responseJson);
                    break;
                case AbsHttpChannel.EVENT_ON_ERROR:
                    // 请求失败
                    if (!isRequestFresh()) {
                        return;
                    }
                    if (listener != null) {
                        // Reports failure with code -1; message is whatever the last parsed
                        // response left in the inherited field.
                        listener.onLoginResult(false, null, -1, message, null, false, false);
                    }
                    break;
            }
        }
    };

    /**
     * Reads code and msg, which must both exist, because getInt and getString throw otherwise and
     * send control to the catch block; code 0 means success. Returning true means only that the
     * server accepted the request: for login types the final result comes later through the
     * K12PlatformLogin callback. pcodeSid, newlyBound and mergedFlag are inherited and passed
     * through unchanged.
     */
    @Override
    protected boolean parseLoginResponse(String responseJson) {
        try {
            JSONObject responseObject = new JSONObject(responseJson);
            resultCode = responseObject.getInt("code");
            message = responseObject.getString("msg");
            if (resultCode == 0) {
                // Bind and change-phone replies update the stored user info from an optional body,
                // and this happens only when a listener is set.
                if (loginType == LoginType.ChangePhoneNew || loginType == LoginType.BundPhone) {
                    if (listener != null) {
                        JSONObject jsonObject = responseObject.optJSONObject("body");
                        if (jsonObject != null) {
                            Account.getInstance().updateUserInfo(jsonObject.toString());
                        }
                        listener.onLoginResult(true, responseJson, resultCode, message, pcodeSid, newlyBound, mergedFlag);
                    }
                } else {
                    // Other types require a body; a missing one throws and is reported as a
                    // failure.
                    JSONObject body = responseObject.getJSONObject("body");
                    final K12PlatformLogin task = new K12PlatformLogin();
                    task.loginType = loginType;
                    task.accountName = accountName;
                    task.setCallback(new LoginCallback() {

                        @Override
                        public void onLoginFailed() {
                            // Clears the task's callback before reporting the failure.
                            task.callback = null;
                            if (listener != null) {
                                listener.onLoginResult(false, responseJson, resultCode, message, pcodeSid, newlyBound, mergedFlag);
                            }
                        }

                        // Start was already reported by login, so it is not repeated here.
                        @Override
                        public void onLoginStart() {
                        }

                        @Override
                        public void onLoginResult(boolean success, int code, String msg) {
                            // Forwards the task's own code and message rather than those of the
                            // HTTP response.
                            if (listener != null) {
                                listener.onLoginResult(success, responseJson, code, msg, pcodeSid, newlyBound, mergedFlag);
                            }
                        }
                    });
                    task.handleResponse(body);
                }
                return true;
            } else {
                if (listener != null) {
                    listener.onLoginResult(false, responseJson, resultCode, message, pcodeSid, newlyBound, mergedFlag);
                }
                return false;
            }
        } catch (Throwable e) {
            if (listener != null) {
                listener.onLoginResult(false, responseJson, resultCode, message, pcodeSid, newlyBound, mergedFlag);
            }
            LOG.e(e);
            return false;
        }
    }

    /**
     * camelCase keys for the Forget group, bind, change-phone and one-tap verify requests.
     */
    class LoginParamKeys {
        static final String USER_NAME = "userName";

        static final String CHANNEL_ID = "channelId";
        static final String VERSION_ID = "versionId";
        static final String DEVICE = "device";
        static final String IMEI = "imei";
        static final String P1 = "p1";
        static final String NEW_P4 = "newP4";
        static final String ACCESS_TOKEN = "accessToken";

    }

    /**
     * snake_case keys for auth-code login.
     */
    class AuthCodeParamKeys {
        static final String USER_NAME = "user_name";
        static final String AUTH_CODE = "auth_code";

        static final String IMEI = "imei";
        static final String CHANNEL_ID = "channel_id";
        static final String VERSION_ID = "version_id";
        static final String DEVICE = "device";
        static final String VER = "ver";
        static final String REFRESH_MY_TOKEN = "refresh_mytoken";
        static final String IS_MERGE_ME = "is_mergeme";
        static final String P1 = "p1";

    }

    //torbedorId登录
    class PasswordParamKeys {
        static final String USER_NAME = "user_name";
        static final String PASSWORD = "password";
        static final String IMEI = "imei";
        static final String CHANNEL_ID = "channel_id";
        static final String VERSION_ID = "version_id";
        static final String DEVICE = "device";
        static final String IS_MERGE_ME = "is_mergeme";

        static final String VER = "ver";
    }

    //手机号登录
    class PhoneParamKeys {
        /**
         * DesKey and Data form the encrypted pInfo JSON; the names shared with LoginParamKeys have
         * the same values, so Phone and the Forget group send identical key names.
         */
        static final String PHONE = "phone";
        static final String P_CODE = "pCode";
        static final String DATA = "Data";
        static final String DES_KEY = "DesKey";
        static final String P_INFO = "pInfo";
        static final String CHANNEL_ID = "channelId";
        static final String IMEI = "imei";
        static final String DEVICE = "device";
        static final String USER_NAME = "userName";
        static final String VERSION_ID = "versionId";

        static final String TOKEN = "token";
        static final String VERIFY_LOGIN = "verifyLogin";

        static final String IS_BIND_ME = "isBindMe";
        static final String IS_MERGE_ME = "isMergeMe";

        static final String VER = "ver";
        static final String P1 = "p1";
    }

}
