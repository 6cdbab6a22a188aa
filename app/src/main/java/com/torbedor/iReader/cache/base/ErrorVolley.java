package com.torbedor.iReader.cache.base;

/**
 * Why an image request failed, and for which key it was made.
 */
public class ErrorVolley extends Exception {
    public String mCacheKey;

    public ErrorVolley(Exception cause) {
        super(cause);
    }
}
