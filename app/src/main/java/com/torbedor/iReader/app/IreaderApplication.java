package com.torbedor.iReader.app;

import android.app.Application;

public class IreaderApplication extends Application {
    private static IreaderApplication sInstance;

    public static IreaderApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
