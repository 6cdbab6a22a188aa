package com.torbedor.iReader.cache.base;

/**
 * Why an image request failed.
 */
public class ErrorVolley extends Exception {
    public ErrorVolley(Exception cause) {
        super(cause);
    }
}
