/*
 * Handles the bind endpoint's reply for a ThirdAuthorBinder. A code of 0 with a non-empty body
 * counts as success, and an UploadSuccessRunnable carrying userId and nick is posted to the UI
 * thread. Any other reply, a parse failure or a network error records a failed tracking event,
 * shows a toast and runs the binder's failCallback. It reads the binder's package-private fields
 * directly.
 */
package com.torbedor.iReader.read.util;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

class UploadAuthListener implements OnHttpEventListener {
    final ThirdAuthorBinder binder;
    /**
     * Passed to reportToast as the tracked platform type.
     */
    final String platform;
    UploadAuthListener(ThirdAuthorBinder binder, String platform){
        this.binder = binder;
        this.platform = platform;
    }
    @Override
    public void onHttpEvent(AbsHttpChannel channel, int event, Object data) {
        APP.hideProgressDialog();
        // 5: 请求成功, 0: 请求失败
        switch (event) {
            case AbsHttpChannel.EVENT_ON_FINISH_STRING:
                try {
                    JSONObject rst = new JSONObject((String) data);
                    int code = rst.optInt("code");
                    if (code == 0) {
                        JSONObject body = rst.optJSONObject("body");
                        String userId = body.optString("userId");
                        String nick = body.optString("nick");
                        if (body != null && body.length() > 0) {
                            IreaderApplication.getInstance().runOnUiThread(new UploadSuccessRunnable(this, userId, nick));

                            return;
                        }

                    }
                    // Reached for a non-zero code or an empty body; the server's msg is tracked
                    // and shown, with net_error_tips as the fallback.
                    binder.reportToast(platform, false, code, rst.optString("msg"), false);

                    binder.showServerMessage(rst);
                    if (binder.failCallback != null) {
                        binder.failCallback.run();
                    }
                } catch (Exception e) {
                    // Malformed JSON, or data that is not a String, is tracked with code -1.
                    binder.reportToast(platform, false, -1, "上报授权信息，解析信息失败", false);

                    APP.showToast(APP.getString(R.string.net_error_tips));
                    if (binder.failCallback != null) {
                        binder.failCallback.run();
                    }
                }
                break;
            case AbsHttpChannel.EVENT_ON_ERROR:
                binder.reportToast(platform, false, -1, "上报授权信息失败", false);
                APP.showToast(APP.getString(R.string.net_error_tips));
                if (binder.failCallback != null) {
                    binder.failCallback.run();
                }
                break;
        }
    }
}
