/*
 * Classifies the device's active connection as none, Wi-Fi, mobile or other through the
 * ConnectivityManager.
 */
package com.torbedor.net.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of network the device is on now.
 */
public final class NetworkStateUtils {

    public enum NetworkState {
        NONE, WIFI, MOBILE, OTHER
    }

    private NetworkStateUtils() {
    }

    public static NetworkState getNetworkState(Context context) {
        // A null context, a missing service or no active network all end in NONE, as does a
        // network that exists but is not connected. Any type other than Wi-Fi or mobile is OTHER.
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkState.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkState.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkState.MOBILE;
            default:
                return NetworkState.OTHER;
        }
    }
}
