package com.torbedor.iReader.read.TtsNew.floatView;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Where a floating-window configuration builds its view: the application and the callback that shows it.
 * The callback registered is driven by the activities' lifecycle: a screen coming to the front takes the
 * view (and its visibility is checked again), a screen leaving gives it up.
 */
public class FloatingViewRegistry {
    private Application application;
    private FloatViewCallback callback;

    public FloatingViewRegistry setApplication(Application application) {
        this.application = application;
        return this;
    }

    public void register(FloatViewCallback callback) {
        this.callback = callback;
        if (application == null) {
            return;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                FloatingViewRegistry.this.callback.attachToActivity(activity);
                FloatingViewRegistry.this.callback.setTitle(activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                FloatingViewRegistry.this.callback.detachFromActivity(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
