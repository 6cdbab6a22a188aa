/*
 * Fetches the signed-in user's profile over HTTPS and reports it to a UserInfoListener.
 * requestUserInfo posts user_name, session_id and timestamp signed through Account.sign.
 * requestK12UserInfo posts device, user, token and IMEI fields signed by AccountParamSigner. Both
 * call onStart before posting and report the failure event as onResult(false) with errno -1. Both
 * route replies through handleUserInfoResponse, which saves the body to Account and turns it into
 * a Bundle. The listener is read when each callback fires, so it must be set before the request
 * for onStart to be delivered.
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

public class UserInfoRequest {
    private UserInfoListener listener;
    private HttpsChannel httpsChannel;

    class UserInfoKeys {
        static final String NICK = "nick";
        static final String AVATAR = "avatar";
        static final String SEX = "SEX";
        static final String BODY = "body";
        static final String MSG = "msg";
        static final String CODE = "code";
        static final String PHONE = "phone";
    }

    class SignParamKeys {
        static final String TIMESTAMP = "timestamp";
        static final String SESSION_ID = "session_id";
        static final String USER_NAME = "user_name";
        static final String SIGN = "sign";
    }

    /**
     * Copies five fields into params under the keys nick, avatar, bindPhone, bindWechat and
     * bindQQ. optString turns a missing field into an empty string, while unparseable input leaves
     * params without these keys.
     */
    private void parseUserInfo(String response, Bundle params) {
        try {
            JSONObject json = new JSONObject(response);
            String nick = json.optString(UserInfoKeys.NICK);
            String phone = json.optString("bindPhone");
            params.putString("nick", nick);
            params.putString("avatar", Util.convertAvatar(json.optString(UserInfoKeys.AVATAR)));
            params.putString("bindPhone", phone);
            params.putString("bindWechat", json.optString("bindWechat"));
            params.putString("bindQQ", json.optString("bindQQ"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(UserInfoListener l) {
        listener = l;
    }

    /**
     * Returns true only when code is 0 and a body object is present. Otherwise the listener gets
     * onResult(false) with errno and errmsg. Unparseable JSON or a missing code keeps errno 0 and
     * errmsg "", so a failure can carry errno 0.
     */
    protected boolean handleUserInfoResponse(String response) {
        String message = "";
        Bundle bundle = new Bundle();
        int errno = 0;
        try {
            JSONObject json = new JSONObject(response);
            errno = json.getInt(UserInfoKeys.CODE);
            if (errno == 0) {
                JSONObject body = json.getJSONObject(UserInfoKeys.BODY);
                if (body != null) {
                    // The body is stored on Account even when no listener is set; only the Bundle
                    // conversion depends on a listener.
                    Account.getInstance().saveUserInfo(body.toString());
                    if (listener != null) {
                        parseUserInfo(body.toString(), bundle);
                        listener.onResult(true, bundle);
                    }
                    return true;
                }
            } else {
                // Only a nonzero code carries the server message into errmsg; e.g. code 3 with msg
                // "x" yields errno 3, errmsg "x".
                message = json.optString(UserInfoKeys.MSG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (listener != null) {
            bundle.putInt("errno", errno);
            bundle.putString("errmsg", message);
            listener.onResult(false, bundle);
        }
        return false;
    }

    public void requestUserInfo() {
        final Map<String, String> map = buildSignedParams();
        AbsHttpsChannel httpsChannel = new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int event, Object obj) {
                // 0: request failed, 5: response received
                switch (event) {
                    // errno -1 marks a transport failure, distinct from server codes; this Bundle
                    // has no errmsg key.
                    case 0:
                        if (listener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("errno", -1);
                            listener.onResult(false, bundle);
                        }
                        break;
                    case 5:
                        handleUserInfoResponse((String) obj);
                        break;
                }
            }
        });
        // onStart is called before the post is issued, and only if a listener is already set.
        if (listener != null) {
            listener.onStart();
        }
        httpsChannel.onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_USER_INFO), map);
    }

    public void requestK12UserInfo() {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("device", DeviceInfor.mModelNumber);
        map.put("userName", Account.getInstance().getK12UserName());
        map.put("token", Account.getInstance().getToken());
        map.put("imei", DeviceInfor.getIMEI());
        // channelId and versionId are added after signing, so signParams does not see them.
        AccountParamSigner.signParams(map);
        map.put("channelId", Device.CUSTOMER_ID);
        map.put("versionId", Device.APP_UPDATE_VERSION);
        final AbsHttpsChannel httpsChannel = new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int event, Object obj) {
                switch (event) {
                    case 0:
                        if (listener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("errno", -1);
                            listener.onResult(false, bundle);
                        }
                        break;
                    case 5:
                        handleUserInfoResponse((String) obj);
                        break;
                }
            }
        });
        if (listener != null) {
            listener.onStart();
        }
        // Replies go through the same handler as requestUserInfo, so success also overwrites the
        // saved user info on Account.
        httpsChannel.onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_USER_INFO), map);
    }

    protected Map<String, String> buildSignedParams() {
        SortedMap<String, String> map = new TreeMap<String, String>();
        map.put(SignParamKeys.USER_NAME, Account.getInstance().getUserName());
        map.put(SignParamKeys.SESSION_ID, Account.getInstance().getSessionId());
        map.put(SignParamKeys.TIMESTAMP, String.valueOf(System.currentTimeMillis()));

        // TreeMap yields session_id, timestamp, user_name in that order for the signature string;
        // SIGN is added afterwards and is not part of it.
        String sortedParams = Util.getSortedParamStr(map);
        map.put(SignParamKeys.SIGN, Account.getInstance().sign(sortedParams));
        return map;
    }
}
