package com.torbedor.iReader.app.api;

import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the implementation of an API that a component offers: the first one its jar declares in
 * META-INF/services. Null where no component offers the API.
 */
public final class ApiMgr {
    public static final ApiMgr INSTANCE = new ApiMgr();

    private final Map<Class<?>, Object> mApis = new ConcurrentHashMap<>();

    private ApiMgr() {
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Class<T> api) {
        Object impl = mApis.get(api);
        if (impl == null) {
            Iterator<T> it = ServiceLoader.load(api, api.getClassLoader()).iterator();
            if (!it.hasNext()) {
                return null;
            }
            impl = it.next();
            mApis.put(api, impl);
        }
        return (T) impl;
    }
}
