package com.torbedor.iReader.core.fee;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.threadpool.ThreadPoolManager;

import org.json.JSONObject;

/**
 * A payment of an order through a pay app (Alipay, WeChat Pay): built from the order's charging
 * json, run off the main thread with a progress dialog; the reader is told whether it was paid
 * (the order page the reading screen opens next shows the chapter bought or not).
 */
public abstract class FeeBase {

    /** Why the payment is made (2: a chapter of the book being read). */
    public int mFeePurpose;
    protected String orderId;
    protected String payInfo;

    /** Takes the order id and the pay app's order text; false when the json lacks them. */
    public boolean initFormJson(JSONObject json) {
        if (json == null) {
            return false;
        }
        orderId = json.optString("orderId", null);
        payInfo = json.optString("payInfo", null);
        return orderId != null && payInfo != null;
    }

    public void showSMSProgressDialog(String message) {
        APP.showProgressDialog(message);
    }

    public void exec() {
        ThreadPoolManager.getExecutor().execute(() -> {
            boolean paid = pay();
            APP.hideProgressDialog();
            APP.showToast(paid ? "\u652f\u4ed8\u6210\u529f" : "\u652f\u4ed8\u672a\u5b8c\u6210");
        });
    }

    /** Hands the order to the pay app: true only when it reports the order paid. */
    protected abstract boolean pay();
}
