/*
 * Receives an int mode together with the MotionEvent; two STATE constants are declared with it.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

import android.view.MotionEvent;

/**
 * 触摸事件回调
 */
public interface MotionCallback {

    int STATE_1 = 1;
    int STATE_2 = 2;

    void onMotion(int mode, MotionEvent event);
}
