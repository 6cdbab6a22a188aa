package com.torbedor.net;

import java.util.Map;

/**
 * A channel that posts forms, as the account and task requests do.
 */
public abstract class AbsHttpsChannel extends AbsHttpChannel {

    protected AbsHttpsChannel(INetWork netWork) {
        super(netWork);
    }

    /**
     * Posts params url-encoded; the reply comes as EVENT_ON_FINISH_STRING or EVENT_ON_ERROR.
     */
    public void onPost(String url, Map<String, String> params) {
        getUrlString(url, params);
    }
}
