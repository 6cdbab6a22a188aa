/*
 * Forwards a typed MotionEvent together with a float x value and a delay in milliseconds.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

import android.view.MotionEvent;

/**
 * desc:触摸事件
 */
public interface TouchListener {
    int TYPE_FIRST = 1;
    int TYPE_SECOND = 2;

    void onTouchMotion(int type, MotionEvent event, float x, long delayMillis);
}
