package com.torbedor.iReader.account;

/**
 * Hears an SMS code request (AccountPCoder).
 */
public interface PCoderListener {
    void onStart();

    /**
     * @param remains on success the codes left to send today; on a failed request the interval
     */
    void onResponse(boolean success, int code, String msg, int sendType, int remains);
}
