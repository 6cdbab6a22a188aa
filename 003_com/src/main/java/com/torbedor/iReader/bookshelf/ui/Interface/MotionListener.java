/*
 * Receives an int model value and the MotionEvent; two STATE constants are declared with it.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

import android.view.MotionEvent;

public interface MotionListener {

    int STATE_1 = 1;
    int STATE_2 = 2;

    void onMotionEvent(int model, MotionEvent event);

}
