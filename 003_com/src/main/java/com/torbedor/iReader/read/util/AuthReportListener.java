/*
 * Handles the server's reply to the auth-report request sent by ThirdAuthBinder.reportAuthInfo. It
 * hides the progress dialog that request opened, then branches on cmdId. A network failure, a
 * non-zero "code", a missing or empty "body", or a reply that fails to parse each report a failed
 * bind through binder.showBindResult, show a toast and run binder.onFinish. A good body yields
 * userId and nick, which are handed to an AuthReportTask on the UI thread; that task reads this
 * listener's binder and platform.
 */
package com.torbedor.iReader.read.util;

import com.dj.guaman.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

class AuthReportListener implements OnHttpEventListener {
    /**
     * Supplies the callbacks and toast helpers for every branch; AuthReportTask reaches it through
     * this field.
     */
    final ThirdAuthBinder binder;

    /**
     * Auth platform name, passed as the first argument of showBindResult, which picks the tracked
     * content from it.
     */
    final String platform;

    AuthReportListener(ThirdAuthBinder binder, String platform) {
        this.binder = binder;
        this.platform = platform;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel absHttpChannel, int cmdId, Object jsonStr) {
        // Hidden before the switch, so it is dismissed even for a cmdId other than 0 or 5, which
        // otherwise does nothing.
        APP.hideProgressDialog();
        switch (cmdId) {
            case 0: {
                // Branch for cmdId 0: no response body is read, so the failure uses the fixed code
                // -1.
                binder.showBindResult(platform, false, -1, "上报授权信息失败", false);
                APP.showToast(APP.getString(R.string.net_error_tips));
                if (binder.onFinish != null) {
                    binder.onFinish.run();
                }
                break;
            }

            case 5: {
                try {
                    // The cast assumes a String payload; a ClassCastException or JSONException
                    // lands in the catch below as a parse failure.
                    JSONObject json = new JSONObject((String) jsonStr);
                    // optInt gives 0 when "code" is absent, so a reply without it is treated as
                    // success and goes on to the body check.
                    int code = json.optInt("code");
                    if (code != 0) {
                        binder.showBindResult(platform, false, code, json.optString("msg"), false);
                        binder.showResponseError(json);
                        if (binder.onFinish != null) {
                            binder.onFinish.run();
                        }
                        break;
                    }

                    JSONObject body = json.optJSONObject("body");
                    // An empty body object also counts as failure; code is 0 at this point, so the
                    // tracked error carries code 0.
                    if (body == null || body.length() <= 0) {
                        binder.showBindResult(platform, false, code, json.optString("msg"), false);
                        binder.showResponseError(json);
                        if (binder.onFinish != null) {
                            binder.onFinish.run();
                        }
                        break;
                    }
                    // optString returns "" for a missing key, so the task may receive empty
                    // strings rather than null.
                    String userId = body.optString("userId");
                    String nickName = body.optString("nick");

                    // On success onFinish is not run here; only onSuccess or replyCallback are
                    // called, from the task.
                    IreaderApplication.getInstance().runOnUiThread(new AuthReportTask(this, userId, nickName));
                } catch (Exception e) {
                    // Parse failures use code -1, like the network-failure branch, but with their
                    // own message.
                    binder.showBindResult(platform, false, -1, "上报授权信息，解析信息失败", false);
                    APP.showToast(APP.getString(R.string.net_error_tips));
                    if (binder.onFinish != null) {
                        binder.onFinish.run();
                    }
                }
                break;
            }
        }
    }
}
