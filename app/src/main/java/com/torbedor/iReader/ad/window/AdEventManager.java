package com.torbedor.iReader.ad.window;

/**
 * The floating ad window's events, kept by session (AdWindowHelper.handleAdEvent).
 */
public class AdEventManager {

    /** One ad window's run of events. */
    public static class Session {
    }
}
