/*
 * Stand-in for the Kuaishou (KS) ad SDK: the outcome of init and start.
 */
package com.kwad.sdk.api;

public interface KsInitCallback {
    void onSuccess();

    void onFail(int code, String msg);
}
