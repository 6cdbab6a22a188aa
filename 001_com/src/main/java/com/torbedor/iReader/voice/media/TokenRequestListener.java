/*
 * Handles the HTTP result of a token request for the controller's current chapter. On message type
 * 5 it parses the JSON reply and copies vipCode to the controller. It then either reports the
 * failure or posts a SaveDownloadTask with the new token and type. Message type 0 shows a failure
 * toast. All follow-up work is posted or sent to the controller's handler.
 */
package com.torbedor.iReader.voice.media;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.dj.chamei.R;
import com.dj.chamei.fee.FeeManager;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.valviVio.bean.DrmResultInfo;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONException;
import org.json.JSONObject;

class TokenRequestListener implements OnHttpEventListener {

    final AudioChapterController controller;

    /**
     * Request key that SaveDownloadTask compares with bookId_chapterId_play before using the
     * result; it is copied to controller.token whenever a reply arrives.
     */
    final String token;

    /**
     * Quality written into the saved asset record.
     */
    final int quality;

    TokenRequestListener(AudioChapterController controller, String token, int quality) {
        this.controller = controller;
        this.token = token;
        this.quality = quality;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel hc, int msgType, Object obj) {
        switch (msgType) {
            case 5:
                // 请求成功
                controller.token = token;
                String msg = "";
                int status = 0;
                int code = 0;
                String newToken = "";
                String type = "";
                // On a parse error newToken stays empty, so the reply is handled as failed below.
                try {
                    JSONObject json = new JSONObject((String) obj);
                    code = json.optInt("code");
                    msg = json.optString("msg");
                    JSONObject body = json.getJSONObject("body");
                    status = body.optInt("vipStatus");
                    controller.vipCode = body.optString("vipCode");
                    newToken = body.optString("token");
                    type = body.optString("type");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A nonzero code or an empty token fails the request; code 50000 sets the un-login
                // flag in the bundle.
                if (code != 0 || TextUtils.isEmpty(newToken)) {
                    DrmResultInfo bean = new DrmResultInfo(code, msg, controller.bookId, controller.chapterId, status);
                    Message m = Message.obtain();
                    m.what = 412;
                    m.arg1 = bean.bookId;
                    m.arg2 = bean.chapterId;
                    Bundle b = new Bundle();
                    b.putString("KEY_TOKEN_INVALID_MSG", bean.msg);
                    b.putBoolean("KEY_TOKEN_UN_LOGIN", (code == 50000));
                    b.putInt("KEY_DRM_STATUS", bean.mStatus);
                    m.setData(b);
                    // Albums known to FeeManager get message 412 with the book and chapter ids in
                    // arg1 and arg2; others are reloaded through ReloadChapterTask.
                    if (FeeManager.getInstance().containsAlbum(controller.bookId)) {
                        controller.handler.sendMessage(m);
                    } else {
                        controller.handler.post(new ReloadChapterTask(TokenRequestListener.this));
                    }
                    break;
                }

                controller.handler.post(new SaveDownloadTask(TokenRequestListener.this, newToken, type));
                break;
            case 0:
                APP.showToast(R.string.drm_alubum_requst_token_fail);
                break;
        }
    }
}
