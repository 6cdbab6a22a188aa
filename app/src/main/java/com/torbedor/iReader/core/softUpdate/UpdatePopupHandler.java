package com.torbedor.iReader.core.softUpdate;

/** An update popup: it goes away, or waits, once the new version's install has started. */
public interface UpdatePopupHandler {
    void dismissOrDefer();

    default void onInstallStarted() {
        dismissOrDefer();
    }
}
