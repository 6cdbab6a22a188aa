package com.torbedor.iReader.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the activities of the app: the current one (APP.getCurrActivity), the one last resumed,
 * and whether the app is in the foreground (APP.sIsFontground, APP.backgroundTime). Callbacks are
 * told when the app comes to the foreground or goes to the background.
 */
public class ApplicationLifeManager implements Application.ActivityLifecycleCallbacks {
    /** Class name of the activity resumed last. */
    public static String currentResumeActivityClassName = "";

    private static final ApplicationLifeManager INSTANCE = new ApplicationLifeManager();

    private final List<Activity> mActivities = new ArrayList<>();
    private final List<OnApplicationLifeCallback> mCallbacks = new ArrayList<>();
    private int mStartedCount;
    /** Whether the activity stopped last is being recreated for a new configuration, as on rotation. */
    private boolean mChangingConfigurations;

    public static ApplicationLifeManager getInstance() {
        return INSTANCE;
    }

    /** Starts following the activities of a newly created application, which has none yet. */
    synchronized void attach(Application application) {
        mActivities.clear();
        mStartedCount = 0;
        mChangingConfigurations = false;
        application.registerActivityLifecycleCallbacks(this);
    }

    public synchronized void addOnApplicationLifeCallback(OnApplicationLifeCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public synchronized void removeOnApplicationLifeCallback(OnApplicationLifeCallback callback) {
        mCallbacks.remove(callback);
    }

    /** The activity on top: the one resumed or created last that is still alive. */
    synchronized Activity getCurrActivity() {
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    private synchronized void toTop(Activity activity) {
        mActivities.remove(activity);
        mActivities.add(activity);
    }

    private synchronized List<OnApplicationLifeCallback> callbacks() {
        return new ArrayList<>(mCallbacks);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        toTop(activity);
        OpenTFBookHelper.getInstance().onLaunch(activity.getIntent());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (mStartedCount++ == 0 && !mChangingConfigurations) {
            APP.sIsFontground = true;
            if (APP.backgroundTime > 0) {
                OpenTFBookHelper.hotLaunchTime = System.currentTimeMillis();
            }
            for (OnApplicationLifeCallback callback : callbacks()) {
                callback.onApplicationForground();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        toTop(activity);
        currentResumeActivityClassName = activity.getClass().getName();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            APP.isInMultiWindowMode = activity.isInMultiWindowMode();
            int[] location = new int[2];
            activity.getWindow().getDecorView().getLocationOnScreen(location);
            // In split screen the lower window starts below the top of the screen.
            APP.isInMultiWindowBottom = APP.isInMultiWindowMode && location[1] > 0;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mChangingConfigurations = activity.isChangingConfigurations();
        if (mStartedCount > 0 && --mStartedCount == 0 && !mChangingConfigurations) {
            APP.sIsFontground = false;
            APP.backgroundTime = System.currentTimeMillis();
            for (OnApplicationLifeCallback callback : callbacks()) {
                callback.onApplicationBackgroud();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        mActivities.remove(activity);
    }
}
