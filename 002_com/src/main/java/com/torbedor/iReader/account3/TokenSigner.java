/*
 * Gets an authorization code for an app id by posting a signed request and blocking the calling
 * thread until the HTTP listener reports completion. The listener stores the parsed code in
 * fields, then notifyFinished sets the finished flag under lock and wakes the waiter in
 * requestAuthCode. finished is only ever set to true, so an instance serves one request, and a
 * later call returns at once with the earlier result.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class TokenSigner {
    class SignKeys {
        static final String TIMESTAMP = "timestamp";
        static final String SIGN = "sign";
        static final String SESSION_ID = "session_id";
        static final String USER_NAME = "user_name";
        static final String APP_ID = "app_id";
        static final String PACKAGE_HASH = "package_hash";
        static final String PACKAGE_NAME = "package_name";
    }
    class ResponseKeys {
        static final String CODE = "code";
        static final String BODY = "body";
        static final String AUTHORIZATION_CODE = "authorization_code";
        static final String MSG = "msg";
    }
    /**
     * Stays null unless a code-0 response with an authorization_code is parsed, so errors make
     * requestAuthCode return null.
     */
    String authCode;
    com.torbedor.iReader.JNI.core layoutCore;
    boolean finished;
    HttpsChannel httpChannel;
    /**
     * Both the flag write and the wait loop synchronize on this object, which gives the waiting
     * caller a consistent view of the listener's writes.
     */
    Object lock = new Object();
    /**
     * Holds the server code even when it is non-zero, but requestAuthCode does not return it.
     */
    int resultCode;
    /**
     * Setting the flag inside the same lock the waiter checks it under means a notify cannot slip
     * in between the check and the wait.
     */
    private void notifyFinished() {
        synchronized (lock) {
            finished = true;
            lock.notifyAll();
        }
    }
    /**
     * Signs the same fields as the user info request plus app_id, all sorted by key before
     * signing.
     */
    protected Map<String, String> buildSignedParams(String appID) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put(SignKeys.USER_NAME, Account.getInstance().getUserName());
        params.put(SignKeys.SESSION_ID, Account.getInstance().getSessionId());
        params.put(SignKeys.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        params.put(SignKeys.APP_ID, appID);        
        String source = Util.getSortedParamStr(params);
        String sign = Account.getInstance().getSign(source);
        params.put(SignKeys.SIGN, sign);
        return params;
    }
    /**
     * Returns true only for code 0 with both a body and an authorization_code, and any JSON error
     * is printed and yields false.
     */
    protected boolean parseAuthResponse(String body) {
        try {
            JSONObject json = new JSONObject(body);
            resultCode = json.getInt(ResponseKeys.CODE);
            if (resultCode ==0) {
                json = json.getJSONObject(ResponseKeys.BODY);
                authCode = json.getString(ResponseKeys.AUTHORIZATION_CODE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Posts the signed request and blocks until the response or an error arrives.
     */
    public String requestAuthCode(String appID, String packageName, String packageHash) {
        Map<String, String> params = buildSignedParams(appID);
        new HttpsChannel(new OnHttpsEventListener() {

            @Override
            public void onHttpEvent(int msgType, Object objResp) {
                switch (msgType) {
                    case HttpsChannel.EVENT_ON_FINISH_STRING:
                        // The code is parsed before notifying so the waiter sees authCode once it
                        // wakes.
                        parseAuthResponse((String) objResp);
                        notifyFinished();
                        break;
                    case HttpsChannel.EVENT_ON_ERROR:
                        notifyFinished();
                        break;
                    default:
                        break;
                }
            }
        }).onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_AUTHOPEN_CODE), params);
        // The loop re-checks finished, so a spurious wakeup keeps waiting. If the listener already
        // finished, no wait happens. An interrupt ends the wait early and returns authCode, which
        // may still be null.
        synchronized (lock) {
            try {
                while (!finished) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return authCode;
    }
}
