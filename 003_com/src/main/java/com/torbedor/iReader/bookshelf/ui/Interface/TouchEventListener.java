/*
 * Receives a mode, the MotionEvent, a float position and a long extra value.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

import android.view.MotionEvent;

public interface TouchEventListener {

    int STATE_1 = 1;
    int STATE_2 = 2;

    void onTouchEvent(int mode, MotionEvent event, float position, long extra);

}
