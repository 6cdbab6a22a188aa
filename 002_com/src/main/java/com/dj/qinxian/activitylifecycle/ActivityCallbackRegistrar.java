package com.dj.qinxian.activitylifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import com.torbedor.iReader.ad.window.AdWindow;

/**
 * Observes the lifecycle of a single activity on behalf of an ad window.
 */
public final class ActivityCallbackRegistrar implements Application.ActivityLifecycleCallbacks {

    /**
     * Observed activity; cleared once it is destroyed.
     */
    private Activity activity;
    /**
     * Ad window tied to the activity
     */
    private AdWindow<?> adWindow;

    /**
     * Holds the activity until onActivityDestroyed clears it.
     */
    public ActivityCallbackRegistrar(AdWindow<?> adWindow, Activity activity) {
        this.activity = activity;
        this.adWindow = adWindow;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (this.activity == activity && this.activity.isFinishing()) {
            if (null != adWindow && !adWindow.chapterEndShown()) {
            }
        }

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Below API 29 the callbacks are registered on the application and fire for every
        // activity, so events are filtered by identity.
        if (this.activity != activity) {
            return;
        }
        // Once the activity is cleared, unregisterCallbacks returns without doing anything, so it
        // runs here before the activity is cleared.
        unregisterCallbacks();
        this.activity = null;
    }

    /**
     * Unregisters this callback from the activity (API 29+) or its application.
     */
    public void unregisterCallbacks() {
        if (activity == null) {
            return;
        }

        // Uses the same SDK check as registerCallbacks, so the callback is removed from the same
        // object it was added to.
        if (Build.VERSION.SDK_INT >= 29) {
            activity.unregisterActivityLifecycleCallbacks(this);
        } else {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Registers this callback on the activity (API 29+) or its application.
     */
    public void registerCallbacks() {
        if (activity == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 29) {
            activity.registerActivityLifecycleCallbacks(this);
        } else {
            activity.getApplication().registerActivityLifecycleCallbacks(this);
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
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }
}
