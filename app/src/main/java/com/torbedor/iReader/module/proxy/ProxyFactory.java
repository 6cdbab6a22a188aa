/*
 * Caches one proxy per requested class in a static map, building it through its no-argument
 * constructor while holding the class lock.
 */
package com.torbedor.iReader.module.proxy;

import java.util.HashMap;
import java.util.Map;

/**
 * One proxy instance per module class, made on first use.
 */
public class ProxyFactory {

    private static final Map<Class<?>, Proxy> sProxies = new HashMap<>();

    public static synchronized <T extends Proxy> T createProxy(Class<T> clazz) {
        Proxy proxy = sProxies.get(clazz);
        if (proxy == null) {
            try {
                proxy = clazz.newInstance();
            } catch (Exception e) {
                // A class that cannot be built yields null and is not cached, so the next call
                // tries again.
                return null;
            }
            sProxies.put(clazz, proxy);
        }
        return clazz.cast(proxy);
    }
}
