package com.torbedor.net;

/**
 * The listener of {@link HttpsChannel}: the same events as {@link OnHttpEventListener}, without
 * the channel.
 */
public interface OnHttpsEventListener {
    void onHttpEvent(int event, Object obj);
}
