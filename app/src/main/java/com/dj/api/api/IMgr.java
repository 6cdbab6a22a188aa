package com.dj.api.api;

import com.torbedor.iReader.app.api.ApiMgr;

/** Where the app's components (such as the lists' EmptyUI.Factory) are found by their type. */
public interface IMgr {

    /** The component of the type, null when the app has none. */
    <T> T get(Class<T> type);

    Companion Companion = new Companion();

    final class Companion {
        public IMgr getMgr() {
            return ApiMgr.INSTANCE;
        }
    }
}
