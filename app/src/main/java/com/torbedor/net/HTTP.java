package com.torbedor.net;

/**
 * Values shared by all channels.
 */
public final class HTTP {
    /**
     * The server's clock minus this device's clock, in ms, from the Date header of the latest
     * reply; 0 until a reply carries one.
     */
    public static volatile long mRespServerDateLen;

    private HTTP() {
    }
}
