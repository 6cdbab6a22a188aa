/*
 * Passes a raw MotionEvent tagged with one of two motion type codes.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

import android.view.MotionEvent;

public interface MotionListener {

    int MOTION_ONE = 1;
    int MOTION_TWO = 2;

    void onMotion(int type, MotionEvent event);

}
