/*
 * Forwards a MotionEvent tagged with one of two touch type codes.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

import android.view.MotionEvent;

/**
 * desc:Touch事件
 */
public interface TouchEventListener {
    int TYPE_ONE = 1;
    int TYPE_TWO = 2;

    void onTouch(int type, MotionEvent event);
}
