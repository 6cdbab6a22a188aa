/*
 * Receives the SignInfo parsed from a successful sign-data response.
 */
package com.dj.qinxian.qXqNNNXq;

public interface SignFetchCallback {
    void onSignFetched(SignInfo info);
}
