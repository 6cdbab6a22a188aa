/*
 * Builds and sends account login and phone-binding requests, and turns the server reply into a
 * callback result. login records the chosen LoginType and account in inherited state, picks an
 * endpoint, gets one flat parameter map from buildRequestParams and posts it through a new
 * HttpsChannel. The channel reports to httpsListener, which passes a received body to
 * parseResponse or reports a failure, in both cases only when hasToken() is true. parseResponse
 * reports errors and bind or change-phone results directly, and hands any other successful body to
 * PlatformLoginRequest, whose callback relays the final outcome to loginCallback.
 * setLoginCallback, setExtraParams and setLoginSource must be called before login to affect that
 * request.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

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
import com.dj.guaman.boxid.BoxIdHelper;

import java.security.SecureRandom;
import java.util.Map;

import org.json.JSONObject;

/**
 * Uses shared login state inherited from BaseAccountHandler, such as loginType, accountToken,
 * pendingUserName, code, message, pcodeSid, isNewlyBind and isMerged.
 */
public class AccountLoginTask extends BaseAccountHandler {
   /**
    * Base64 text of an RSA public key passed to RSA.encrypt. For phone-type logins it encrypts
    * both the one-time DES key and the phone value placed in the parameter map.
    */
   private static final String ENCRYPT_KEY =
           "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFxo8kt6ftwFZ5QSXuVUOrQvYp4fLVQb3uK/sgYwuR0A+rYdp97UsrjVWGjUQBUhKvjhDcJ8MIY22FJ4y1m/qmbHAeNytfuP1pSnb34MEFV5tGUNvozAX/teuVARBLrlk9lql3ipJFKj0LWuZa7eHhX26OdyXDjuA+Xw0hkEuW2QIDAQAB";

   /**
    * Gets onLoginStart before each post and onLoginResult for handled replies and failures. Every
    * use is null-checked, so login also runs with no callback set.
    */
   private LoginCallback loginCallback;
   /**
    * Caller-supplied pairs merged into the map before signWithLocalTime runs. A key equal to a
    * built-in one replaces that value.
    */
   private Map<String, String> extraParams;
   /**
    * Sent as loginSource only when non-empty.
    */
   private String loginSource;
   private boolean isFlagSet;
   private boolean isForgetLogin;
   private Map<String, String> extraInfo;
   /**
    * Replaced by a new channel on every login call.
    */
   private HttpsChannel httpsChannel;


   /**
    * Message type 5 carries the response body as a String and type 0 signals a failed request.
    * Both check hasToken() first and do nothing when it returns false.
    */
   private OnHttpsEventListener httpsListener = new OnHttpsEventListener() {
      @Override
      public void onHttpEvent(int msgType, Object obj) {
         switch (msgType) {
            // Response received
            case 5:
               if (!hasToken()) {
                  break;
               }
               String body = (String)obj;
               parseResponse(body);
               break;

            // Request failed
            case 0:
               if (!hasToken()) {
                  break;
               }
               if (loginCallback != null) {
                  // The failure is reported with code -1, whatever the message field holds at this
                  // point, and no response body.
                  loginCallback.onLoginResult(false, null, -1, message, null, false, false);
               }
               break;
         }
      }
   };

   /**
    * The phone endpoints and UMVerifyParams use camelCase keys, while PasswordParams and
    * AuthCodeParams spell the same ideas in snake_case, so each LoginType must use its own key
    * set.
    */
   interface PhoneParams {
      static final String P_INFO = "pInfo";
      static final String P1 = "p1";
      static final String IS_MERGE_ME = "isMergeMe";
      static final String IS_BIND_ME = "isBindMe";
      static final String PHONE = "phone";
      static final String CHANNEL_ID = "channelId";
      static final String VERSION_ID = "versionId";
      static final String IMEI = "imei";
      static final String DEVICE = "device";
      static final String USER_NAME = "userName";
      static final String VER = "ver";
      static final String P_CODE = "pCode";
      static final String VERIFY_LOGIN = "verifyLogin";
      static final String DES_KEY = "DesKey";
      static final String DATA = "Data";
      static final String TOKEN = "token";
   }

   interface PasswordParams {
      static final String PASSWORD = "password";
      static final String CHANNEL_ID = "channel_id";
      static final String VERSION_ID = "version_id";
      static final String IMEI = "imei";
      static final String DEVICE = "device";
      static final String USER_NAME = "user_name";
      static final String VER = "ver";
      static final String IS_MERGE_ME = "is_mergeme";
   }

   interface AuthCodeParams {
      static final String USER_NAME = "user_name";
      static final String CHANNEL_ID = "channel_id";
      static final String VERSION_ID = "version_id";
      static final String IMEI = "imei";
      static final String DEVICE = "device";
      static final String VER = "ver";
      static final String AUTH_CODE = "auth_code";
      static final String REFRESH_MY_TOKEN = "refresh_mytoken";
      static final String P1 = "p1";
      static final String IS_MERGE_ME = "is_mergeme";
   }

   interface UMVerifyParams {
      static final String USER_NAME = "userName";
      static final String ACCESS_TOKEN = "accessToken";
      static final String NEW_P4 = "newP4";
      static final String CHANNEL_ID = "channelId";
      static final String VERSION_ID = "versionId";
      static final String IMEI = "imei";
      static final String DEVICE = "device";
      static final String P1 = "p1";
   }

   /**
    * Returns one flat map. urlParams and postParams are kept apart only to control ordering: extra
    * params go in before signWithLocalTime, and postParams is merged in at the end, where it
    * overwrites any equal key. token1 is the account or phone, or the access token for
    * UMVerifyLogin. token2 is the password, verification code or auth code.
    */
   private Map<String, String> buildRequestParams(LoginType type, String token1, String token2,
                                                  String userName) {
      Map<String, String> urlParams = new ArrayMap<>();
      Map<String, String> postParams = new ArrayMap<>();

      JSONObject pInfo = null;
      String urlParamToken1 = token1;
      // For these seven phone-style types, token1 is sent RSA-encrypted in the phone field, and
      // the clear phone and code travel only inside pInfo.
      if (type == LoginType.Phone || type == LoginType.Forget || type == LoginType.ChangePwd
              || type == LoginType.NeedBindPhone || type == LoginType.NeedVerify || type == LoginType.ChangePhoneNew
              || type == LoginType.BundPhone) {
         // Phone and code are DES-encrypted with a one-time key, which is itself RSA-encrypted
         try {
            // nextInt(89999999) yields 0 to 89999998, so the key is always an eight-digit number
            // from 10000000 to 99999998. For example, a draw of 0 gives 10000000.
            String random = String.valueOf(new SecureRandom().nextInt(89999999) + 10000000);
            String encryptKey = RSA.encrypt(random, ENCRYPT_KEY);

            JSONObject pInfoStrClear = new JSONObject();
            pInfoStrClear.put(PhoneParams.PHONE, token1);
            pInfoStrClear.put(PhoneParams.P_CODE, token2);

            // The JSON holding phone and pCode is UTF-8 encoded, DES-encrypted with the random key
            // through DES.encryptIPS, then Base64-encoded. The server receives that key only in
            // RSA-encrypted form under DesKey.
            String encryptContent = BASE64.encode(
                    DES.encryptIPS(pInfoStrClear.toString().getBytes("UTF-8"), random));

            pInfo = new JSONObject();
            pInfo.put(PhoneParams.DES_KEY, encryptKey);
            pInfo.put(PhoneParams.DATA, encryptContent);
         } catch (Exception e) {
         }
         // This runs outside the try, so the phone field is still encrypted when building pInfo
         // threw. In that case pInfo stays null and no pInfo key is sent.
         urlParamToken1 = RSA.encrypt(token1, ENCRYPT_KEY);
      }
      if (pInfo != null) {
         postParams.put(PhoneParams.P_INFO, pInfo.toString());
      }

      switch (type) {
         case Phone:
            urlParams.put(PhoneParams.PHONE, urlParamToken1);
            urlParams.put(PhoneParams.CHANNEL_ID, Device.CUSTOMER_ID);
            urlParams.put(PhoneParams.VERSION_ID, Device.APP_UPDATE_VERSION);
            urlParams.put(PhoneParams.DEVICE, DeviceInfor.urlEncode(DeviceInfor.mModelNumber));
            urlParams.put(PhoneParams.IMEI, DeviceInfor.getIMEI());

            // For Phone, userName comes from the current Account, not from the method arguments.
            postParams.put(PhoneParams.USER_NAME, Account.getInstance().getUserName());
            break;
         case TorbedorId:
            urlParams.put(PasswordParams.USER_NAME, urlParamToken1);
            // The password and AuthCode cases put token1 and token2 into the map without
            // encryption.
            urlParams.put(PasswordParams.PASSWORD, token2);
            urlParams.put(PasswordParams.IMEI, DeviceInfor.getIMEI());
            urlParams.put(PasswordParams.CHANNEL_ID, Device.CUSTOMER_ID);
            urlParams.put(PasswordParams.VERSION_ID, Device.APP_UPDATE_VERSION);
            urlParams.put(PasswordParams.DEVICE, DeviceInfor.mModelNumber);
            break;
         case AuthCode:
            urlParams.put(AuthCodeParams.USER_NAME, urlParamToken1);
            urlParams.put(AuthCodeParams.AUTH_CODE, token2);
            urlParams.put(AuthCodeParams.IMEI, DeviceInfor.getIMEI());
            urlParams.put(AuthCodeParams.CHANNEL_ID, Device.CUSTOMER_ID);
            urlParams.put(AuthCodeParams.VERSION_ID, Device.APP_UPDATE_VERSION);
            // AuthCode always sends refresh_mytoken as 0, along with the p1 stored in Account.
            urlParams.put(AuthCodeParams.REFRESH_MY_TOKEN, "0");
            urlParams.put(AuthCodeParams.P1, Account.getInstance().getP1());
            break;
         case Forget:
         case ChangePwd:
         case BundPhone:
         case NeedBindPhone:
         case NeedVerify:
         case ChangePhoneNew:
            urlParams.put(PhoneParams.PHONE, urlParamToken1);
            urlParams.put(PhoneParams.CHANNEL_ID, Device.CUSTOMER_ID);
            urlParams.put(PhoneParams.VERSION_ID, Device.APP_UPDATE_VERSION);
            urlParams.put(PhoneParams.IMEI, DeviceInfor.getIMEI());
            urlParams.put(PhoneParams.DEVICE, DeviceInfor.urlEncode(DeviceInfor.mModelNumber));
            // Only binding a phone and changing to a new phone also identify the signed-in account
            // by its user name and token.
            if (type == LoginType.BundPhone || type == LoginType.ChangePhoneNew) {
               urlParams.put(PhoneParams.USER_NAME,
                       Account.getInstance().getAccountUserName());
               urlParams.put(PhoneParams.TOKEN,
                       Account.getInstance().getToken());
            }
            break;
         case UMVerifyLogin:
            urlParams.put(UMVerifyParams.CHANNEL_ID, Device.CUSTOMER_ID);
            urlParams.put(UMVerifyParams.VERSION_ID, Device.APP_UPDATE_VERSION);
            urlParams.put(UMVerifyParams.DEVICE, DeviceInfor.urlEncode(DeviceInfor.mModelNumber));
            urlParams.put(UMVerifyParams.IMEI, DeviceInfor.getIMEI());
            postParams.put(UMVerifyParams.USER_NAME, Account.getInstance().getUserName());
            postParams.put(UMVerifyParams.P1, Account.getInstance().getP1());
            // Here token1 is the access token, sent as given, because UMVerifyLogin is not in the
            // encryption branch above.
            postParams.put(UMVerifyParams.ACCESS_TOKEN, token1);
            postParams.put(UMVerifyParams.NEW_P4, "501656");
            break;
      }

      // Extra params are added first so they are already in the map when signWithLocalTime runs.
      // The box id, loginSource, utdId and postParams are added only after it.
      if (extraParams != null && !extraParams.isEmpty()) {
         urlParams.putAll(extraParams);
      }
      signWithLocalTime(urlParams);

      // Attach the device box id, if available
      if (type == LoginType.Phone || type == LoginType.Forget || type == LoginType.ChangePwd ||
              type == LoginType.NeedBindPhone || type == LoginType.NeedVerify || type == LoginType.UMVerifyLogin) {
         String smbox_value = BoxIdHelper.getBoxId();

         if (!TextUtils.isEmpty(smbox_value)) {
            postParams.put("smboxid", DeviceInfor.urlEncode(smbox_value));
         }
      }

      if (!TextUtils.isEmpty(loginSource)) {
         postParams.put("loginSource", loginSource);
      }

      // utdId is added for every login type.
      urlParams.put("utdId", UTDevice.getUtdid(APP.getAppContext()));

      // Merging last lets a post value replace an equal key. For example, an extra param named
      // userName is overwritten by the Account user name for Phone.
      if (!postParams.isEmpty()) {
         urlParams.putAll(postParams);
      }

      return urlParams;
   }

   public void setLoginSource(String source) {
      this.loginSource = source;
   }

   public void setExtraParams(Map<String, String> extraParams) {
      this.extraParams = extraParams;
   }

   public void setFlagSet(boolean flagSet) {
      this.isFlagSet = flagSet;
   }

   public Map<String, String> getExtraInfo() {
      return this.extraInfo;
   }

   /**
    * Returns without posting or calling back when account or pwd is empty. For UMVerifyLogin,
    * account is the access token. newPwd is forwarded as the userName argument and, for
    * NeedBindPhone, kept in pendingUserName. resetLoginState runs before the new state is
    * recorded, and loginType is set before the post so parseResponse can branch on it.
    */
   public void login(LoginType type, String account, String pwd, String newPwd) {
      String accountToken = account;
      String userName = newPwd;
      if (TextUtils.isEmpty(accountToken) || TextUtils.isEmpty(pwd)) {
         return;
      }

      String url = null;
      this.resetLoginState();
      switch (type) {
         case Phone:
            this.accountToken = accountToken;
            loginType = LoginType.Phone;
            // Phone, Forget, ChangePwd, NeedBindPhone and NeedVerify all post to this phone-number
            // login URL and differ only in recorded state and parameters. Each of the other types
            // uses its own URL.
            url = URL.appendURLParamAndBoxID(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
            break;
         case TorbedorId:
            this.accountToken = accountToken;
            loginType = LoginType.TorbedorId;
            url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_PWD_LOGIN);
            break;
         // AuthCode is the only case that does not record accountToken.
         case AuthCode:
            loginType = LoginType.AuthCode;
            url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_AUTHCODE_LOGIN);
            break;
         case Forget:
            this.accountToken = accountToken;
            // Only the Forget case sets isForgetLogin.
            isForgetLogin = true;
            loginType = LoginType.Forget;
            url = URL.appendURLParamAndBoxID(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
            break;
         case ChangePwd:
            this.accountToken = accountToken;
            loginType = LoginType.ChangePwd;
            url = URL.appendURLParamAndBoxID(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
            break;
         case BundPhone:
            this.accountToken = accountToken;
            loginType = LoginType.BundPhone;
            url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_BINDPHONE);
            break;
         case NeedBindPhone:
            this.accountToken = accountToken;
            this.pendingUserName = userName;
            loginType = LoginType.NeedBindPhone;
            url = URL.appendURLParamAndBoxID(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
            break;
         case NeedVerify:
            this.accountToken = accountToken;
            loginType = LoginType.NeedVerify;
            url = URL.appendURLParamAndBoxID(URL.URL_ACCOUNT_K12_PHONENUM_LOGIN);
            break;
         case ChangePhoneNew:
            this.accountToken = accountToken;
            loginType = LoginType.ChangePhoneNew;
            url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_CHANGE_PHONE_NEW);
            break;
         case UMVerifyLogin:
            this.accountToken = accountToken;
            loginType = LoginType.UMVerifyLogin;
            url = URL.appendURLParamAndBoxID(URL.URL_ACCOUNT_LOGIN_UM_VERIFY);
            break;
      }
      // onLoginStart is called after the parameters are built and before the channel is asked to
      // post them.
      Map<String, String> params = buildRequestParams(type, accountToken, pwd, userName);
      httpsChannel = new HttpsChannel(httpsListener);
      if (loginCallback != null) {
         loginCallback.onLoginStart();
      }
      httpsChannel.onPost(url, params);
   }

   @Override
   protected boolean parseResponse(String responseBody) {
      try {
         JSONObject root = new JSONObject(responseBody);
         code = root.getInt("code");
         message = root.getString("msg");

         if (code != 0) {
            if (loginCallback != null) {
               loginCallback.onLoginResult(false, responseBody, code, message, pcodeSid,
                       isNewlyBind, isMerged);
            }
            return false;
         }

         // Bind and change-phone replies end here. When a body is present, it updates the stored
         // user info and success is reported. The update sits inside the callback null check, so
         // it runs only when a callback is set.
         if (loginType == LoginType.ChangePhoneNew || loginType == LoginType.BundPhone) {
            if (loginCallback != null) {
               JSONObject userInfo = root.optJSONObject("body");
               if (userInfo != null) {
                  Account.getInstance().updateUserInfo(userInfo.toString());
               }
               loginCallback.onLoginResult(true, responseBody, code, message, pcodeSid,
                       isNewlyBind, isMerged);
            }
            return true;
         }

         // Every other successful reply must carry a body object, or getJSONObject throws into the
         // catch.
         JSONObject body = root.getJSONObject("body");

         PlatformLoginRequest request = new PlatformLoginRequest();
         // The platform request decides the outcome. onResult passes on its own result code and
         // message, while onFailed reports the code and message parsed above.
         request.setCallback(new LoginCallback2() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(boolean success, int resultCode, String resultMsg) {
               if (loginCallback != null) {
                  loginCallback.onLoginResult(success, responseBody, resultCode, resultMsg, pcodeSid,
                          isNewlyBind, isMerged);
               }
            }

            @Override
            public void onFailed() {
               // Clears the request's callback before reporting, so the request no longer refers
               // to this callback.
               request.callback = null;
               if (loginCallback != null) {
                  loginCallback.onLoginResult(false, responseBody, code, message, pcodeSid,
                          isNewlyBind, isMerged);
               }
            }
         });
         request.onLoginResponse(body);

         // true means the body was handed to the platform request. The login outcome itself is
         // reported through the callback above.
         return true;
      } catch (Throwable e) {
         if (loginCallback != null) {
            loginCallback.onLoginResult(false, responseBody, code, message, pcodeSid, isNewlyBind, isMerged);
         }
         LOG.e(e);
      }
      return false;
   }

   public void setLoginCallback(LoginCallback loginCallback) {
      this.loginCallback = loginCallback;
   }
}
