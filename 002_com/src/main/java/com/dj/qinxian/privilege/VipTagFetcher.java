/*
 * Requests a VIP tag string from the server and hands it to a callback on the UI thread. Every
 * outcome calls back: the tag on success, or an empty string when the network is down, the request
 * fails, or the reply has no tag. Only one channel is held at a time; a new fetch or a call to
 * cancel aborts the previous one.
 */
package com.dj.qinxian.privilege;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.STR;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class VipTagFetcher {
    private HttpChannel channel;

    public interface ResultCallback {
        void onResult(String tag);
    }

    /**
     * Posting to the UI thread keeps callbacks off the network thread; a null callback is ignored.
     */
    private void notifyResult(final String tag, final ResultCallback callback) {
        PluginRely.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(tag);
                }
            }
        });
    }

    public void fetchVipTag(ResultCallback callback) {
        if (NetUtil.isNetInvalid()) {
            notifyResult("", callback);
            return;
        }

        // After the first call, the running request is aborted and the channel is dropped, so a
        // new channel is built below and binds the callback passed now.
        if (channel != null) {
            channel.cancel();
            channel = null;
        }
        if (channel == null) {
            channel = new HttpChannel();
            final ResultCallback cb = callback;
            channel.setOnHttpEventListener(new OnHttpEventListener() {

                @Override
                public void onHttpEvent(AbsHttpChannel httpChannel, int event, Object obj) {
                    switch (event) {
                        // request finished
                        case 5:
                            String response = (String) obj;
                            // Success needs a non-empty response, code 0, a body object and a
                            // non-empty tag. Anything else, including a JSON parse error, falls
                            // through to the empty result.
                            if (!STR.isEmptyNull(response)) {
                                try {
                                    JSONObject jo = new JSONObject(response);
                                    int code = jo.optInt("code");
                                    if (code == 0) {
                                        JSONObject body = jo.optJSONObject("body");
                                        if (body != null) {
                                            String tag = body.optString("tag");
                                            if (!TextUtils.isEmpty(tag)) {
                                                notifyResult(tag, cb);
                                                return;
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            notifyResult("", cb);
                            break;
                        // request failed
                        case 0:
                            notifyResult("", cb);
                            break;
                    }
                }
            });
        }
        // The request is issued only after the listener is attached, so its events reach the
        // callback bound above.
        channel.getUrlString(URL.appendURLParamNoSign(URL.URL_GET_OPEN_VIP_TAG));
    }


    /**
     * Once the field is null, the next fetchVipTag builds a fresh channel.
     */
    public void cancel(){
        if(channel!=null){
            channel.cancel();
            channel=null;
        }
    }
}
