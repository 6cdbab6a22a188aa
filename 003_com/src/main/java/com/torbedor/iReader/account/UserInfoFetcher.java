/*
 * Fetches the signed-in user's profile from one of two endpoints and hands it to an optional
 * listener. fetchK12UserInfo sends the K12 user name and token with device fields. fetchUserInfo
 * sends a sorted, signed map of user name, session id and timestamp. Both send a finished response
 * to handleUserInfoResponse, which saves the body through Account and fills a Bundle for the
 * listener. Network errors reach the listener as errno -1.
 */
package com.torbedor.iReader.account;

import android.os.Bundle;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpsChannel;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class UserInfoFetcher {
    /**
     * Keys of the sorted map built by buildSignedParams.
     */
    class SignParamKeys {
        static final String userName = "user_name";
        static final String sessionId = "session_id";
        static final String timestamp = "timestamp";
        static final String sign = "sign";
    }

    class UserInfoResponseKeys {
        static final String code = "code";
        static final String msg = "msg";

        static final String body = "body";
        static final String nick = "nick";
        static final String sex = "SEX";
        static final String phone = "phone";
        static final String avatar = "avatar";
    }

    /**
     * Optional; every notification checks it for null, so fetching with no listener still saves
     * the result.
     */
    private UserInfoCallback listener;

    private HttpsChannel channel;

    /**
     * optString returns "" for missing keys, so absent fields end up as empty strings. A parse
     * failure is only printed, which can leave the bundle partly filled or empty.
     */
    private void fillBundleFromJson(String json, Bundle bundle) {
        try {
            JSONObject object = new JSONObject(json);
            String nickName = object.optString(UserInfoResponseKeys.nick);
            String mobile = object.optString("bindPhone");
            bundle.putString("nick", nickName);
            bundle.putString("avatar", Util.convertAvatar(object.optString(UserInfoResponseKeys.avatar)));
            bundle.putString("bindPhone", mobile);
            bundle.putString("bindWechat", object.optString("bindWechat"));
            bundle.putString("bindQQ", object.optString("bindQQ"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * signWithLocalTime runs after device, userName, token and imei are put and before channelId
     * and versionId, so those last two are added after the signing step.
     */
    public void fetchK12UserInfo() {

        Map<String, String> params = new ArrayMap<String, String>();
        params.put("device", DeviceInfor.mModelNumber);
        params.put("userName", Account.getInstance().getK12UserName());
        params.put("token", Account.getInstance().getK12Token());
        params.put("imei", DeviceInfor.getIMEI());
        BaseAccountHandler.signWithLocalTime(params);
        params.put("channelId", Device.CUSTOMER_ID);
        params.put("versionId", Device.APP_UPDATE_VERSION);

        AbsHttpsChannel channel = new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int msgType, Object obj) {
                switch (msgType) {
                    // A network error is reported as errno -1, separate from the server codes set
                    // by handleUserInfoResponse.
                    case 0: // error
                        if (listener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("errno", -1);
                            listener.onResult(false, bundle);
                        }
                        break;
                    case 5: // finished
                        handleUserInfoResponse((String) obj);
                        break;
                }
            }
        });

        // Fires before the request is posted.
        if (listener != null)
            listener.onStart();

        channel.onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_USER_INFO), params);
    }

    /**
     * Returns true only when code is 0 and body parses as an object, and it saves the body before
     * notifying. If code is 0 but body is missing, getJSONObject throws, errCode stays 0, and the
     * listener gets a failure with errno 0 and an empty errmsg. For a nonzero code, errmsg comes
     * from msg.
     */
    protected boolean handleUserInfoResponse(String msg) {
        int errCode = 0;
        String errMsg = "";
        Bundle bundle = new Bundle();
        try {
            JSONObject object = new JSONObject(msg);
            errCode = object.getInt(UserInfoResponseKeys.code);
            if (errCode == 0) {
                JSONObject k12 = object.getJSONObject(UserInfoResponseKeys.body);
                if (k12 != null) {
                    Account.getInstance().saveK12UserInfo(k12.toString());
                    if (listener != null) {
                        fillBundleFromJson(k12.toString(), bundle);
                        listener.onResult(true, bundle);
                    }
                    return true;
                }
            } else {
                // A nonzero code skips the body entirely, so Account keeps its earlier user info.
                errMsg = object.optString(UserInfoResponseKeys.msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (listener != null) {
            bundle.putInt("errno", errCode);
            bundle.putString("errmsg", errMsg);
            listener.onResult(false, bundle);
        }
        return false;
    }

    /**
     * Set this before either fetch method if onStart is wanted; both read the field at the time
     * they run.
     */
    public void setListener(UserInfoCallback l) {
        listener = l;
    }

    /**
     * 获取用户信息
     */
    public void fetchUserInfo() {
        // The signed map is built before posting, so its timestamp is the moment this call starts.
        final Map<String, String> params = buildSignedParams();

        AbsHttpsChannel channel = new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int msgType, Object obj) {
                switch (msgType) {
                    case 0: // error
                        if (listener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("errno", -1);
                            listener.onResult(false, bundle);
                        }
                        break;
                    case 5: // finished
                        handleUserInfoResponse((String) obj);
                        break;
                }
            }
        });

        if (listener != null)
            listener.onStart();

        channel.onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_USER_INFO), params);
    }

    /**
     * TreeMap orders the keys session_id, timestamp, user_name, so getSortedParamStr sees them in
     * that order. sign is added after the string is built, so the signed string never includes
     * sign itself.
     */
    protected Map<String, String> buildSignedParams() {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put(SignParamKeys.userName, Account.getInstance().getUserName());
        params.put(SignParamKeys.sessionId, Account.getInstance().getSessionId());
        params.put(SignParamKeys.timestamp, String.valueOf(System.currentTimeMillis()));
        String paramStr = Util.getSortedParamStr(params);
        params.put(SignParamKeys.sign, Account.getInstance().signParams(paramStr));

        return params;
    }
}
