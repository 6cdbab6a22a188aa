/*
 * Handles the HTTP reply to a play-token request for a TtsPlayer. Event 0 only shows a toast, and
 * event 5 is parsed as JSON. A zero code with a non-empty token goes to SaveAssetRunnable on the
 * main handler. Any other reply becomes either message 412, carrying the message text, login flag
 * and vip status in a bundle, or a replay of the current chapter, depending on whether the fee
 * helper reports the album as the playing item.
 */
package com.torbedor.iReader.voice.media;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.dj.guaman.R;
import com.dj.guaman.fee.ClubFeeHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.valviVio.bean.DrmResultInfo;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONException;
import org.json.JSONObject;

class TokenRequestListener implements OnHttpEventListener {
    final TtsPlayer player;
    final String key;
    final int quality;

    TokenRequestListener(TtsPlayer player, String key, int quality) {
        this.player = player;
        this.key = key;
        this.quality = quality;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel channel, int what, Object arg) {
        String token = "";
        String tokenType = "";
        int code = 0;
        int drmStatus = 0;
        String msg = "";

        // 请求失败
        if (what == 0) {
            APP.showToast(R.string.drm_alubum_requst_token_fail);
            return;
        }
        if (what == 5) {
            // requestKey is set before parsing, so it records this key even when the reply turns
            // out invalid.
            player.requestKey = key;
            try {
                JSONObject jsonObject = new JSONObject((String) arg);
                code = jsonObject.optInt("code");
                msg = jsonObject.optString("msg");
                // If body is missing or the text is not JSON, the exception leaves token empty, so
                // the reply takes the failure branch below.
                JSONObject body = jsonObject.getJSONObject("body");
                drmStatus = body.optInt("vipStatus");
                player.vipCode = body.optString("vipCode");
                token = body.optString("token");
                tokenType = body.optString("type");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (code == 0 && !TextUtils.isEmpty(token)) {
                player.mainHandler.post(new SaveAssetRunnable(this, token, tokenType));
            } else {
                DrmResultInfo info = new DrmResultInfo(code, msg, player.albumId, player.audioId, drmStatus);
                Message message = Message.obtain();
                message.what = 412;
                message.arg1 = info.bookId;
                message.arg2 = info.chapterId;
                Bundle bundle = new Bundle();
                bundle.putString("KEY_TOKEN_INVALID_MSG", info.msg);
                // Code 50000 sets KEY_TOKEN_UN_LOGIN to true, and every other code sets it to
                // false.
                bundle.putBoolean("KEY_TOKEN_UN_LOGIN", code == 50000);
                bundle.putInt("KEY_DRM_STATUS", info.mStatus);
                message.setData(bundle);
                if (ClubFeeHelper.getInstance().isPlayingItem(player.albumId)) {
                    player.mainHandler.sendMessage(message);
                } else {
                    player.mainHandler.post(new PlayChapterRunnable(this));
                }
            }
        }
    }
}
