package com.torbedor.net;

/**
 * The channel of the account and task requests: the listener is given at construction and hears
 * the events without the channel.
 */
public class HttpsChannel extends AbsHttpsChannel {

    public HttpsChannel(final OnHttpsEventListener listener) {
        super(DEFAULT_NET_WORK);
        setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event, Object obj) {
                if (listener != null) {
                    listener.onHttpEvent(event, obj);
                }
            }
        });
    }

    @Override
    protected ILog getLogHandler() {
        return HttpChannel.LOG;
    }

    @Override
    protected INetWork getNetWorkHandler() {
        return DEFAULT_NET_WORK;
    }
}
