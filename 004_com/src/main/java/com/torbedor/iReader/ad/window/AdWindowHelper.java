/*
 * Holds an empty static method that accepts an ad event session and an event code.
 */
package com.torbedor.iReader.ad.window;

public final class AdWindowHelper {

    public static void handleAdEvent(final AdEventManager.Session manager, final int event) {
    }
}
