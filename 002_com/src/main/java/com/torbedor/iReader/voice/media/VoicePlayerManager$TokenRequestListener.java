/*
 * Handles the HTTP reply to a play token request for one album, audio and quality, identified by
 * key. Event 0 only shows a failure toast. Event 5 parses the JSON reply. It then posts
 * SaveTokenRunnable when the code is 0 and a token is present. Otherwise it sends a token error to
 * the manager's handler or posts a retry.
 */
package com.torbedor.iReader.voice.media;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.dj.qinxian.R;
import com.dj.qinxian.fee.ClubFeeHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.valviVio.bean.DrmResultInfo;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONException;
import org.json.JSONObject;

class VoicePlayerManager$TokenRequestListener implements OnHttpEventListener {
    final VoicePlayerManager manager;
    final int                quality;
    final String             key;

    VoicePlayerManager$TokenRequestListener(VoicePlayerManager manager, String key, int quality) {
        this.manager = manager;
        this.key = key;
        this.quality = quality;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel channel, int eventType, Object obj) {
        // Both stay empty unless parsing reaches them, and an empty token sends the reply down the
        // error path.
        String token = "", tokenType = "";
        switch (eventType) {
            case 0:
                APP.showToast(R.string.drm_alubum_requst_token_fail);
                break;
            case 5:
                // playingKey is set before parsing, so it changes even when the reply turns out to
                // be invalid.
                manager.playingKey = key;
                int code = 0;
                String msg = "";
                int status = 0;
                // A JSONException, for example when body is missing, is printed and leaves code,
                // msg and status at the values read before the failure.
                try {
                    JSONObject json = new JSONObject((String) obj);
                    code = json.optInt("code");
                    msg = json.optString("msg");
                    JSONObject body = json.getJSONObject("body");
                    status = body.optInt("vipStatus");
                    manager.vipCode = body.optString("vipCode");
                    token = body.optString("token");
                    tokenType = body.optString("type");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A non-zero code or an empty token counts as failure. Code 50000, for example,
                // also sets KEY_TOKEN_UN_LOGIN to true in the bundle.
                if (code != 0 || TextUtils.isEmpty(token)) {
                    DrmResultInfo info = new DrmResultInfo(code, msg, manager.albumId, manager.audioId,
                            status);
                    // Message 412 carries the book and chapter ids in arg1 and arg2, and the
                    // reason, login flag and vip status in the bundle.
                    Message msgInfo = Message.obtain();
                    msgInfo.what = 412;
                    msgInfo.arg1 = info.bookId;
                    msgInfo.arg2 = info.chapterId;
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_TOKEN_INVALID_MSG", info.msg);
                    bundle.putBoolean("KEY_TOKEN_UN_LOGIN", code == 50000);
                    bundle.putInt("KEY_DRM_STATUS", info.mStatus);
                    msgInfo.setData(bundle);
                    // The error message is sent only when ClubFeeHelper reports this album as
                    // playing; otherwise playback is retried through RetryPlayRunnable.
                    if (ClubFeeHelper.getInstance().isPlayingChapter(manager.albumId)) {
                        manager.handler.sendMessage(msgInfo);
                    } else {
                        manager.handler.post(new VoicePlayerManager$TokenRequestListener$RetryPlayRunnable(this));
                    }
                } else {
                    manager.handler.post(new VoicePlayerManager$TokenRequestListener$SaveTokenRunnable(this, token, tokenType));
                }
                break;
            default:
                break;
        }
    }
}
