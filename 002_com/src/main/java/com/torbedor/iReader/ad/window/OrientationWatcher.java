/*
 * Tracks the screen orientation through Configuration changes and calls a callback only when the
 * orientation value differs from the last one seen. The constructor seeds the value. register
 * attaches the watcher to the application context with a callback, and unregister detaches it and
 * drops the callback.
 */
package com.torbedor.iReader.ad.window;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 屏幕方向监听
 */
final class OrientationWatcher implements ComponentCallbacks {

    interface OrientationCallback {

        /**
         * 方向改变回调
         *
         * @param orientation {@link android.content.res.Configuration#orientation}
         */
        void onOrientationChanged(int orientation);
    }

    private int orientation;
    private OrientationCallback callback;

    /**
     * Seeding from the current configuration means the first change event is compared against a
     * real value, not against zero.
     */
    public OrientationWatcher(Configuration configuration) {
        orientation = configuration.orientation;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Other configuration changes, such as locale or font scale, keep the same orientation and
        // are ignored here.
        if (orientation == newConfig.orientation) {
            return;
        }
        // The value is stored even when no callback is set, so after a later register the
        // comparison starts from the current orientation.
        orientation = newConfig.orientation;
        if (callback == null) {
            return;
        }
        callback.onOrientationChanged(orientation);
    }


    @Override
    public void onLowMemory() {
    }

    /**
     * Uses the application context, matching register, so the same object is removed from the same
     * place it was added.
     */
    void unregister(Context context) {
        Context appContext = context.getApplicationContext();
        appContext.unregisterComponentCallbacks(this);
        callback = null;
    }

    void register(Context context, OrientationCallback callback) {
        Context appContext = context.getApplicationContext();
        appContext.registerComponentCallbacks(this);
        this.callback = callback;
    }

}
