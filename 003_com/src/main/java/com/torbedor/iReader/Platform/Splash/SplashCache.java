/*
 * Process-wide synchronized registry of splash downloads in progress, keyed by target file path;
 * SplashInfor adds itself before downloading and removes the key when the download finishes or
 * gives up, so each path is fetched once.
 */
package com.torbedor.iReader.Platform.Splash;

import java.util.HashMap;

/**
 * 缓存队列对象
 */
class SplashCache {

    private static HashMap<String, SplashInfor> infos = new HashMap<String, SplashInfor>();

    public SplashCache() {
    }

    public static synchronized void remove(String key) {
        if (infos.containsKey(key)) {
            infos.remove(key);
        }
    }

    public static synchronized boolean contains(String key) {
        return infos.containsKey(key);
    }

    public static synchronized void putIfAbsent(String key, SplashInfor value) {
        if (!infos.containsKey(key)) {
            infos.put(key, value);
        }
    }
}
