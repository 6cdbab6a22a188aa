package com.torbedor.iReader.setting.model;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

import kotlin.jvm.functions.Function1;

/**
 * The personalised-recommendation switch as the server keeps it: a change is sent to the server
 * (type 2 with the status), and the state the server answers reaches the listener on the main
 * thread; a failed request answers the state from before.
 */
public class RecommendSettingModel {

    private Function1<Boolean, Void> mListener;

    public void setOnRecommendChangedListener(Function1<Boolean, Void> listener) {
        mListener = listener;
    }

    /** False, and nothing is sent, while there is no network. */
    public boolean updateRecommend(final boolean enable) {
        if (NetUtil.isNetInvalid()) {
            return false;
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((ch, event, data) -> {
            if (event == AbsHttpChannel.EVENT_ON_FINISH_STRING) {
                JSONObject body = null;
                try {
                    body = new JSONObject((String) data).optJSONObject("body");
                } catch (Exception e) {
                    // an answer that is no JSON says nothing about the switch
                }
                if (body != null) {
                    notifyChanged(body.optInt("status") == 1);
                }
            } else if (event == AbsHttpChannel.EVENT_ON_ERROR) {
                notifyChanged(!enable);
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_BKSHELF_RECOMMEND_STATE + "?type=2&status=" + (enable ? 1 : 0)));
        return true;
    }

    private void notifyChanged(final boolean enable) {
        IreaderApplication.getInstance().runOnUiThread(() -> {
            if (mListener != null) {
                mListener.invoke(enable);
            }
        });
    }
}
