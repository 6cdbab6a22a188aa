/*
 * Sends account requests (phone, password, auth-code, verified-login, password reset and phone
 * binding) and reports the outcome through a LoginListener. login() calls reset(), picks the
 * endpoint for the LoginType, has buildLoginParams() build a partly signed parameter map, then
 * posts it on a new HttpsChannel. The channel's events come back to httpListener, which hands the
 * response text to parseResponse(). parseResponse() either reports straight away or passes the
 * JSON body to a BodyParser, whose callback reports. setListener, setExtraParams and
 * setLoginSource must be called before login(), because the map is built from their values at that
 * moment.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dj.muxiang.device.SmDevice;
import com.ta.utdid2.device.UTDevice;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.DES;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.RSA;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.security.SecureRandom;
import java.util.Map;

import org.json.JSONObject;

/**
 * Signing of the parameter map and the shared response state (responseCode, responseMsg,
 * loginType, userAccount) come from AccountParamSigner.
 */
public class LoginRequest extends AccountParamSigner {
    /**
     * Request keys in camelCase, used by the phone-number family and the verified-login request.
     */
    class CommonParamKeys {
        static final String channelIdCommonKey = "channelId";
        static final String verifyLoginKey = "verifyLogin";
        static final String isMergeMeCommonKey = "isMergeMe";
        static final String tokenKey = "token";
        static final String isBindMeKey = "isBindMe";
        static final String userNameCommonKey = "userName";
        static final String versionIdCommonKey = "versionId";
        static final String p1CommonKey = "p1";
        static final String imeiCommonKey = "imei";
        static final String deviceCommonKey = "device";
        static final String pInfoKey = "pInfo";
        static final String desKey = "DesKey";
        static final String dataKey = "Data";
        static final String pCodeKey = "pCode";
        static final String phoneKey = "phone";
        static final String verCommonKey = "ver";
    }

    /**
     * Snake_case keys for the account-plus-password request. user_name is also reused by the
     * auth-code request.
     */
    class PwdLoginKeys {
        static final String devicePwdKey = "device";
        static final String userNamePwdKey = "user_name";
        static final String passwordKey = "password";
        static final String imeiPwdKey = "imei";
        static final String channelIdPwdKey = "channel_id";
        static final String verPwdKey = "ver";
        static final String versionIdPwdKey = "version_id";
        static final String isMergeMePwdKey = "is_mergeme";
    }

    /**
     * Snake_case keys for the auth-code request.
     */
    class SnakeParamKeys {
        static final String userNameSnakeKey = "user_name";
        static final String refreshMyTokenKey = "refresh_mytoken";
        static final String versionIdSnakeKey = "version_id";
        static final String deviceSnakeKey = "device";
        static final String p1SnakeKey = "p1";
        static final String channelIdSnakeKey = "channel_id";
        static final String authCodeKey = "auth_code";
        static final String imeiSnakeKey = "imei";
        static final String verSnakeKey = "ver";
        static final String isMergeMeSnakeKey = "is_mergeme";
    }

    /**
     * CamelCase keys for the verified-login request, most of which go into the unsigned part of
     * the map.
     */
    class ParamKeys {
        static final String channelIdKey = "channelId";
        static final String userNameKey = "userName";
        static final String accessTokenKey = "accessToken";
        static final String newP4Key = "newP4";
        static final String versionIdKey = "versionId";
        static final String imeiKey = "imei";
        static final String p1Key = "p1";
        static final String deviceKey = "device";
    }

    private LoginListener listener;
    /**
     * Caller-supplied parameters. buildLoginParams() merges them before sign(), so they are
     * covered by the signature.
     */
    private Map<String, String> extraParams;
    private Map<String, String> defaultParams;
    private HttpsChannel channel;
    private boolean mergeMe;
    /**
     * Sent as "loginSource" only when non-empty, and added after signing.
     */
    private String loginSource;
    private boolean forgetMode;

    /**
     * Handles only event codes 0 (failure) and 5 (response text). Every other code is ignored.
     */
    private OnHttpsEventListener httpListener = new OnHttpsEventListener() {
        @Override
        public void onHttpEvent(int which, Object param) {
            switch (which) {
                case 0: // request failed
                    // When isActive() returns false, the event is dropped and the listener hears
                    // nothing.
                    if (!isActive()) {
                        return;
                    }
                    if (listener != null) {
                        // There is no response body here, so the code is reported as -1 together
                        // with whatever responseMsg currently holds.
                        listener.onLoginResult(false, null, -1, responseMsg, null, false, false);
                    }
                    break;
                case 5: // response received
                    if (!isActive()) {
                        return;
                    }
                    // For event 5 the payload is expected to be the raw response string; a
                    // different type would throw ClassCastException here, outside parseResponse's
                    // catch.
                    String result = (String) param;
                    parseResponse(result);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected boolean parseResponse(final String response) {
        try {
            JSONObject jo = new JSONObject(response);
            // getInt and getString throw if "code" or "msg" is missing. The catch below then
            // reports failure with the previous responseCode and responseMsg.
            responseCode = jo.getInt("code");
            responseMsg = jo.getString("msg");
            // Any non-zero code is treated as a server-side failure, and the body is never parsed.
            if (responseCode != 0) {
                if (listener != null) {
                    listener.onLoginResult(false, response, responseCode, responseMsg, engine, hasContent, chapterItems);
                }
                return false;
            }
            // Phone binding and phone change need no BodyParser; their optional body just
            // refreshes the stored account. That refresh happens only when a listener is set.
            if (loginType == LoginType.ChangePhoneNew || loginType == LoginType.BundPhone) {
                if (listener != null) {
                    JSONObject bodyObj = jo.optJSONObject("body");
                    if (bodyObj != null) {
                        Account.getInstance().updateAccountInfo(bodyObj.toString());
                    }
                    listener.onLoginResult(true, response, responseCode, responseMsg, engine, hasContent, chapterItems);
                }
                return true;
            }
            // Every other type requires a "body" object. If it is absent, getJSONObject throws and
            // the failure is reported from the catch.
            JSONObject body = jo.getJSONObject("body");
            final BodyParser parser = new BodyParser();
            parser.setCallback(new ResultCallback() {

                @Override
                public void onResult(boolean success, int code, String msg) {
                    if (null != listener) {
                        listener.onLoginResult(success, response, code, msg, engine, hasContent, chapterItems);
                    }
                }

                @Override
                public void onError() {
                    // The parsed body is cleared before the failure is reported with the top-level
                    // code and message rather than the parser's own.
                    parser.jsonBody = null;
                    if (null != listener) {
                        listener.onLoginResult(false, response, responseCode, responseMsg, engine, hasContent, chapterItems);
                    }
                }

                // A cancel from the parser produces no listener callback at all.
                @Override
                public void onCancel() {
                }
            });
            parser.parse(body);
            // true means only that the body was handed to the parser. The real success or failure
            // arrives later through ResultCallback.
            return true;
        } catch (Throwable e) {
            if (null != listener) {
                listener.onLoginResult(false, response, responseCode, responseMsg, engine, hasContent, chapterItems);
            }
            LOG.e(e);
        }
        return false;
    }

    public void setMergeMe(boolean mergeMe) {
        this.mergeMe = mergeMe;
    }

    public void setExtraParams(Map<String, String> param) {
        extraParams = param;
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    public Map<String, String> getDefaultParams() {
        return defaultParams;
    }

    public void setLoginSource(String s) {
        loginSource = s;
    }

    /**
     * Returns without any listener callback when account or pwd is empty. Otherwise it clears
     * earlier state with reset() before the new type and account are stored.
     */
    public void login(LoginType loginType, String account, String pwd, String extra) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            return;
        }
        reset();
        String url = null;
        // Phone, Forget, ChangePwd, NeedBindPhone and NeedVerify all post to the same phone-number
        // endpoint; only the parameters and the stored loginType tell them apart.
        switch (loginType) {
            case Phone:
                userAccount = account;
                this.loginType = LoginType.Phone;
                url = URL.appendURLParamAndBoxID(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
                break;
            case TorbedorId:
                userAccount = account;
                this.loginType = LoginType.TorbedorId;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_PWD_LOGIN);
                break;
            // The AuthCode case leaves userAccount as reset() left it.
            case AuthCode:
                this.loginType = LoginType.AuthCode;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_AUTHCODE_LOGIN);
                break;
            case Forget: // 忘记密码
                userAccount = account;
                // The forget flag is set here and is not cleared anywhere in this method.
                forgetMode = true;
                this.loginType = LoginType.Forget;
                url = URL.appendURLParamAndBoxID(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
                break;
            case ChangePwd: // 修改密码
                userAccount = account;
                this.loginType = LoginType.ChangePwd;
                url = URL.appendURLParamAndBoxID(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
                break;
            case BundPhone: // 绑定手机号
                userAccount = account;
                this.loginType = LoginType.BundPhone;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_BINDPHONE);
                break;
            case NeedBindPhone: // 绑定手机
                userAccount = account;
                // extra is stored only for NeedBindPhone; the other types ignore it when choosing
                // the request.
                extraValue = extra;
                this.loginType = LoginType.NeedBindPhone;
                url = URL.appendURLParamAndBoxID(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
                break;
            case NeedVerify: //验证手机
                userAccount = account;
                this.loginType = LoginType.NeedVerify;
                url = URL.appendURLParamAndBoxID(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
                break;
            case ChangePhoneNew: // 修改手机号，绑定新手机
                userAccount = account;
                this.loginType = LoginType.ChangePhoneNew;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_CHANGE_PHONE_NEW);
                break;
            case UMVerifyLogin:
                userAccount = account;
                this.loginType = LoginType.UMVerifyLogin;
                url = URL.appendURLParamAndBoxID(URL.URL_ACCOUNT_LOGIN_UM_VERIFY);
                break;
            default:
                break;
        }
        // Uses the loginType argument rather than the field, though both hold the same value for
        // every case handled above.
        Map<String, String> params = buildLoginParams(loginType, account, pwd, extra);
        // Each call creates a fresh channel, replacing the reference to any earlier one.
        channel = new HttpsChannel(httpListener);
        if (null != listener) {
            // onLoginStart fires before the post is issued, so a listener can show progress before
            // any result event arrives.
            listener.onLoginStart();
        }
        channel.onPost(url, params);
    }

    /**
     * Builds one map in two stages. Keys placed in params before sign() are signed. Keys gathered
     * in the local extraParams are appended afterwards, so they are sent but not signed. Because
     * they are added with putAll, an unsigned key replaces a signed key of the same name.
     */
    private Map<String, String> buildLoginParams(LoginType loginType, String account, String pwd, String extra) {
        Map<String, String> params = new ArrayMap<>();//参与sign的参数
        // This local map hides the field of the same name. The field is reached only through
        // this.extraParams below.
        Map<String, String> extraParams = new ArrayMap<>();//不参与sign的参数
        // For TorbedorId, AuthCode and UMVerifyLogin the account is sent as given. Only the
        // phone-number family below replaces it with an RSA-encrypted form.
        String rsa = account;
        if (loginType == LoginType.Phone || loginType == LoginType.Forget || loginType == LoginType.ChangePwd
                || loginType == LoginType.BundPhone || loginType == LoginType.NeedBindPhone
                || loginType == LoginType.NeedVerify || loginType == LoginType.ChangePhoneNew) {
            JSONObject pInfo = null;
            try {
                // nextInt(89999999) yields 0..89999998, so the key ranges from 10000000 to
                // 99999998 and always has exactly 8 digits.
                String desKey = String.valueOf(new SecureRandom().nextInt(89999999) + 10000000);
                // The random DES key is sent only RSA-encrypted, in the DesKey field of pInfo.
                String RsaKey = RSA.encrypt(desKey,
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFxo8kt6ftwFZ5QSXuVUOrQvYp4fLVQb3uK/sgYwuR0A+rYdp97UsrjVWGjUQBUhKvjhDcJ8MIY22FJ4y1m/qmbHAeNytfuP1pSnb34MEFV5tGUNvozAX/teuVARBLrlk9lql3ipJFKj0LWuZa7eHhX26OdyXDjuA+Xw0hkEuW2QIDAQAB");
                JSONObject json = new JSONObject();
                json.put(CommonParamKeys.phoneKey, account);
                json.put(CommonParamKeys.pCodeKey, pwd);
                // The phone and code are sent as a JSON object {phone, pCode}, DES-encrypted with
                // the random key and then Base64-encoded into Data.
                byte[] data = DES.encryptIPS(json.toString().getBytes("UTF-8"), desKey);
                String base64 = BASE64.encode(data);
                pInfo = new JSONObject();
                pInfo.put(CommonParamKeys.desKey, RsaKey);
                pInfo.put(CommonParamKeys.dataKey, base64);
            } catch (Exception e) {
                pInfo = null;
            }
            // This runs outside the try block, so an exception from RSA.encrypt here is not caught
            // in this method.
            rsa = RSA.encrypt(account,
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFxo8kt6ftwFZ5QSXuVUOrQvYp4fLVQb3uK/sgYwuR0A+rYdp97UsrjVWGjUQBUhKvjhDcJ8MIY22FJ4y1m/qmbHAeNytfuP1pSnb34MEFV5tGUNvozAX/teuVARBLrlk9lql3ipJFKj0LWuZa7eHhX26OdyXDjuA+Xw0hkEuW2QIDAQAB");
            // pInfo goes into the unsigned part of the map.
            if (pInfo != null) {
                extraParams.put(CommonParamKeys.pInfoKey, pInfo.toString());
            }
        }
        switch (loginType) {
            case Phone:
                params.put(CommonParamKeys.phoneKey, rsa);
                params.put(CommonParamKeys.channelIdCommonKey, Device.CUSTOMER_ID);
                params.put(ParamKeys.versionIdKey, Device.APP_UPDATE_VERSION);
                params.put(ParamKeys.deviceKey, DeviceInfor.urlEncode(DeviceInfor.mModelNumber));
                params.put(ParamKeys.imeiKey, DeviceInfor.getIMEI());
                extraParams.put(CommonParamKeys.userNameCommonKey, Account.getInstance().getUserName());
                break;
            case TorbedorId:
                // The password request sends pwd as given under "password", next to the
                // unencrypted account.
                params.put(PwdLoginKeys.userNamePwdKey, rsa);
                params.put(PwdLoginKeys.passwordKey, pwd);
                params.put(PwdLoginKeys.imeiPwdKey, DeviceInfor.getIMEI());
                params.put(PwdLoginKeys.channelIdPwdKey, Device.CUSTOMER_ID);
                params.put(PwdLoginKeys.versionIdPwdKey, Device.APP_UPDATE_VERSION);
                params.put(SnakeParamKeys.deviceSnakeKey, DeviceInfor.mModelNumber);
                break;
            case AuthCode:
                params.put(PwdLoginKeys.userNamePwdKey, rsa);
                // For AuthCode, pwd carries the verification code.
                params.put(SnakeParamKeys.authCodeKey, pwd);
                params.put(SnakeParamKeys.imeiSnakeKey, DeviceInfor.getIMEI());
                params.put(SnakeParamKeys.channelIdSnakeKey, Device.CUSTOMER_ID);
                params.put(SnakeParamKeys.versionIdSnakeKey, Device.APP_UPDATE_VERSION);
                params.put(SnakeParamKeys.refreshMyTokenKey, "0");
                params.put(SnakeParamKeys.p1SnakeKey, Account.getInstance().getP1());
                break;
            case ChangePwd:
            case Forget:
            case BundPhone:
            case NeedBindPhone:
            case NeedVerify:
            case ChangePhoneNew:
                params.put(CommonParamKeys.phoneKey, rsa);
                params.put(CommonParamKeys.channelIdCommonKey, Device.CUSTOMER_ID);
                params.put(CommonParamKeys.versionIdCommonKey, Device.APP_UPDATE_VERSION);
                params.put(CommonParamKeys.imeiCommonKey, DeviceInfor.getIMEI());
                params.put(CommonParamKeys.deviceCommonKey, DeviceInfor.urlEncode(DeviceInfor.mModelNumber));
                // Only binding and changing a phone need the current user name and token, so that
                // the server can link the number to the signed-in account.
                if (loginType == LoginType.BundPhone
                        || loginType == LoginType.ChangePhoneNew) {
                    params.put(CommonParamKeys.userNameCommonKey, Account.getInstance().getCurrentUserName());
                    params.put(CommonParamKeys.tokenKey, Account.getInstance().getUserToken());
                }
                if (loginType == LoginType.NeedBindPhone) {
                } else if (loginType == LoginType.NeedVerify) {
                }
                break;
            case UMVerifyLogin:
                params.put(CommonParamKeys.channelIdCommonKey, Device.CUSTOMER_ID);
                params.put(CommonParamKeys.versionIdCommonKey, Device.APP_UPDATE_VERSION);
                params.put(CommonParamKeys.deviceCommonKey, DeviceInfor.urlEncode(DeviceInfor.mModelNumber));
                params.put(CommonParamKeys.imeiCommonKey, DeviceInfor.getIMEI());
                extraParams.put(ParamKeys.userNameKey, Account.getInstance().getUserName());
                // For verified login the account argument is sent as the access token. Like the
                // user name and p1, it stays outside the signature.
                extraParams.put(ParamKeys.accessTokenKey, rsa);
                extraParams.put(ParamKeys.newP4Key, "501656");
                extraParams.put(ParamKeys.p1Key, Account.getInstance().getP1());
                break;
            default:
                break;
        }
        // Caller parameters go in before sign() so the signature covers them. A caller key with
        // the same name as a built-in key overwrites it.
        if (this.extraParams != null && !this.extraParams.isEmpty()) {
            params.putAll(this.extraParams);
        }
        sign(params);
        // The smboxid value is added only for these types. It is left out for TorbedorId,
        // AuthCode, BundPhone and ChangePhoneNew.
        if ((loginType == LoginType.Phone || loginType == LoginType.Forget
                || loginType == LoginType.ChangePwd
                || loginType == LoginType.NeedBindPhone
                || loginType == LoginType.NeedVerify
                || loginType == LoginType.UMVerifyLogin)) {
            String smboxid = SmDevice.getBoxId();
            // A missing or empty device box id just omits the parameter.
            if (!TextUtils.isEmpty(smboxid)) {
                extraParams.put("smboxid", DeviceInfor.urlEncode(smboxid));
            }
        }
        if (!TextUtils.isEmpty(loginSource)) {
            extraParams.put("loginSource", loginSource);
        }
        // utdId is put after sign(), so it is not covered by the signature.
        params.put("utdId", UTDevice.getUtdid(APP.getAppContext()));

        // This merge must stay after sign(). Moving it earlier would bring pInfo, smboxid and
        // loginSource into the signed set and change the signature.
        if (extraParams != null && !extraParams.isEmpty()) {
            params.putAll(extraParams);
        }
        return params;
    }
}
