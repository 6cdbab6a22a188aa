package com.torbedor.net;

/**
 * Offered the stored reply of a string request before the network answers. Returning false drops
 * the stored copy.
 */
public interface OnHttpCacheAvailableListener {
    boolean isCacheAvailable(String data);
}
