/*
 * Fetches an auth code for an app id in a blocking way. buildParams signs the current Account's
 * user name, session id, a millisecond timestamp and the app id, then fetchAuthCode posts them
 * over HTTPS. The calling thread waits on lock until the listener calls signalDone for a finished
 * or failed request. fetchAuthCode and signalDone use lock to guard the done flag, which links the
 * request thread to the HTTP callback. parseResponse writes authCode and responseCode from the
 * callback, and fetchAuthCode returns authCode after waking.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class AuthCodeFetcher {
    HttpsChannel httpChannel;
    AuthCallback callback;
    String authCode;
    int responseCode;
    /**
     * Set to true only by signalDone, while holding lock, and reset by fetchAuthCode before each
     * request.
     */
    boolean done;
    Object lock = new Object();

    class AuthParamKeys {
        static final String USER_NAME = "user_name";
        static final String SESSION_ID = "session_id";
        static final String TIMESTAMP = "timestamp";
        static final String APP_ID = "app_id";
        static final String SIGN = "sign";
        static final String PACKAGE_NAME = "package_name";
        static final String PACKAGE_HASH = "package_hash";
    }

    class AuthResponseKeys {
        static final String CODE = "code";
        static final String BODY = "body";
        static final String AUTH_CODE = "auth_code";
        static final String MSG = "msg";
    }

    /**
     * Sets the flag before notifyAll, so a signal that arrives before the caller starts waiting is
     * not lost: the wait loop checks done first.
     */
    private void signalDone() {
        synchronized (lock) {
            done = true;
            lock.notifyAll();
        }
    }

    /**
     * The TreeMap keeps keys in order, so the string passed to getSortedParamStr is built from the
     * four fields in sorted key order. The sign entry is added only after signing, so it is not
     * part of the signed string.
     */
    protected Map<String, String> buildParams(String appId) {
        SortedMap<String, String> params = new TreeMap<>();
        Account account = Account.getInstance();
        params.put(AuthParamKeys.USER_NAME, account.getUserName());
        params.put(AuthParamKeys.SESSION_ID, account.getSessionId());
        long timestamp = System.currentTimeMillis();
        params.put(AuthParamKeys.TIMESTAMP, String.valueOf(timestamp));
        params.put(AuthParamKeys.APP_ID, appId);
        String signStr = Util.getSortedParamStr(params);
        String sign = account.signParamStr(signStr);
        params.put(AuthParamKeys.SIGN, sign);
        return params;
    }

    /**
     * Succeeds only when code is 0 and body holds auth_code. A missing key or malformed JSON is
     * caught and returns false, leaving authCode null. A missing code leaves responseCode at its
     * earlier value.
     */
    protected boolean parseResponse(String response) {
        boolean success = false;
        try {
            JSONObject jsonObject = new JSONObject(response);
            responseCode = jsonObject.getInt(AuthResponseKeys.CODE);
            if (responseCode == 0) {
                JSONObject dataArray = jsonObject.getJSONObject(AuthResponseKeys.BODY);
                authCode = dataArray.getString(AuthResponseKeys.AUTH_CODE);
                success = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return success;
    }

    public String fetchAuthCode(String appId, String packageName, String packageHash) {
        synchronized (lock) {
            // Clearing authCode before sending means an error or a rejected response returns null,
            // not a code from an earlier call.
            done = false;
            authCode = null;
        }
        Map<String, String> params = buildParams(appId);
        new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int what, Object msg) {
                switch (what) {
                    // response received
                    case AbsHttpChannel.EVENT_ON_FINISH_STRING:
                        String respStr = (String) msg;
                        // The result is ignored here; on failure authCode stays null, and that
                        // null is what the caller gets.
                        parseResponse(respStr);
                        signalDone();
                        break;
                    // request failed
                    case AbsHttpChannel.EVENT_ON_ERROR:
                        signalDone();
                        break;
                }
            }
        }).onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_AUTH_CODE), params);
        // block until the request has finished
        synchronized (lock) {
            try {
                // The loop re-checks done, so a spurious wakeup does not return before the
                // callback has signalled.
                while (!done) {
                    lock.wait();
                }
            } catch (InterruptedException iEx) {
                // Restores the interrupt flag and falls through, returning whatever authCode
                // holds, which may still be null.
                Thread.currentThread().interrupt();
            }
        }
        return authCode;
    }
}
