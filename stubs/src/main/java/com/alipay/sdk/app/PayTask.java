/*
 * Stand-in for the Alipay SDK (payment). payV2() takes the place of the Alipay cashier: billing
 * cannot be had, so every order answers resultStatus "6001" (the user left without paying) and
 * nothing is ever paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Blocks until the cashier answers (at once here); call it off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "not paid");
        return result;
    }
}
