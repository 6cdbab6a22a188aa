package com.torbedor.net;

/**
 * Receives the events of an {@link AbsHttpChannel} on the channel's network thread: an error, the
 * finished string, bytes or file, and for file transfers the headers, the receive start and a
 * cancel.
 */
public interface OnHttpEventListener {
    void onHttpEvent(AbsHttpChannel channel, int event, Object obj);
}
