/*
 * Fetches an authorization code for an app over HTTPS and returns it to the caller synchronously.
 * requestAuthorizationCode builds a signed, key-sorted parameter map and posts it. It then waits
 * on lock until the channel callback sets responded. The callback parses the JSON reply on a
 * response event, and it signals on both the failure event and the response event. The caller gets
 * whatever authorizationCode holds after the wait, so a failed request or a nonzero code leaves it
 * unset.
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

public class AuthCodeRequest {
    AuthCodeListener listener;
    HttpsChannel channel;
    String authorizationCode;
    int code;

    Object lock = new Object();
    /**
     * Written only under lock; the waiting loop rechecks it, so a signal that arrives before the
     * caller starts waiting is not lost.
     */
    boolean responded;
    class AuthParamKeys {
        static final String APP_ID = "app_id";
        static final String PACKAGE_NAME = "package_name";
        static final String PACKAGE_HASH = "package_hash";
        static final String TIMESTAMP = "timestamp";
        static final String SESSION_ID = "session_id";
        static final String USER_NAME = "user_name";
        static final String SIGN = "sign";
    }

    class AuthResponseKeys {
        static final String BODY = "body";
        static final String MSG = "msg";
        static final String CODE = "code";
        static final String AUTHORIZATION_CODE = "authorization_code";
    }

    /**
     * Both callback branches must reach this, or requestAuthorizationCode would wait forever.
     */
    private void signalResponse() {
        synchronized (lock) {
            responded = true;
            lock.notifyAll();
        }
    }

    // Blocks the calling thread until the request has finished.
    public String requestAuthorizationCode(String appId, String packageName, String packageHash) {
        Map<String, String> map = buildAuthParams(appId);
        HttpsChannel channel = new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int event, Object obj) {
                // 0: request failed, 5: response received
                switch (event) {
                    case 0:
                        signalResponse();
                        break;
                    case 5:
                        parseAuthResponse((String) obj);
                        signalResponse();
                        break;
                }
            }
        });
        channel.onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_AUTHOPEN_CODE), map);
        synchronized (lock) {
            try {
                // The loop form guards against spurious wakeups; wait releases lock while blocked.
                while (!responded) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return authorizationCode;
    }

    protected Map<String, String> buildAuthParams(String appId) {
        SortedMap<String, String> map = new TreeMap<String, String>();
        map.put(AuthParamKeys.USER_NAME, Account.getInstance().getUserName());
        map.put(AuthParamKeys.SESSION_ID, Account.getInstance().getSessionId());
        map.put(AuthParamKeys.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        map.put(AuthParamKeys.APP_ID, appId);
        // TreeMap orders keys as app_id, session_id, timestamp, user_name, and the signature
        // covers only these four because SIGN is added afterwards.
        String sortedParams = Util.getSortedParamStr(map);
        map.put(AuthParamKeys.SIGN, Account.getInstance().sign(sortedParams));
        return map;
    }

    protected boolean parseAuthResponse(String result) {
        try {
            JSONObject json = new JSONObject(result);
            code = json.getInt(AuthResponseKeys.CODE);
            // A nonzero code returns false without touching authorizationCode; missing body or
            // authorization_code keys throw and are caught.
            if (code == 0) {
                JSONObject b = json.getJSONObject(AuthResponseKeys.BODY);
                authorizationCode = b.getString(AuthResponseKeys.AUTHORIZATION_CODE);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
