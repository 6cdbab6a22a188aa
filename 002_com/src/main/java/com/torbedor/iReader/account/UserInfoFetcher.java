/*
 * Fetches the signed-in user's profile and delivers it to a UserInfoCallback as a Bundle.
 * fetchUserInfo sends a session-signed request, and fetchK12UserInfo sends a hash-signed token
 * form to a separate endpoint. Both call onStart, post the form, and route the reply through
 * handleUserInfoResponse, which saves the body to Account and fills the Bundle. The callback field
 * is read when responses arrive, so it must be set before fetching for results to be delivered.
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
    class ParamKeys {
        static final String TIMESTAMP = "timestamp";
        static final String SIGN = "sign";
        static final String SESSION_ID = "session_id";
        static final String USER_NAME = "user_name";
    }
    class ResponseKeys {
        static final String CODE = "code";
        static final String BODY = "body";
        static final String NICK = "nick";
        static final String AVATAR = "avatar";
        static final String PHONE = "phone";
        static final String SEX = "SEX";
        static final String MSG = "msg";
    }
    private UserInfoCallback callback;
    
    private HttpsChannel httpChannel;
    
    /**
     * Copies nick, avatar, bindPhone, bindWechat and bindQQ into the bundle, with missing keys
     * becoming empty strings and the avatar passed through Util.convertAvatar. Any exception is
     * printed and swallowed, leaving only the keys put before it.
     */
    private void fillBundle(String body, Bundle bundle) {
        try {
            JSONObject nickJson = new JSONObject(body);
            String nick = nickJson.optString(ResponseKeys.NICK);
            String phone = nickJson.optString("bindPhone");
            bundle.putString(ResponseKeys.NICK, nick);
            String avatar = nickJson.optString(ResponseKeys.AVATAR);
            avatar = Util.convertAvatar(avatar);
            bundle.putString(ResponseKeys.AVATAR, avatar);
            bundle.putString("bindPhone", phone);
            bundle.putString("bindWechat", nickJson.optString("bindWechat"));
            bundle.putString("bindQQ", nickJson.optString("bindQQ"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * The TreeMap makes getSortedParamStr see keys in alphabetical order. The signature covers
     * user_name, session_id and the millisecond timestamp and is added only afterwards, so it is
     * not part of its own source.
     */
    protected Map<String, String> buildParams() {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put(ParamKeys.USER_NAME, Account.getInstance().getUserName());
        params.put(ParamKeys.SESSION_ID, Account.getInstance().getSessionId());
        params.put(ParamKeys.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        String source = Util.getSortedParamStr(params);
        String sign = Account.getInstance().getSign(source);
        params.put(ParamKeys.SIGN, sign);
        return params;
    }
    
    public void setCallback(UserInfoCallback callback) {
        this.callback = callback;
    }
    
    /**
     * onStart fires after the channel is built and before the post. A transport error gives
     * onResult(false) with errno -1 and no errmsg.
     */
    public void fetchUserInfo() {
        Map<String, String> params = buildParams();
        AbsHttpsChannel channel = new HttpsChannel(new OnHttpsEventListener() {
            
            @Override
            public void onHttpEvent(int msgType, Object objResp) {
                switch (msgType) {
                    case HttpsChannel.EVENT_ON_FINISH_STRING:
                       handleUserInfoResponse((String)objResp);
                        break;

                    case HttpsChannel.EVENT_ON_ERROR:
                        if (callback!=null)
                        {
                            Bundle b=new Bundle();
                            b.putInt("errno",-1);
                            callback.onResult(false, b);
                        }
                      
                        break;
                    default:
                        break;
                }
            }
        });
        
        if (callback != null) {
            callback.onStart();
        }
        channel.onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_USER_INFO), params);
    }
    /**
     * Returns true only for code 0 with a body object, and saves the body to Account even with no
     * callback set. A non-zero code puts that code and the server msg in the bundle. On a parse
     * failure, errno is whatever code was read before it failed: for example, code 0 with no body
     * throws in getJSONObject and reports errno 0 with an empty errmsg.
     */
    protected boolean handleUserInfoResponse(String t) {
        int code =0;
        String msg="";
        Bundle b=new Bundle();
        try {
            JSONObject json = new JSONObject(t);
            code = json.getInt(ResponseKeys.CODE);
            if (code == 0) {
                JSONObject body = json.getJSONObject(ResponseKeys.BODY);
                
                if (body != null)
                {
                    Account.getInstance().saveUserInfo(body.toString());
                    if (callback != null) {
                        // The bundle is built only when someone will receive it.
                        fillBundle(body.toString(), b);
                        callback.onResult(true, b);
                    }
                    return true;
                }
            } else {
                msg = json.optString(ResponseKeys.MSG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (callback!=null)
        {
           
            b.putInt("errno",code);
            b.putString("errmsg",msg);
            callback.onResult(false, b);
        }
        return false;
    }
    
    /**
     * Uses the same callback and response flow as fetchUserInfo against the K12 endpoint.
     * signWithHash sees device, userName, token and imei, while channelId and versionId are added
     * after it runs. The device model is sent here without URL-encoding.
     */
    public void fetchK12UserInfo() {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("device", DeviceInfor.mModelNumber);
        params.put("userName", Account.getInstance().getK12UserName());
        params.put("token", Account.getInstance().getToken());
        params.put("imei", DeviceInfor.getIMEI());
        AccountHandler.signWithHash(params);
        params.put("channelId", Device.CUSTOMER_ID);
        params.put("versionId", Device.APP_UPDATE_VERSION);

        AbsHttpsChannel channel = new HttpsChannel(new OnHttpsEventListener() {

            @Override
            public void onHttpEvent(int msgType, Object objResp) {
                switch (msgType) {
                    case HttpsChannel.EVENT_ON_FINISH_STRING:
                       handleUserInfoResponse((String)objResp);
                        break;

                    case HttpsChannel.EVENT_ON_ERROR:
                        if (callback!=null)
                        {
                            Bundle b=new Bundle();
                            b.putInt("errno",-1);
                            callback.onResult(false, b);
                        }
                      
                        break;
                    default:
                        break;
                }
            }
        });
        
        if (callback != null) {
            callback.onStart();
        }
        channel.onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_USER_INFO), params);
    }
}
