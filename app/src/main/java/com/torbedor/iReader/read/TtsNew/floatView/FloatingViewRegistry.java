package com.torbedor.iReader.read.TtsNew.floatView;

import android.app.Application;

/** Where a floating-window configuration builds its view: the application and the callback that shows it. */
public class FloatingViewRegistry {
    private Application application;
    private FloatViewCallback callback;

    public FloatingViewRegistry setApplication(Application application) {
        this.application = application;
        return this;
    }

    public void register(FloatViewCallback callback) {
        this.callback = callback;
    }
}
