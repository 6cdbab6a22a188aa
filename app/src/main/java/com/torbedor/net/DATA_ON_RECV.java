package com.torbedor.net;

/**
 * Sent with {@link AbsHttpChannel#EVENT_ON_RECV_START} when a file transfer starts receiving.
 */
public class DATA_ON_RECV {
    /**
     * Length of the body about to arrive, -1 when the server did not say.
     */
    public int contentLength;

    public DATA_ON_RECV(int contentLength) {
        this.contentLength = contentLength;
    }
}
