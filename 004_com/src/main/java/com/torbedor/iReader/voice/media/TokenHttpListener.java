/*
 * Handles the reply to a play-token request for one chapter key and quality on behalf of
 * MediaPlayerManager. Event 0 shows a failure toast, event 5 parses the JSON reply, and any other
 * event code is ignored. A valid token goes to TokenSaveRunnable on the manager's handler. A
 * nonzero code or an empty token is sent as message 412 if ClubFeeHelper reports the book as
 * active; otherwise playback is retried through RetryPlayRunnable.
 */
package com.torbedor.iReader.voice.media;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.dj.muxiang.R;
import com.dj.muxiang.fee.ClubFeeHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.valviVio.bean.DrmResultInfo;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONException;
import org.json.JSONObject;

class TokenHttpListener implements OnHttpEventListener {
    final MediaPlayerManager manager;
    final String key;
    final int quality;

    TokenHttpListener(MediaPlayerManager mediaPlayerManager, String str, int i) {
        this.manager = mediaPlayerManager;
        this.key = str;
        this.quality = i;
    }

    @Override // com.torbedor.net.OnHttpEventListener
    public void onHttpEvent(AbsHttpChannel absHttpChannel, int i, Object obj) {
        if (i == 0) {
            APP.showToast(R.string.drm_alubum_requst_token_fail);
        } else if (i == 5) {
            // The key is recorded as pending before parsing, whatever the outcome.
            this.manager.pendingKey = this.key;
            int optInt = 0;
            String optString = "";
            int optInt2 = 0;
            String optString2 = "";
            String optString3 = "";
            // The defaults remain if parsing fails. For example, a reply with no body throws at
            // getJSONObject, which leaves code 0 and an empty token, so the error branch runs with
            // code 0.
            try {
                JSONObject jsonObject = new JSONObject((String) obj);
                optInt = jsonObject.optInt("code");
                optString = jsonObject.optString("msg");
                JSONObject body = jsonObject.getJSONObject("body");
                optInt2 = body.optInt("vipStatus");
                this.manager.vipCode = body.optString("vipCode");
                optString2 = body.optString("token");
                optString3 = body.optString("type");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Code 50000 is also flagged in the bundle as not logged in.
            if (optInt != 0 || TextUtils.isEmpty(optString2)) {
                // arg1 and arg2 carry the book and chapter ids, and the bundle carries the
                // message, the login flag and the vip status.
                DrmResultInfo drmResultInfo = new DrmResultInfo(optInt, optString, this.manager.bookId, this.manager.chapterId, optInt2);
                Message obtain = Message.obtain();
                obtain.what = 412;
                obtain.arg1 = drmResultInfo.bookId;
                obtain.arg2 = drmResultInfo.chapterId;
                Bundle bundle = new Bundle();
                bundle.putString("KEY_TOKEN_INVALID_MSG", drmResultInfo.msg);
                bundle.putBoolean("KEY_TOKEN_UN_LOGIN", optInt == 50000);
                bundle.putInt("KEY_DRM_STATUS", drmResultInfo.mStatus);
                obtain.setData(bundle);
                if (ClubFeeHelper.getInstance().isBookActive(this.manager.bookId)) {
                    this.manager.handler.sendMessage(obtain);
                    return;
                } else {
                    this.manager.handler.post(new RetryPlayRunnable(this));
                    return;
                }
            }
            // The token is applied later on the handler, where TokenSaveRunnable checks whether it
            // still matches the current chapter.
            this.manager.handler.post(new TokenSaveRunnable(this, optString2, optString3));
        }
    }
}
