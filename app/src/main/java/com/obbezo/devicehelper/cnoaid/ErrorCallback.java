package com.obbezo.devicehelper.cnoaid;

/** Told why the device's advertising id (OAID) could not be read; both ways default to nothing said. */
public interface ErrorCallback {
    @Deprecated
    default void onError() {
        CnoaidInterfaceDefaults.$default$onError(this);
    }

    default void onError(String message, Exception e) {
        CnoaidInterfaceDefaults.$default$onError(this, message, e);
    }
}
