package com.torbedor.net;

import android.util.Log;

/**
 * The app's channel: the shared network, errors and info to the Android log.
 */
public class HttpChannel extends AbsHttpChannel {
    static final ILog LOG = new ILog() {
        @Override
        public void E(String tag, String msg) {
            Log.e(tag, msg);
        }

        @Override
        public void I(String tag, String msg) {
            Log.i(tag, msg);
        }
    };

    public HttpChannel() {
        super(DEFAULT_NET_WORK);
    }

    @Override
    protected ILog getLogHandler() {
        return LOG;
    }

    @Override
    protected INetWork getNetWorkHandler() {
        return DEFAULT_NET_WORK;
    }
}
