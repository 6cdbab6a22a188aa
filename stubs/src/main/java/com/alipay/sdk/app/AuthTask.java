/*
 * Stand-in for the Alipay SDK (sign-in). authV2() takes the place of the Alipay authorization page:
 * it answers with the user's choice (SignInChoice; cancel by default), as Alipay's result map:
 * resultStatus "9000" with the authorization code as result, or "6001" when the user cancels.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import com.torbedor.stub.sdk.SignInChoice;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    public AuthTask(Activity activity) {
    }

    /** Blocks until the user has answered (at once here); call it off the main thread. */
    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        String code = SignInChoice.alipayAuthCode;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", code == null ? "6001" : "9000");
        result.put("result", code == null ? "" : code);
        result.put("memo", code == null ? "user cancelled" : "");
        return result;
    }
}
