/*
 * Watches lifecycle events for one Activity that is tied to an ad window. register uses the
 * activity itself on Android Q and later and the whole Application before that, and unregister
 * follows the same branch. Because the Application-level path reports every activity, the
 * callbacks that act first check that the event belongs to the watched one.
 */
package com.dj.muxiang.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import com.torbedor.iReader.ad.window.GoldDrawInfo;

/**
 * @Despciption Activity生命周期观察者
 */
public final class ActivityLifecycleObserver implements Application.ActivityLifecycleCallbacks {
    private GoldDrawInfo<?> adWindow;
    private Activity activity;

    public ActivityLifecycleObserver(GoldDrawInfo<?> adWindow, Activity activity) {
        this.activity = activity;
        this.adWindow = adWindow;
    }

    public void register() {
        if (activity == null) {
            return;
        }
        // Activity-level callbacks exist only from API 29 (Q). Older systems fall back to the
        // Application, which reports events for all activities.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity.registerActivityLifecycleCallbacks(this);
        } else {
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    public void unregister() {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity.unregisterActivityLifecycleCallbacks(this);
        } else {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Ignores events from other activities, which arrive when the Application-level
        // registration is in use.
        if (this.activity != activity) return;
        if (this.activity.isFinishing()) {
            if (adWindow != null) {
                boolean isChuanShanJia = adWindow.isChuanShanJia();
                if (!isChuanShanJia) {

                }
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (this.activity != activity) return;
        // Drops the Activity reference once it is destroyed; after that, register and unregister
        // return early because the field is null.
        this.activity = null;
    }
}
