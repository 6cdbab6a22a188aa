package com.torbedor.utils;

import android.content.Context;

import com.torbedor.iReader.app.IreaderApplication;

/**
 * The application context, for code that has no context of its own.
 */
public class ContextUtils {

    public static Context getContext() {
        return IreaderApplication.getInstance();
    }
}
