package com.torbedor.iReader.read.ui;

import android.os.Handler;
import android.os.Looper;

/** The tasks a reading session posts while a book is open; destroy drops those still pending. */
public class ReadSessionHelper {

    private final Handler mHandler = new Handler(Looper.getMainLooper());


    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
