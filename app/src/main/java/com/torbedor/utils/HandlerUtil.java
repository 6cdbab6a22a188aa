package com.torbedor.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler on the calling thread's looper (the main looper for a thread without one).
 */
public class HandlerUtil {

    public static Handler getCurrHandler() {
        Looper looper = Looper.myLooper();
        return new Handler(looper != null ? looper : Looper.getMainLooper());
    }
}
