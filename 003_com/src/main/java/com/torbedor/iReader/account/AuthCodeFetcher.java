/*
 * Fetches an auth code from the account server and blocks the calling thread until the HTTPS
 * callback reports a result. fetchAuthCode resets the shared fields under lock, posts the signed
 * parameters from buildParams, then waits on lock. The listener parses any response into authCode
 * and calls notifyWaiters, which sets responded and wakes the caller.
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

public class AuthCodeFetcher {
    HttpsChannel channel;
    LoginCallback callback;
    String authCode;
    int errorCode;

    /**
     * Guards the handoff of responded and authCode between the callback thread and the waiting
     * caller.
     */
    Object lock = new Object();
    boolean responded;

    public String fetchAuthCode(String packageHash, String packageName, String url) {
        // Resets before the request is sent, so a flag or code left over from an earlier call
        // cannot end this wait early.
        synchronized (lock) {
            responded = false;
            authCode = null;
        }
        Map<String, String> upData = buildParams(packageHash);
        HttpsChannel httpsChannel = new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int state, Object result) {
                // State 5 parses and then wakes the caller. State 0 wakes it with authCode still
                // null. Any other state is ignored, and the caller keeps waiting.
                switch (state) {
                    // response received
                    case 5:
                        parseAuthCode((String) result);
                        notifyWaiters();
                        break;
                    // request failed
                    case 0:
                        notifyWaiters();
                        break;
                    default:
                        break;
                }
            }
        });
        String urlFinal = URL.URL_ACCOUNT_AUTH_CODE;
        urlFinal = URL.appendURLParamNoSign(urlFinal);
        httpsChannel.onPost(urlFinal, upData);

        // The loop re-checks the flag after each wakeup. If the response arrived before this
        // block, responded is already true and wait is never entered.
        synchronized (lock) {
            try {
                while (!responded) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag. The method then returns the current authCode, which
                // is null unless a response was already parsed.
                Thread.currentThread().interrupt();
            }
        }
        return authCode;
    }

    /**
     * The TreeMap keeps the keys sorted, so getSortedParamStr yields the same string for the same
     * values. The sign is computed over the four entries put first and added afterwards, so it is
     * not part of its own input.
     */
    protected Map<String, String> buildParams(String packageHash) {
        SortedMap<String, String> upData = new TreeMap<String, String>();
        upData.put(RequestKeys.userNameKey, Account.getInstance().getUserName());
        upData.put(RequestKeys.sessionIdKey, Account.getInstance().getSessionId());
        long timeStamp = System.currentTimeMillis();
        upData.put(RequestKeys.timestampKey, String.valueOf(timeStamp));
        upData.put(RequestKeys.appIdKey, packageHash);
        String sortedUploadData = Util.getSortedParamStr(upData);
        upData.put(RequestKeys.signKey, Account.getInstance().signParams(sortedUploadData));
        return upData;
    }

    /**
     * authCode is set only when the code is 0. A non-zero code stays in errorCode and gives false,
     * as does bad JSON or a missing key, whose exception is printed here.
     */
    protected boolean parseAuthCode(String data) {
        boolean success = false;
        try {
            JSONObject json = new JSONObject(data);
            errorCode = json.getInt(ResponseKeys.codeKey);
            if (errorCode == 0) {
                json = json.getJSONObject(ResponseKeys.bodyKey);
                authCode = json.getString(ResponseKeys.authCodeKey);
                success = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * The flag is set inside the lock before notifyAll, so a waiter that tests it cannot miss the
     * wakeup.
     */
    private void notifyWaiters() {
        synchronized (lock) {
            responded = true;
            lock.notifyAll();
        }
    }

    class RequestKeys {
        static final String userNameKey = "user_name";
        static final String timestampKey = "timestamp";
        static final String packageNameKey = "package_name";
        static final String packageHashKey = "package_hash";
        static final String sessionIdKey = "session_id";
        static final String signKey = "sign";
        static final String appIdKey = "app_id";
    }

    class ResponseKeys {
        static final String msgKey = "msg";
        static final String authCodeKey = "auth_code";
        static final String bodyKey = "body";
        static final String codeKey = "code";
    }
}
