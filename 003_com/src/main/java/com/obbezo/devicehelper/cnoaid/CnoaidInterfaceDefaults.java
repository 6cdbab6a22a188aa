/*
 * Static default error handlers: the one-argument form calls onError with an empty string and
 * null, and the three-argument form does nothing with its arguments.
 */
package com.obbezo.devicehelper.cnoaid;

public final class CnoaidInterfaceDefaults {
    @Deprecated
    public static void $default$onError(ErrorCallback errorCallback) {
        errorCallback.onError("", null);
    }

    public static void $default$onError(ErrorCallback errorCallback, String str, Exception exc) {

    }
}
